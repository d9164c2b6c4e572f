package com.obvavo.app.media.midi.event.meta;

import com.obvavo.app.media.midi.event.MidiEvent;
import com.obvavo.app.media.midi.util.MidiUtil;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Meta evento Set Tempo (FF 51 03): microssegundos por semínima (mpqn) em 3 bytes. Sem evento de
 * tempo, um arquivo MIDI toca a 120 BPM (500000 microssegundos por semínima).
 */
public class Tempo extends MidiEvent {

    public static final int TIPO_META = 0x51;
    public static final int MPQN_PADRAO = 500000;

    private int mMpqn;

    public Tempo() {
        this(0, 0, MPQN_PADRAO);
    }

    public Tempo(long tick, long delta, int mpqn) {
        super(tick, delta);
        this.mMpqn = mpqn;
    }

    public int getMpqn() {
        return mMpqn;
    }

    public void setBpm(float bpm) {
        this.mMpqn = MidiUtil.bpmToMpqn(bpm);
    }

    @Override
    public void escreverDados(OutputStream out) throws IOException {
        escreverMeta(out, TIPO_META, new byte[]{(byte) (mMpqn >> 16), (byte) (mMpqn >> 8), (byte) mMpqn});
    }

    @Override
    public String toString() {
        return super.toString() + ", mpqn=" + mMpqn + "}";
    }
}
