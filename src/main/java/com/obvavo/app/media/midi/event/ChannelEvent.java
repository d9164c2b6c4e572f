package com.obvavo.app.media.midi.event;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Mensagem de canal: o byte de status junta o tipo (nibble alto) e o canal 0..15 (nibble baixo).
 */
public abstract class ChannelEvent extends MidiEvent {

    public static final int TIPO_NOTE_OFF = 0x80;
    public static final int TIPO_NOTE_ON = 0x90;
    public static final int TIPO_PROGRAM_CHANGE = 0xC0;

    protected int mChannel;

    public ChannelEvent(long tick, long delta, int channel) {
        super(tick, delta);
        this.mChannel = channel;
    }

    public int getChannel() {
        return mChannel;
    }

    public void setChannel(int channel) {
        this.mChannel = channel;
    }

    protected abstract int getTipo();

    /**
     * Os bytes de dados depois do status (cada um 0..127).
     */
    protected abstract void escreverParametros(OutputStream out) throws IOException;

    @Override
    public void escreverDados(OutputStream out) throws IOException {
        out.write(getTipo() | (mChannel & 0x0F));
        escreverParametros(out);
    }

    @Override
    public String toString() {
        return super.toString() + ", channel=" + mChannel;
    }
}
