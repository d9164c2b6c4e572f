package tempo;

/**
 * Conta de andamento dos loops.
 */
public abstract class TempoUtils {

    /**
     * O tempo do time-stretching para tocar a bpm um loop gravado a bpmOri: 120 sobre 60 dá 2.0 (o
     * loop fica com metade da duração). Sem um dos andamentos (0, o padrão do evento) dá 1.0, sem
     * esticar.
     */
    public static double getStretchFactor(int bpm, int bpmOri) {
        if (bpm <= 0 || bpmOri <= 0) {
            return 1.0;
        }
        return (double) bpm / bpmOri;
    }
}
