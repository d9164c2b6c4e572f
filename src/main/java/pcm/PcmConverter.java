package pcm;

/**
 * Converte amostras PCM inteiras com sinal (bytes) para floats em -1..1 e de volta. As amostras de
 * todos os canais são convertidas em sequência, sem mexer na intercalação.
 */
public class PcmConverter {

    private final int bytesPorAmostra;
    private final boolean bigEndian;
    /** 2^(bits-1): 32768 em 16 bits. */
    private final double escala;

    private PcmConverter(PcmFormat format) {
        this.bytesPorAmostra = format.getBytesPerSample();
        this.bigEndian = format.isBigEndian();
        this.escala = (double) (1L << (format.getBitDepth() - 1));
    }

    public static PcmConverter forFormat(PcmFormat format) {
        if (format.getBitDepth() < 8 || format.getBitDepth() > 32 || format.getBitDepth() % 8 != 0) {
            throw new IllegalArgumentException("bitDepth não suportado: " + format.getBitDepth());
        }
        return new PcmConverter(format);
    }

    /**
     * Converte tantas amostras quantas couberem nos dois arrays (bytes / bytesPorAmostra ou floats.length).
     */
    public void toFloats(byte[] bytes, float[] floats) {
        int n = Math.min(bytes.length / bytesPorAmostra, floats.length);
        for (int i = 0, p = 0; i < n; i++, p += bytesPorAmostra) {
            long v = 0;
            for (int b = 0; b < bytesPorAmostra; b++) {
                int ib = bigEndian ? p + b : p + bytesPorAmostra - 1 - b; // do byte mais significativo ao menos
                v = (v << 8) | (b == 0 ? bytes[ib] : bytes[ib] & 0xff); // o primeiro carrega o sinal
            }
            floats[i] = (float) (v / escala);
        }
    }

    /**
     * Valores fora de -1..1 são limitados ao maior inteiro do formato (1.0 vira 32767 em 16 bits).
     */
    public void toBytes(float[] floats, byte[] bytes) {
        int n = Math.min(bytes.length / bytesPorAmostra, floats.length);
        long max = (long) escala - 1;
        long min = -(long) escala;
        for (int i = 0, p = 0; i < n; i++, p += bytesPorAmostra) {
            long v = Math.max(min, Math.min(max, Math.round(floats[i] * escala)));
            for (int b = 0; b < bytesPorAmostra; b++) {
                int ib = bigEndian ? p + bytesPorAmostra - 1 - b : p + b; // do byte menos significativo ao mais
                bytes[ib] = (byte) (v >> (8 * b));
            }
        }
    }
}
