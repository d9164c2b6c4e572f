/*
 * Note off event: ChannelEvent writes 0x80 ORed with the channel, then the note and velocity. The
 * four-argument constructor passes a delta of 0.
 */
package com.obvavo.app.media.midi.event;

/**
 * Note off (0x8n).
 */
public class NoteOff extends NoteEvent {

    public NoteOff(long tick, int channel, int note, int velocity) {
        this(tick, 0, channel, note, velocity);
    }

    public NoteOff(long tick, long delta, int channel, int note, int velocity) {
        super(tick, delta, channel, note, velocity);
    }

    @Override
    protected int getTipo() {
        return TIPO_NOTE_OFF;
    }
}
