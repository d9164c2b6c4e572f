package pitch;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pcm.PcmConverter;
import pcm.PcmFormat;
import pcm.PcmInputStream;
import pipeline.AudioBlock;
import pipeline.AudioPipeline;
import pipeline.AudioProcessor;
import pipeline.TimeStretchProcessor;
import resample.WsolaStretcher;

/**
 * Muda a altura e mantém a duração (mono): cada bloco é esticado no tempo por 1/factor com WSOLA
 * (altura igual) e reamostrado por factor, voltando ao tamanho original com a altura dividida por
 * factor (0.5 sobe uma oitava, 2.0 desce uma). factor vai de 0.1 a 4.0.
 */
public class PitchShiftProcessor implements AudioProcessor {

    // Janelas do WSOLA, as mesmas que o mixer usa no time-stretching.
    private static final int SEQUENCE_MS = 31;
    private static final int SEEK_WINDOW_MS = 14;
    private static final int OVERLAP_MS = 10;

    private final double factor;

    public PitchShiftProcessor(double factor) {
        this.factor = factor;
    }

    @Override
    public void process(AudioBlock block) {
        float[] in = block.getFloats();
        if (in.length == 0) {
            return;
        }
        PcmFormat format = block.getFormat();

        // 1) estica por 1/factor (tempo = factor) num pipeline próprio
        byte[] bytes = new byte[in.length * format.getBytesPerSample()];
        PcmConverter.forFormat(format).toBytes(in, bytes);
        TimeStretchProcessor ts = new TimeStretchProcessor(new TimeStretchProcessor.TimeStretchSettings(factor, format.getSampleRate(), SEQUENCE_MS, SEEK_WINDOW_MS, OVERLAP_MS));
        AudioPipeline pipeline = new AudioPipeline(new PcmInputStream(new ByteArrayInputStream(bytes), format), ts.getInputBufferSize(), ts.getOverlap());
        ts.setPipeline(pipeline);
        pipeline.addProcessor(ts);
        final List<float[]> partes = new ArrayList<>();
        pipeline.addProcessor(new AudioProcessor() {
            @Override
            public void process(AudioBlock b) {
                partes.add(b.getFloats());
            }
        });
        try {
            pipeline.run();
        } catch (IOException e) {
            // a entrada é um array em memória
            throw new IllegalStateException(e);
        }

        // 2) o WSOLA erra o tamanho em alguns milissegundos: acerta para in.length / factor, assim a
        // reamostragem por factor exato devolve in.length amostras e a altura fica exata
        float[] ajustado = new float[(int) Math.round(in.length / factor)];
        int pos = 0;
        for (float[] parte : partes) {
            int n = Math.min(parte.length, ajustado.length - pos);
            System.arraycopy(parte, 0, ajustado, pos, n);
            pos += n;
        }

        // 3) reamostra por factor
        float[] out = new float[in.length];
        new WsolaStretcher(true, 0.1, 4.0).process((float) factor, ajustado, 0, ajustado.length, true, out, 0, out.length);
        block.setFloats(out);
    }
}
