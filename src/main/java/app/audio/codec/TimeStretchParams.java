package app.audio.codec;

/**
 * Parâmetros do time-stretching (WSOLA): tempo &gt; 1 encurta (2.0 dá metade da duração), e as
 * janelas em milissegundos.
 */
public class TimeStretchParams {

    public double tempo;
    public int sequenceMs;
    public int seekWindowMs;
    public int overlapMs;
    public int numSubdivTruncate;
    /** Completa com a última amostra as entradas cujo tamanho termina em 9. */
    public boolean fixMissingSample;

    public TimeStretchParams(double tempo, int sequenceMs, int seekWindowMs, int overlapMs, int numSubdivTruncate, boolean fixMissingSample) {
        this.tempo = tempo;
        this.sequenceMs = sequenceMs;
        this.seekWindowMs = seekWindowMs;
        this.overlapMs = overlapMs;
        this.numSubdivTruncate = numSubdivTruncate;
        this.fixMissingSample = fixMissingSample;
    }

    @Override
    public String toString() {
        return "TimeStretchParams{tempo=" + tempo + ", sequenceMs=" + sequenceMs + ", seekWindowMs=" + seekWindowMs
                + ", overlapMs=" + overlapMs + ", numSubdivTruncate=" + numSubdivTruncate + ", fixMissingSample=" + fixMissingSample + '}';
    }
}
