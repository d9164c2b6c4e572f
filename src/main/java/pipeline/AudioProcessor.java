package pipeline;

import pcm.PcmFormat;

/**
 * Um passo do {@link AudioPipeline}. Recebe os blocos em ordem e devolve as amostras (floats em
 * -1..1) que o próximo processador recebe: as mesmas ou outras, sem escrever no array recebido (o
 * pipeline reaproveita o fim dele no bloco seguinte). O último bloco de uma execução vem vazio,
 * para os processadores que guardam amostras entregarem o que resta.
 */
public interface AudioProcessor {

    float[] process(float[] amostras, PcmFormat format);
}
