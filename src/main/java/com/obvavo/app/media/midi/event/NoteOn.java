package com.obvavo.app.media.midi.event;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Note on (0x9n). Lido de um arquivo, um note on com velocity 0 continua NoteOn; quem toca trata
 * como soltura (MIDIPlayer).
 */
public class NoteOn extends ChannelEvent {

    private int mNoteValue;
    private int mVelocity;

    public NoteOn(long tick, int channel, int note, int velocity) {
        this(tick, 0, channel, note, velocity);
    }

    public NoteOn(long tick, long delta, int channel, int note, int velocity) {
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

    public int getVelocity() {
        return mVelocity;
    }

    @Override
    protected int getTipo() {
        return TIPO_NOTE_ON;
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
