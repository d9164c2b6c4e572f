package pipeline;

import java.util.Arrays;

import pcm.PcmFormat;

/**
 * Muda a duração sem mudar a altura (WSOLA, mono): a saída tem entrada / tempo amostras.
 * <p>
 * Cada bloco de entrada rende um trecho de saída de (sequência - sobreposição) amostras. O trecho
 * começa no ponto, dentro da janela de busca, cuja forma de onda mais se parece com o fim do trecho
 * anterior, e os dois se cruzam em fade na sobreposição. Entre um bloco e o seguinte a entrada anda
 * tempo * (sequência - sobreposição) amostras; como o passo é inteiro, a parte fracionária é
 * acumulada e o passo do pipeline é acertado bloco a bloco, por isso o processador precisa do
 * pipeline ({@link #setPipeline}) antes de rodar. No último bloco (o incompleto, ou o bloco vazio
 * de fim de fluxo) o resto da entrada é esticado até a saída chegar ao tamanho certo.
 */
public class TimeStretchProcessor implements AudioProcessor {

    public static class TimeStretchSettings {
        public final double tempo;
        public final int sampleRate;
        public final int sequenceMs;
        public final int seekWindowMs;
        public final int overlapMs;

        public TimeStretchSettings(double tempo, int sampleRate, int sequenceMs, int seekWindowMs, int overlapMs) {
            this.tempo = tempo;
            this.sampleRate = sampleRate;
            this.sequenceMs = sequenceMs;
            this.seekWindowMs = seekWindowMs;
            this.overlapMs = overlapMs;
        }
    }

    private final double tempo;
    private final int sequenceLength;
    private final int seekLength;
    private final int overlapLength;
    private final double nominalSkip;
    private final int intSkip;
    private final int inputBufferSize;

    private AudioPipeline pipeline;

    private double skipFract;
    /** Fim do trecho anterior, ainda não entregue: é cruzado com o começo do próximo (null antes do primeiro). */
    private float[] midBuffer;
    private long posicaoBloco;
    private long entradaTotal;
    private long saidaTotal;
    /** O último bloco recebido e onde nele começa a próxima janela, para terminar no fim do fluxo. */
    private float[] ultimoBloco = new float[0];
    private int inicioNoUltimo;

    public TimeStretchProcessor(TimeStretchSettings s) {
        tempo = s.tempo;
        sequenceLength = s.sampleRate * s.sequenceMs / 1000;
        seekLength = s.sampleRate * s.seekWindowMs / 1000;
        overlapLength = s.sampleRate * s.overlapMs / 1000;
        nominalSkip = tempo * (sequenceLength - overlapLength);
        intSkip = (int) (nominalSkip + 0.5);
        inputBufferSize = Math.max(intSkip + overlapLength, sequenceLength) + seekLength;
    }

    public int getInputBufferSize() {
        return inputBufferSize;
    }

    /** Quanto cada bloco repete do anterior com o passo nominal. */
    public int getOverlap() {
        return inputBufferSize - intSkip;
    }

    public void setPipeline(AudioPipeline pipeline) {
        this.pipeline = pipeline;
    }

    @Override
    public float[] process(float[] in, PcmFormat format) {
        if (in.length == 0) {
            // fim do fluxo: se ele acabou junto com um bloco completo, termina agora (senão o
            // bloco incompleto já terminou e não falta nada)
            return terminar();
        }

        entradaTotal = posicaoBloco + in.length;
        ultimoBloco = in;
        if (in.length < inputBufferSize) {
            // bloco incompleto: é o último
            inicioNoUltimo = 0;
            return terminar();
        }

        float[] out = esticarJanela(in, 0);
        saidaTotal += out.length;
        int skip = proximoSkip();
        inicioNoUltimo = skip;
        posicaoBloco += skip;
        pipeline.setOverlap(inputBufferSize - skip);
        return out;
    }

    /** O passo nominal mais a fração acumulada dos passos anteriores. */
    private int proximoSkip() {
        skipFract += nominalSkip - intSkip;
        int skip = intSkip + (int) Math.floor(skipFract);
        skipFract -= Math.floor(skipFract);
        return skip;
    }

    /**
     * Um trecho de saída (sequência - sobreposição amostras) a partir da janela que começa em
     * 'inicio'; o que passar do fim de x conta como silêncio.
     */
    private float[] esticarJanela(float[] x, int inicio) {
        float[] in = Arrays.copyOfRange(x, inicio, inicio + inputBufferSize);
        int offset = midBuffer == null ? 0 : melhorOffset(in);
        float[] out = new float[sequenceLength - overlapLength];

        if (midBuffer == null) {
            System.arraycopy(in, 0, out, 0, overlapLength);
        } else {
            // cruza o fim do trecho anterior com o começo deste
            for (int i = 0; i < overlapLength; i++) {
                float peso = (float) i / overlapLength;
                out[i] = midBuffer[i] * (1 - peso) + in[offset + i] * peso;
            }
        }
        System.arraycopy(in, offset + overlapLength, out, overlapLength, sequenceLength - 2 * overlapLength);
        midBuffer = Arrays.copyOfRange(in, offset + sequenceLength - overlapLength, offset + sequenceLength);
        return out;
    }

    /**
     * Estica o resto do último bloco, janela a janela, até a saída chegar a entrada / tempo. As
     * janelas param onde uma sequência inteira ainda cabe na entrada: perto do fim o WSOLA volta a
     * usar essa janela, em vez de avançar para o silêncio.
     */
    private float[] terminar() {
        long falta = Math.round(entradaTotal / tempo) - saidaTotal;
        float[] out = new float[(int) Math.max(0, falta)];
        int n = 0;
        while (n < out.length) {
            int inicio = Math.max(0, Math.min(inicioNoUltimo, ultimoBloco.length - sequenceLength));
            float[] trecho = esticarJanela(ultimoBloco, inicio);
            System.arraycopy(trecho, 0, out, n, Math.min(trecho.length, out.length - n));
            n += trecho.length;
            inicioNoUltimo += proximoSkip();
        }
        saidaTotal += out.length;
        return out;
    }

    /**
     * O deslocamento, dentro da janela de busca, cuja sobreposição mais se correlaciona (normalizada
     * pela energia) com o fim do trecho anterior.
     */
    private int melhorOffset(float[] in) {
        int melhor = 0;
        double melhorCorr = -Double.MAX_VALUE;
        double energia = 0;
        for (int i = 0; i < overlapLength; i++) {
            energia += in[i] * in[i];
        }
        for (int offset = 0; offset < seekLength; offset++) {
            if (offset > 0) {
                float sai = in[offset - 1];
                float entra = in[offset + overlapLength - 1];
                energia += entra * entra - sai * sai;
            }
            double corr = 0;
            for (int i = 0; i < overlapLength; i++) {
                corr += midBuffer[i] * in[offset + i];
            }
            corr /= Math.sqrt(Math.max(energia, 1e-12));
            if (corr > melhorCorr) {
                melhorCorr = corr;
                melhor = offset;
            }
        }
        return melhor;
    }
}
