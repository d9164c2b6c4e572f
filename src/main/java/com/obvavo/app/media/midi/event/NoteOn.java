package com.obvavo.app.media.midi.event;

/**
 * Note on (0x9n). Lido de um arquivo, um note on com velocity 0 continua NoteOn; quem toca trata
 * como soltura (MIDIPlayer).
 */
public class NoteOn extends NoteEvent {

    public NoteOn(long tick, int channel, int note, int velocity) {
        this(tick, 0, channel, note, velocity);
    }

    public NoteOn(long tick, long delta, int channel, int note, int velocity) {
        super(tick, delta, channel, note, velocity);
    }

    @Override
    protected int getTipo() {
        return TIPO_NOTE_ON;
    }
}
