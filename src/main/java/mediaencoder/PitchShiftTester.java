/*
 * Pitch-shift test entry point that only writes one debug log line.
 */
package mediaencoder;

import android.util.Log;

public abstract class PitchShiftTester {


    public static void runPitchShiftTest() {
        Log.d("MediaencodergmPlugin", "testPitchShift(): ");
    }
}
