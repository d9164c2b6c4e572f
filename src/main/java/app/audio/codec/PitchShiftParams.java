package app.audio.codec;

/**
 * Parâmetros do pitch-shifting: a altura fica dividida por factor (0.5 sobe uma oitava).
 */
public class PitchShiftParams {

    public double factor;

    public PitchShiftParams(double factor) {
        this.factor = factor;
    }
}
