package app.audio.codec;

import java.io.ByteArrayOutputStream;

import pipeline.AudioBlock;
import pipeline.AudioProcessor;

/**
 * Último passo de um pipeline: junta em bytes, no formato do fluxo, tudo o que chega.
 */
public class ByteCollector implements AudioProcessor {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    @Override
    public void process(AudioBlock block) {
        byte[] b = block.getBytes();
        bytes.write(b, 0, b.length);
    }

    public byte[] getBytes() {
        return bytes.toByteArray();
    }
}
