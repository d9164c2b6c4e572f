package com.obvavo.app.media.midi.event.meta;

import com.obvavo.app.media.midi.event.MidiEvent;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Meta evento Time Signature (FF 58 04 nn dd cc bb): numerador, denominador (no arquivo vai o
 * expoente de 2: 4 vira 2), clocks MIDI por clique do metrônomo e fusas por semínima.
 */
public class TimeSignature extends MidiEvent {

    public static final int TIPO_META = 0x58;

    private int mNumerator = 4;
    private int mDenominator = 4;
    private int mMeter = 24;
    private int mDivision = 8;

    public TimeSignature() {
        super(0, 0);
    }

    public TimeSignature(long tick, long delta, int numerator, int denominator, int meter, int division) {
        super(tick, delta);
        setTimeSignature(numerator, denominator, meter, division);
    }

    public void setTimeSignature(int numerator, int denominator, int meter, int division) {
        this.mNumerator = numerator;
        this.mDenominator = denominator;
        this.mMeter = meter;
        this.mDivision = division;
    }

    @Override
    public void escreverDados(OutputStream out) throws IOException {
        escreverMeta(out, TIPO_META, new byte[]{(byte) mNumerator,
                (byte) Integer.numberOfTrailingZeros(mDenominator), (byte) mMeter, (byte) mDivision});
    }

    @Override
    public String toString() {
        return super.toString() + ", " + mNumerator + "/" + mDenominator + ", meter=" + mMeter + ", division=" + mDivision + "}";
    }
}
