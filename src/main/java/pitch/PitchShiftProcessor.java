package pitch;

import java.util.Arrays;

import app.audio.codec.AudioUtils;
import pcm.PcmFormat;
import pipeline.AudioProcessor;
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
    public float[] process(float[] in, PcmFormat format) {
        if (in.length == 0) {
            return in;
        }

        // 1) estica por 1/factor (tempo = factor)
        float[] esticado = AudioUtils.timeStretch(factor, SEQUENCE_MS, SEEK_WINDOW_MS, OVERLAP_MS, in, format.getSampleRate(), format.getBitDepth(), 1);

        // 2) o WSOLA erra o tamanho em alguns milissegundos: acerta para in.length / factor, assim a
        // reamostragem por factor exato devolve in.length amostras e a altura fica exata
        float[] ajustado = Arrays.copyOf(esticado, (int) Math.round(in.length / factor));

        // 3) reamostra por factor
        float[] out = new float[in.length];
        new WsolaStretcher(true, 0.1, 4.0).process((float) factor, ajustado, 0, ajustado.length, true, out, 0, out.length);
        return out;
    }
}
