package com.obvavo.app.media.midi.event;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Program change (0xCn): escolhe o instrumento do canal. Tem um só byte de dados.
 */
public class ProgramChange extends ChannelEvent {

    /**
     * Instrumentos do General MIDI usados nas gravações. programNumber() é o valor gravado no
     * arquivo (0..127), um a menos que o número da tabela GM (Accordion é o 22, Acoustic Bass o 33).
     */
    public enum MidiProgram {
        ACCORDION(21),
        ACOUSTIC_BASS(32);

        private final int numero;

        MidiProgram(int numero) {
            this.numero = numero;
        }

        public int programNumber() {
            return numero;
        }
    }

    private int mProgramNumber;

    public ProgramChange(long tick, int channel, int program) {
        this(tick, 0, channel, program);
    }

    public ProgramChange(long tick, long delta, int channel, int program) {
        super(tick, delta, channel);
        this.mProgramNumber = program;
    }

    @Override
    protected int getTipo() {
        return TIPO_PROGRAM_CHANGE;
    }

    @Override
    protected void escreverParametros(OutputStream out) throws IOException {
        out.write(mProgramNumber & 0x7F);
    }

    @Override
    public String toString() {
        return super.toString() + ", program=" + mProgramNumber + "}";
    }
}
