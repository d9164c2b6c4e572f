/*
 * Runs the plug-in end to end outside a test suite: main starts JUnit on the nested Session class,
 * which Robolectric runs with an Android application context. Session attaches a
 * MediaEncoderPlugin to a StandInEngine and sends gerarFaixaAudio with two tone samples, then
 * prints the header fields of the returned WAV. It then registers a pass-through H.264 encoder,
 * sends startEncoding, five addFrame calls and stopEncoding, and prints the output file's path and
 * size. Every call goes through engine.invoke with a timeout, so a missing reply fails the run
 * instead of hanging it.
 */
package mediaencoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaCodec;

import app.audio.codec.AudioUtils;
import util.AppLog;

/**
 * Does the Flutter app's part by hand: attaches the plug-in to a stand-in engine, asks it for an
 * audio track of two sample events and encodes a few frames into a video. Not a test (no *Test
 * name, so surefire skips it); run it with its main method.
 */
public class MediaEncoderExample {

    public static void main(String[] args) {
        // Set before runClasses so the property is already in place when Robolectric sets up the
        // Session run.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = JUnitCore.runClasses(Session.class);
        // Each failure is printed with its full trace, and the exit status (0 on success, 1
        // otherwise) lets a script check the run.
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.out.println("example " + (r.wasSuccessful() ? "OK" : "FAILED"));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics gives Bitmap real pixel storage, so eraseColor and copyPixelsToBuffer below
     * produce actual colour bytes.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {

        @Test
        public void run() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            StandInEngine engine = new StandInEngine(context);
            MediaEncoderPlugin plugin = new MediaEncoderPlugin();
            engine.attach(plugin);

            // --- audio: a 440 Hz note at 0 s and a 660 Hz one at 0.5 s, in a 1 s stereo WAV
            HashMap<String, List<Object>> samples = new HashMap<>();
            // Each sample maps to a two-element list: the WAV bytes, then false, the flag that the
            // plug-in test sets to true for FLAC data.
            samples.put("la", Arrays.<Object>asList(wav(440, 300), false));
            samples.put("mi", Arrays.<Object>asList(wav(660, 300), false));
            List<HashMap<String, String>> events = new ArrayList<>();
            events.add(event("la", 0));
            // ts is in microseconds, so 500000 starts the second note half a second in and the two
            // 300 ms tones don't overlap.
            events.add(event("mi", 500000));
            Map<String, Object> call = new HashMap<>();
            call.put("eventos", events);
            call.put("duracaoUs", 1000000);
            call.put("mapSamplesFlac", samples);
            call.put("gerarSomentePCM", true);
            call.put("forcarSaidaMono", false);

            byte[] track = (byte[]) engine.invoke("mediaencodergm", "gerarFaixaAudio", call, 30000);
            // Reads the 44-byte header at fixed offsets: format at 20, channels at 22, rate at 24,
            // bits at 34 and data size at 40. For 1 s of 48 kHz stereo 16-bit audio the data is
            // 48000 * 2 * 2 = 192000 bytes.
            ByteBuffer h = ByteBuffer.wrap(track).order(ByteOrder.LITTLE_ENDIAN);
            System.out.println("gerarFaixaAudio: " + track.length + " bytes, header " + new String(track, 0, 4, "US-ASCII")
                    + "/" + new String(track, 8, 4, "US-ASCII") + ", format " + h.getShort(20) + ", channels " + h.getShort(22)
                    + ", " + h.getInt(24) + " Hz, " + h.getShort(34) + " bits, data " + h.getInt(40) + " bytes");

            // --- video: 5 frames of 64x48 fading from red to blue, at 10 fps
            int w = 64, hgt = 48;
            // the device's H.264 encoder, as Robolectric gives it: each input buffer passes through
            ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(w * hgt * 3 / 2, w * hgt * 3 / 2, (in, out) -> out.put(in)));
            // The codec's buffers hold exactly one NV12 frame, 64 * 48 * 3 / 2 = 4608 bytes.
            File video = new File(context.getFilesDir(), "example.mp4");
            Map<String, Object> start = new HashMap<>();
            start.put("width", w);
            start.put("height", hgt);
            start.put("fps", 10);
            start.put("bitRate", 500000);
            start.put("outputPath", video.getAbsolutePath());
            engine.invoke("mediaencodergm", "startEncoding", start, 5000);
            // Frame i runs from rgb(255, 0, 0) at i = 0 to rgb(15, 0, 240) at i = 4, and its
            // timestamp of i * 100000 µs matches the 10 fps given to startEncoding.
            for (int i = 0; i < 5; i++) {
                Bitmap frame = Bitmap.createBitmap(w, hgt, Bitmap.Config.ARGB_8888);
                frame.eraseColor(Color.rgb(255 - i * 60, 0, i * 60));
                // The buffer takes the ARGB_8888 bitmap's 64 * 48 * 4 = 12288 bytes.
                ByteBuffer pixels = ByteBuffer.allocate(frame.getByteCount());
                frame.copyPixelsToBuffer(pixels);
                Map<String, Object> add = new HashMap<>();
                add.put("bytesImage", pixels.array());
                add.put("width", w);
                add.put("height", hgt);
                add.put("tsUs", i * 100000);
                System.out.println("addFrame " + i + ": " + engine.invoke("mediaencodergm", "addFrame", add, 5000));
            }
            // stopEncoding replies with the output path as a String, which the next line casts to
            // read the file's length.
            Object path = engine.invoke("mediaencodergm", "stopEncoding", new HashMap<>(), 10000);
            System.out.println("stopEncoding: " + path + ", " + new File((String) path).length() + " bytes");

            // Detaching also shuts down the engine's background queue, so no call can be sent
            // after this.
            engine.detach(plugin);
        }

        /**
         * Every value is a String: tipo is fixed at 1 and ts is the start time in microseconds.
         */
        static HashMap<String, String> event(String key, long tsUs) {
            HashMap<String, String> e = new HashMap<>();
            e.put("tipo", "1");
            e.put("keySample", key);
            e.put("ts", String.valueOf(tsUs));
            return e;
        }

        /** A 16-bit mono 48 kHz WAV of a tone. */
        static byte[] wav(double hz, int ms) {
            // There are 48 samples per millisecond at 48 kHz, so 300 ms gives 14400 samples of a
            // half-amplitude sine.
            float[] pcm = new float[48 * ms];
            for (int i = 0; i < pcm.length; i++) {
                pcm[i] = (float) (0.5 * Math.sin(2 * Math.PI * hz * i / 48000));
            }
            byte[] data = AudioUtils.floatsToBytes(pcm, 48000, 16, 1);
            // The header, built for the data's length, goes in front of the data and makes a
            // complete WAV file.
            return AppLog.concat(AudioUtils.buildWavHeader(48000, (short) 16, (short) 1, data.length), data);
        }
    }
}
