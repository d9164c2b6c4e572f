package pcm;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fluxo de bytes PCM junto com o seu formato.
 */
public class PcmInputStream {

    private final InputStream in;
    private final PcmFormat format;

    public PcmInputStream(InputStream in, PcmFormat format) {
        this.in = in;
        this.format = format;
    }

    public PcmFormat getFormat() {
        return format;
    }

    /**
     * Lê até encher o array ou o fluxo acabar. Devolve quantos bytes leu (menos que o tamanho só no fim).
     */
    public int read(byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int n = in.read(buffer, total, buffer.length - total);
            if (n == -1) {
                break;
            }
            total += n;
        }
        return total;
    }
}
