package com.obvavo.app.media.midi.event;

import com.obvavo.app.media.midi.util.MidiUtil;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Evento de uma track MIDI, posicionado pelo tick absoluto. O delta é a distância em ticks até o
 * evento anterior da track, como veio do arquivo (ou do construtor).
 *
 * A ordem (compareTo) usa só o tick e a ordem de criação: eventos distintos no mesmo tick (um
 * acorde, por exemplo) nunca se confundem no TreeSet da track, e mudar nota ou canal de um evento
 * já inserido não desfaz a ordenação (GerenciadorRitmos.converterMIDICodes faz isso e depois
 * remove eventos).
 */
public abstract class MidiEvent implements Comparable<MidiEvent> {

    private static long contadorCriacao = 0;

    protected long mTick;
    protected long mDelta;
    private final long ordemCriacao;

    public MidiEvent(long tick, long delta) {
        this.mTick = tick;
        this.mDelta = delta;
        synchronized (MidiEvent.class) {
            this.ordemCriacao = contadorCriacao++;
        }
    }

    public long getTick() {
        return mTick;
    }

    public long getDelta() {
        return mDelta;
    }

    /**
     * Escreve o evento sem o delta-time (status e dados), como no arquivo.
     */
    public abstract void escreverDados(OutputStream out) throws IOException;

    /**
     * Meta evento: FF, tipo, tamanho (quantidade variável) e os dados.
     */
    protected static void escreverMeta(OutputStream out, int tipo, byte[] dados) throws IOException {
        out.write(0xFF);
        out.write(tipo);
        MidiUtil.escreverQuantidadeVariavel(out, dados.length);
        out.write(dados);
    }

    @Override
    public int compareTo(MidiEvent outro) {
        if (mTick != outro.mTick) {
            return mTick < outro.mTick ? -1 : 1;
        }
        if (ordemCriacao != outro.ordemCriacao) {
            return ordemCriacao < outro.ordemCriacao ? -1 : 1;
        }
        return 0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{tick=" + mTick + ", delta=" + mDelta;
    }
}
