package com.obvavo.app.media.midi.event;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Note off (0x8n).
 */
public class NoteOff extends ChannelEvent {

    private int mNoteValue;
    private int mVelocity;

    public NoteOff(long tick, int channel, int note, int velocity) {
        this(tick, 0, channel, note, velocity);
    }

    public NoteOff(long tick, long delta, int channel, int note, int velocity) {
        super(tick, delta, channel);
        this.mNoteValue = note;
        this.mVelocity = velocity;
    }

    public int getNoteValue() {
        return mNoteValue;
    }

    public void setNoteValue(int noteValue) {
        this.mNoteValue = noteValue;
    }

    @Override
    protected int getTipo() {
        return TIPO_NOTE_OFF;
    }

    @Override
    protected void escreverParametros(OutputStream out) throws IOException {
        out.write(mNoteValue & 0x7F);
        out.write(mVelocity & 0x7F);
    }

    @Override
    public String toString() {
        return super.toString() + ", note=" + mNoteValue + ", velocity=" + mVelocity + "}";
    }
}
