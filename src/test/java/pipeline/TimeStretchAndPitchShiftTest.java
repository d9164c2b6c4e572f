package pipeline;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.audio.codec.AudioUtils;

/**
 * WSOLA time-stretching and pitch-shifting through the pipeline, on a 1 s 440 Hz tone; the pitch is
 * measured by counting zero crossings.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeStretchAndPitchShiftTest {

    private static final int RATE = 48000;

    private static float[] tone(double hz, int n) {
        float[] pcm = new float[n];
        for (int i = 0; i < n; i++) {
            pcm[i] = (float) (0.5 * Math.sin(2 * Math.PI * hz * i / RATE));
        }
        return pcm;
    }

    /** Upward zero crossings per second. */
    private static double pitchHz(float[] pcm) {
        int crossings = 0;
        for (int i = 1; i < pcm.length; i++) {
            if (pcm[i - 1] < 0 && pcm[i] >= 0) {
                crossings++;
            }
        }
        return crossings * (double) RATE / pcm.length;
    }

    @Test
    public void timeStretchBy2_halvesTheLength_andKeepsThePitch() {
        float[] out = AudioUtils.timeStretch(2.0, 31, 14, 10, tone(440, RATE), RATE, 16, 1);

        assertEquals(RATE / 2, out.length, RATE / 200);
        assertEquals(440, pitchHz(out), 440 * 0.02);
    }

    @Test
    public void timeStretchByHalf_keepsASilentEndingSilent() {
        // the tone stops 40 ms before the end: the stretched output stops 80 ms before its end
        float[] in = tone(440, RATE);
        Arrays.fill(in, RATE - RATE * 40 / 1000, RATE, 0f);

        float[] out = AudioUtils.timeStretch(0.5, 31, 14, 10, in, RATE, 16, 1);

        assertEquals(2 * RATE, out.length);
        for (int i = 2 * RATE - RATE * 60 / 1000; i < out.length; i++) {
            assertEquals("sample " + i, 0f, out[i], 0.01f);
        }
    }

    @Test
    public void pitchShiftByHalf_keepsTheLength_andRaisesThePitchAnOctave() {
        float[] out = AudioUtils.pitchShift(0.5, tone(440, RATE), RATE, 16, 1);

        assertEquals(RATE, out.length);
        assertEquals(880, pitchHz(out), 880 * 0.02);
    }
}
