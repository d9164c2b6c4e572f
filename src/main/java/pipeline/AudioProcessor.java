package pipeline;

/**
 * Um passo do {@link AudioPipeline}. Recebe os blocos em ordem e pode trocar as amostras do bloco
 * por outras ({@link AudioBlock#setFloats}), sem escrever no array recebido (o pipeline reaproveita o
 * fim dele no bloco seguinte); o próximo processador recebe o bloco como este o deixou.
 */
public interface AudioProcessor {

    void process(AudioBlock block);
}
