package pipeline;

import pcm.PcmConverter;
import pcm.PcmFormat;

/**
 * Amostras (floats em -1..1) que passam de processador em processador no {@link AudioPipeline}.
 * O último bloco de uma execução vem vazio, com {@link #isEndOfStream()}, para os processadores que
 * guardam amostras entregarem o que resta.
 */
public class AudioBlock {

    private float[] floats;
    private final PcmFormat format;
    private final boolean endOfStream;

    public AudioBlock(float[] floats, PcmFormat format, boolean endOfStream) {
        this.floats = floats;
        this.format = format;
        this.endOfStream = endOfStream;
    }

    public float[] getFloats() {
        return floats;
    }

    public void setFloats(float[] floats) {
        this.floats = floats;
    }

    public PcmFormat getFormat() {
        return format;
    }

    public boolean isEndOfStream() {
        return endOfStream;
    }

    /** As amostras de volta em bytes, no formato do fluxo. */
    public byte[] getBytes() {
        byte[] bytes = new byte[floats.length * format.getBytesPerSample()];
        PcmConverter.forFormat(format).toBytes(floats, bytes);
        return bytes;
    }
}
