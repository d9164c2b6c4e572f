package pcm;

/**
 * Formato de um fluxo PCM linear com sinal (inteiros de 8 a 32 bits por amostra, canais intercalados).
 */
public class PcmFormat {

    public enum Encoding {
        /** PCM linear, inteiros com sinal. */
        PCM
    }

    private final int sampleRate;
    private final int bitDepth;
    private final boolean bigEndian;

    public PcmFormat(int sampleRate, int bitDepth, int channels, boolean signed, boolean bigEndian) {
        this(Encoding.PCM, sampleRate, bitDepth, channels, channels * (bitDepth / 8), sampleRate, bigEndian);
    }

    /** Os canais não mudam a conversão (as amostras de todos são convertidas em sequência). */
    public PcmFormat(Encoding encoding, int sampleRate, int bitDepth, int channels, int frameSize, float frameRate, boolean bigEndian) {
        this.sampleRate = sampleRate;
        this.bitDepth = bitDepth;
        this.bigEndian = bigEndian;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBitDepth() {
        return bitDepth;
    }

    public int getBytesPerSample() {
        return bitDepth / 8;
    }

    public boolean isBigEndian() {
        return bigEndian;
    }
}
