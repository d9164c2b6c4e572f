package pipeline;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pcm.PcmConverter;
import pcm.PcmFormat;
import pcm.PcmInputStream;

/**
 * Lê um fluxo PCM em blocos de bufferSize amostras e passa cada bloco pelos processadores, na ordem
 * em que foram adicionados, na thread que chamou {@link #run()}. Cada bloco repete as últimas
 * 'overlap' amostras do anterior. O último bloco com dados pode vir menor; depois dele vem um bloco
 * vazio de fim de fluxo.
 */
public class AudioPipeline {

    private final PcmInputStream input;
    private final int bufferSize;
    private int overlap;
    private final List<AudioProcessor> processors = new ArrayList<>();

    public AudioPipeline(PcmInputStream input, int bufferSize, int overlap) {
        this.input = input;
        this.bufferSize = bufferSize;
        this.overlap = overlap;
    }

    public void addProcessor(AudioProcessor processor) {
        processors.add(processor);
    }

    /** Vale a partir do próximo bloco; um processador pode mudar o passo durante a execução. */
    public void setOverlap(int overlap) {
        this.overlap = overlap;
    }

    public void run() throws IOException {
        PcmFormat format = input.getFormat();
        PcmConverter converter = PcmConverter.forFormat(format);
        int bytesPorAmostra = format.getBytesPerSample();

        float[] anterior = null;
        while (true) {
            int repetidas = anterior == null ? 0 : overlap;
            byte[] bytes = new byte[(bufferSize - repetidas) * bytesPorAmostra];
            int novas = input.read(bytes) / bytesPorAmostra;
            if (novas == 0) {
                break;
            }

            float[] bloco = new float[repetidas + novas];
            if (repetidas > 0) {
                System.arraycopy(anterior, anterior.length - repetidas, bloco, 0, repetidas);
            }
            float[] floatsNovos = new float[novas];
            converter.toFloats(bytes, floatsNovos);
            System.arraycopy(floatsNovos, 0, bloco, repetidas, novas);

            dispatch(bloco, format);
            anterior = bloco;

            // Leitura incompleta: o fluxo acabou.
            if (bloco.length < bufferSize) {
                break;
            }
        }

        dispatch(new float[0], format);
    }

    private void dispatch(float[] amostras, PcmFormat format) {
        for (AudioProcessor p : processors) {
            amostras = p.process(amostras, format);
        }
    }
}
