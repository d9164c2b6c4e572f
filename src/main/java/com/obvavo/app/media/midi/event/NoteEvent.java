/*
 * Shared base for note on and note off. It stores the note number and velocity and writes them as
 * the two data bytes that follow the status byte written by ChannelEvent.
 */
package com.obvavo.app.media.midi.event;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Note on e note off: a nota e a velocity, um byte de dados cada.
 */
public abstract class NoteEvent extends ChannelEvent {

    private int mNoteValue;
    private int mVelocity;

    public NoteEvent(long tick, long delta, int channel, int note, int velocity) {
        super(tick, delta, channel);
        this.mNoteValue = note;
        this.mVelocity = velocity;
    }

    public int getNoteValue() {
        return mNoteValue;
    }

    /**
     * Changing the note does not disturb a track's TreeSet, because ordering uses only the tick
     * and the creation order.
     */
    public void setNoteValue(int noteValue) {
        this.mNoteValue = noteValue;
    }

    public int getVelocity() {
        return mVelocity;
    }

    @Override
    protected void escreverParametros(OutputStream out) throws IOException {
        // The mask keeps each byte in the range 0..127; a note of 128 would be written as 0.
        out.write(mNoteValue & 0x7F);
        out.write(mVelocity & 0x7F);
    }

    @Override
    public String toString() {
        return super.toString() + ", note=" + mNoteValue + ", velocity=" + mVelocity + "}";
    }
}
