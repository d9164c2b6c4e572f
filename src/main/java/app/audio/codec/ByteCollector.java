package app.audio.codec;

import java.io.ByteArrayOutputStream;

import pcm.PcmConverter;
import pcm.PcmFormat;
import pipeline.AudioProcessor;

/**
 * Último passo de um pipeline: junta em bytes, no formato do fluxo, tudo o que chega.
 */
public class ByteCollector implements AudioProcessor {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    @Override
    public float[] process(float[] amostras, PcmFormat format) {
        byte[] b = new byte[amostras.length * format.getBytesPerSample()];
        PcmConverter.forFormat(format).toBytes(amostras, b);
        bytes.write(b, 0, b.length);
        return amostras;
    }

    public byte[] getBytes() {
        return bytes.toByteArray();
    }
}
