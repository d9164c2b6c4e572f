package resample;

import java.util.Arrays;

/**
 * Reamostrador por interpolação limitada em banda (sinc com janela de Blackman, tabelada): a saída
 * tem entrada * factor amostras, com o mesmo conteúdo; tocada na taxa original, a altura fica
 * dividida por factor. Ao reduzir (factor &lt; 1) o filtro corta em factor * Nyquist para não
 * haver aliasing.
 * <p>
 * Funciona em fluxo: a entrada de uma chamada continua a da anterior. Sem lastBatch, as últimas
 * amostras de saída, cujo filtro ainda precisaria de entrada futura, ficam para a próxima chamada;
 * com lastBatch, a entrada depois do fim conta como silêncio e o estado é zerado quando toda a saída
 * coube em outBuffer (senão a próxima chamada com lastBatch continua de onde parou).
 */
public class WsolaStretcher {

    /** Pontos da tabela por cruzamento de zero da sinc. */
    private static final int RESOLUCAO = 512;

    private final double minFactor;
    private final double maxFactor;
    /** Cruzamentos de zero de cada lado do filtro. */
    private final int cruzamentos;
    /** Metade da sinc janelada, de 0 a cruzamentos, com RESOLUCAO pontos por cruzamento. */
    private final float[] tabela;

    /** Entrada ainda necessária (histórico do filtro + o que não foi consumido). */
    private float[] pendentes = new float[0];
    /** Posição da próxima amostra de saída, em amostras de entrada contadas de pendentes[0]. */
    private double tempo;

    public WsolaStretcher(boolean highQuality, double minFactor, double maxFactor) {
        this.minFactor = minFactor;
        this.maxFactor = maxFactor;
        this.cruzamentos = highQuality ? 32 : 8;
        this.tabela = new float[cruzamentos * RESOLUCAO + 2];
        tabela[0] = 1f;
        for (int i = 1; i < tabela.length; i++) {
            double u = (double) i / RESOLUCAO;
            double sinc = Math.sin(Math.PI * u) / (Math.PI * u);
            double w = u >= cruzamentos ? 0 : 0.42 + 0.5 * Math.cos(Math.PI * u / cruzamentos) + 0.08 * Math.cos(2 * Math.PI * u / cruzamentos);
            tabela[i] = (float) (sinc * w);
        }
    }

    /**
     * Reamostra inBufferLen amostras de inBuffer (a partir de inBufferOffset) por factor, escrevendo
     * no máximo outBufferLen amostras em outBuffer (a partir de outBufferOffset).
     * @return quantas amostras de saída foram escritas
     */
    public int process(float factor, float[] inBuffer, int inBufferOffset, int inBufferLen, boolean lastBatch,
                       float[] outBuffer, int outBufferOffset, int outBufferLen) {
        if (factor < minFactor || factor > maxFactor) {
            throw new IllegalArgumentException("factor " + factor + " fora de " + minFactor + ".." + maxFactor);
        }

        float[] x = Arrays.copyOf(pendentes, pendentes.length + inBufferLen);
        System.arraycopy(inBuffer, inBufferOffset, x, pendentes.length, inBufferLen);

        double passo = 1.0 / factor;
        double corte = Math.min(1.0, factor); // fração do Nyquist da entrada que passa
        double raio = cruzamentos / corte;    // meia largura do filtro, em amostras de entrada

        int n = 0;
        while (n < outBufferLen && tempo < x.length && (lastBatch || tempo + raio < x.length)) {
            outBuffer[outBufferOffset + n] = interpolar(x, tempo, corte, raio);
            n++;
            tempo += passo;
        }

        if (lastBatch && tempo >= x.length) {
            pendentes = new float[0];
            tempo = 0;
        } else {
            int inicio = (int) Math.max(0, Math.min(x.length, Math.floor(tempo - raio)));
            pendentes = Arrays.copyOfRange(x, inicio, x.length);
            tempo -= inicio;
        }
        return n;
    }

    private float interpolar(float[] x, double t, double corte, double raio) {
        int kIni = Math.max(0, (int) Math.ceil(t - raio));
        int kFim = Math.min(x.length - 1, (int) Math.floor(t + raio));
        double soma = 0;
        for (int k = kIni; k <= kFim; k++) {
            double pos = Math.abs(t - k) * corte * RESOLUCAO;
            int i = (int) pos;
            double frac = pos - i;
            soma += x[k] * (tabela[i] + (tabela[i + 1] - tabela[i]) * frac);
        }
        return (float) (soma * corte);
    }
}
