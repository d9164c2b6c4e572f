/*
 * Checks MediaEncoderPlugin through its method channel as the app uses it: each test gets a fresh
 * StandInEngine with the plug-in attached, sends calls with invoke and asserts on the replies. The
 * audio tests build gerarFaixaAudio arguments from events and generated 440 Hz WAV samples, then
 * scan the returned stereo WAV with peak to find where each channel sounds. The video tests
 * register Robolectric's pass-through H.264 codec, send red ARGB frames and inspect the written
 * file. After each test the plug-in is detached and the registered codecs are cleared.
 */
package mediaencoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaCodec;

import app.audio.codec.AudioUtils;
import util.AppLog;

/**
 * The plug-in driven through its channel by a stand-in engine, as the Flutter app drives it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaEncoderPluginTest {

    /**
     * The plug-in's handler must be registered under this name, or invoke throws
     * IllegalStateException.
     */
    private static final String CHANNEL = "mediaencodergm";
    /**
     * The sample rate of the generated tones and the rate the returned WAVs are asserted to have;
     * peak uses it to turn milliseconds into frames.
     */
    private static final int RATE = 48000;

    private Context context;
    private StandInEngine engine;
    private MediaEncoderPlugin plugin;

    /**
     * This runs before each test, so no engine, handler or background queue is shared between
     * tests.
     */
    @Before
    public void attach() {
        context = RuntimeEnvironment.getApplication();
        engine = new StandInEngine(context);
        plugin = new MediaEncoderPlugin();
        engine.attach(plugin);
    }

    @After
    public void detach() {
        engine.detach(plugin);
        // Clearing the codecs keeps an encoder added by one video test from being seen by the
        // next.
        ShadowMediaCodec.clearCodecs();
    }

    /** A 16-bit mono 48 kHz WAV of a 440 Hz tone at half scale. */
    static byte[] toneWav(int ms) {
        // This gives RATE * ms / 1000 samples, so 100 ms gives 4800.
        float[] pcm = new float[RATE * ms / 1000];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (float) (0.5 * Math.sin(2 * Math.PI * 440 * i / RATE));
        }
        byte[] data = AudioUtils.floatsToBytes(pcm, RATE, 16, 1);
        return AppLog.concat(AudioUtils.buildWavHeader(RATE, (short) 16, (short) 1, data.length), data);
    }

    /**
     * Every field is a String, including the microsecond timestamp ts. Tests put optional fields
     * such as bpm, duracao or pan on the returned map.
     */
    static HashMap<String, String> event(String tipo, String keySample, long tsUs) {
        HashMap<String, String> e = new HashMap<>();
        e.put("tipo", tipo);
        e.put("keySample", keySample);
        e.put("ts", String.valueOf(tsUs));
        return e;
    }

    /**
     * Each WAV becomes a [bytes, false] list under its key. The call asks for PCM output with mono
     * output off, so the reply is a stereo WAV.
     */
    static Map<String, Object> trackCall(List<HashMap<String, String>> events, int durationUs, Map<String, byte[]> wavs) {
        HashMap<String, List<Object>> samples = new HashMap<>();
        for (Map.Entry<String, byte[]> w : wavs.entrySet()) {
            samples.put(w.getKey(), Arrays.<Object>asList(w.getValue(), false));
        }
        Map<String, Object> args = new HashMap<>();
        args.put("eventos", events);
        args.put("duracaoUs", durationUs);
        args.put("mapSamplesFlac", samples);
        args.put("gerarSomentePCM", true);
        args.put("forcarSaidaMono", false);
        return args;
    }

    @Test
    public void gerarFaixaAudio_placesEachEventAtItsTime_andStretchesLoopsToTheBpm() throws Exception {
        // a 100 ms sample at 0 ms and a 200 ms loop recorded at 60 bpm played at 120 bpm from 300 ms
        List<HashMap<String, String>> events = new ArrayList<>();
        events.add(event("1", "nota", 0));
        HashMap<String, String> loop = event("2", "loop", 300000);
        loop.put("bpm", "120");
        loop.put("bpmOriLoop", "60");
        events.add(loop);
        Map<String, byte[]> wavs = new HashMap<>();
        wavs.put("nota", toneWav(100));
        wavs.put("loop", toneWav(200));

        // duracaoUs 500000 fixes the output length at 500 ms, and 20 s allows for decoding under
        // Robolectric.
        byte[] wav = (byte[]) engine.invoke(CHANNEL, "gerarFaixaAudio", trackCall(events, 500000, wavs), 20000);

        // 500 ms stereo 16-bit: 48000 * 0.5 * 2 channels * 2 bytes
        ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // Offsets follow the 44-byte WAV header: channels at 22, rate at 24 and data size at 40.
        assertArrayEquals("RIFF".getBytes(), Arrays.copyOfRange(wav, 0, 4));
        assertEquals(2, h.getShort(22));
        assertEquals(RATE, h.getInt(24));
        assertEquals(96000, h.getInt(40));
        assertEquals(44 + 96000, wav.length);

        // where the left channel sounds, in ms: 0-100 (sample) and 300-400 (loop at double tempo)
        for (int ms = 0; ms < 500; ms++) {
            // The 200 ms loop, recorded at 60 bpm and played at 120 bpm, lasts 100 ms, so it
            // sounds from 300 ms to 400 ms.
            boolean expected = ms < 100 || (ms >= 300 && ms < 400);
            // Milliseconds within two of a 100 ms boundary are skipped. For example, 98, 99, 100
            // and 101 go unchecked, so an onset or ending that falls a sample or two off still
            // passes.
            boolean edge = ms % 100 < 2 || ms % 100 > 97;
            if (!edge) {
                // Each millisecond spans 48 frames, and a peak above 3000 counts as sound.
                assertEquals("sound at " + ms + " ms", expected, peak(h, 0, ms, ms + 1) > 3000);
            }
        }
    }

    @Test
    public void gerarFaixaAudio_withSeveralSamples_pansHardLeft_andFadesALoopAfterItsDuration() throws Exception {
        // a hard-left 100 ms note at 0 ms; a 300 ms sample looped from 500 ms for 700 ms
        List<HashMap<String, String>> events = new ArrayList<>();
        HashMap<String, String> left = event("1", "s0", 0);
        // duracao 100000 µs limits the note to 100 ms of its 300 ms sample, and pan -1.0 puts it
        // on the left channel only.
        left.put("duracao", "100000");
        left.put("pan", "-1.0");
        events.add(left);
        HashMap<String, String> loop = event("1", "s1", 500000);
        // With numRepeticoes -1 and duracao 700000, the 300 ms sample is expected to keep sounding
        // from 500 ms to 1200 ms on the right channel, then fade out.
        loop.put("duracao", "700000");
        loop.put("numRepeticoes", "-1");
        events.add(loop);
        Map<String, byte[]> wavs = new HashMap<>();
        // Eight samples are sent, though the events use only s0 and s1.
        for (int i = 0; i < 8; i++) {
            wavs.put("s" + i, toneWav(300));
        }

        // the decode pool once refused the later samples now and then: several calls
        for (int call = 0; call < 3; call++) {
            // 1.7 s of output leaves room after the fade to check for silence.
            byte[] wav = (byte[]) engine.invoke(CHANNEL, "gerarFaixaAudio", trackCall(events, 1700000, wavs), 20000);
            ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);

            assertTrue(peak(h, 0, 0, 100) > 12000);
            // The right channel must read exactly 0 until the loop starts, which shows the
            // hard-left note puts nothing into it.
            assertEquals(0, peak(h, 1, 0, 450));
            // full (0.8 of the tone after the clip) until 1200 ms, then the fade-out ramp (10 ms
            // steps of 0.9) until 1530 ms
            assertTrue(peak(h, 1, 1150, 1200) > 12000);
            int fading = peak(h, 1, 1290, 1300);
            // The 1290-1300 ms window lies partway down the ramp, so its peak must fall between
            // 3000 and the full level, which is above 12000.
            assertTrue(fading > 3000 && fading < 7000);
            assertEquals(0, peak(h, 1, 1540, 1700));
        }
    }

    @Test
    public void gerarFaixaAudio_withASampleThatDoesNotDecode_stillReplies() throws Exception {
        // bytes flagged FLAC that no decoder reads; the other sample still sounds
        List<HashMap<String, String>> events = new ArrayList<>();
        events.add(event("1", "nota", 0));
        events.add(event("1", "quebrado", 0));
        HashMap<String, List<Object>> samples = new HashMap<>();
        samples.put("nota", Arrays.<Object>asList(toneWav(100), false));
        samples.put("quebrado", Arrays.<Object>asList(new byte[]{1, 2, 3, 4}, true));
        // trackCall gets no WAVs here, and mapSamplesFlac is then replaced so that the broken
        // sample can carry the true flag.
        Map<String, Object> args = trackCall(events, 200000, new HashMap<>());
        args.put("mapSamplesFlac", samples);

        byte[] wav = (byte[]) engine.invoke(CHANNEL, "gerarFaixaAudio", args, 20000);

        // Left-channel sound from 10 to 90 ms shows that the readable sample was still mixed in.
        assertTrue(peak(ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN), 0, 10, 90) > 3000);
    }

    @Test
    public void gerarFaixaAudio_toAacWhenTheOutputCannotBeCreated_repliesNull() throws Exception {
        // the files folder is a plain file, so the muxer can't create the .m4a in it
        File files = context.getFilesDir();
        // delete succeeds only on an empty directory, so the assert stops the test if the files
        // folder can't be swapped for a plain file.
        assertTrue(files.delete() && files.createNewFile());
        Map<String, Object> args = trackCall(Arrays.asList(event("1", "nota", 0)), 100000, Map.of("nota", toneWav(50)));
        // With gerarSomentePCM off, encoded output is requested; the reply is expected to be
        // success(null), which invoke returns as null rather than as an error.
        args.put("gerarSomentePCM", false);

        assertEquals(null, engine.invoke(CHANNEL, "gerarFaixaAudio", args, 20000));
    }

    @Test
    public void gerarFaixaAudio_withNoSamples_repliesSilence() throws Exception {
        // No events and 100 ms of duration, yet the reply must still be a WAV, silent on the left
        // channel.
        byte[] wav = (byte[]) engine.invoke(CHANNEL, "gerarFaixaAudio", trackCall(new ArrayList<>(), 100000, new HashMap<>()), 5000);

        assertEquals(0, peak(ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN), 0, 0, 100));
    }

    /** The highest level of a channel (0 left, 1 right) of a stereo WAV between two times. */
    static int peak(ByteBuffer wav, int channel, int fromMs, int toMs) {
        int peak = 0;
        // Each frame is 4 bytes (two 16-bit channels) after the 44-byte header. The left sample at
        // 10 ms is at byte 44 + 480 * 4 = 1964, and the right one is 2 bytes later.
        for (int frame = fromMs * RATE / 1000; frame < toMs * RATE / 1000; frame++) {
            // getShort is widened to int before Math.abs, so -32768 gives 32768 and the peak stays
            // positive.
            peak = Math.max(peak, Math.abs(wav.getShort(44 + frame * 4 + channel * 2)));
        }
        return peak;
    }

    @Test
    public void encodingFrames_writesEachFrameAsNv12_andRepliesWithThePath() throws Exception {
        // One NV12 frame is 16 * 8 luma bytes plus half that again of interleaved chroma, 192
        // bytes in all.
        int w = 16, hgt = 8, frameBytes = w * hgt * 3 / 2;
        // the device's encoder: Robolectric's codec that passes each input buffer through
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(frameBytes, frameBytes, (in, out) -> out.put(in)));
        File out = new File(context.getFilesDir(), "video.mp4");

        engine.invoke(CHANNEL, "startEncoding", videoArgs(w, hgt, out), 5000);
        for (int i = 0; i < 3; i++) {
            Map<String, Object> frame = frameArgs(w, hgt, i * 33333);
            if (i == 2) {
                // past Integer.MAX_VALUE microseconds the codec sends the timestamp as a Long
                frame.put("tsUs", 40L * 60 * 1000000);
            }
            assertEquals(true, engine.invoke(CHANNEL, "addFrame", frame, 5000));
        }
        Object path = engine.invoke(CHANNEL, "stopEncoding", new HashMap<>(), 10000);
        // a frame that comes after the stop is refused
        assertEquals(false, engine.invoke(CHANNEL, "addFrame", frameArgs(w, hgt, 100000), 5000));

        assertEquals(out.getAbsolutePath(), path);
        byte[] video = java.nio.file.Files.readAllBytes(out.toPath());
        // The codec copies each input buffer straight out, so the file must hold exactly the three
        // frames' bytes, 576.
        assertEquals(3 * frameBytes, video.length);
        // pure red in BT.601: Y 82, U 90, V 240
        assertEquals(82, video[0] & 0xff);
        // In NV12 the luma plane fills the first w * hgt = 128 bytes, and then U and V alternate,
        // so bytes 128 and 129 are the first U and V values.
        assertEquals(90, video[w * hgt] & 0xff);
        assertEquals(240, video[w * hgt + 1] & 0xff);
    }

    @Test
    public void cancelEncoding_refusesLaterFrames_andDeletesTheFile() throws Exception {
        int w = 16, hgt = 8, frameBytes = w * hgt * 3 / 2;
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(frameBytes, frameBytes, (in, out) -> out.put(in)));
        File out = new File(context.getFilesDir(), "cancelado.mp4");

        engine.invoke(CHANNEL, "startEncoding", videoArgs(w, hgt, out), 5000);
        engine.invoke(CHANNEL, "addFrame", frameArgs(w, hgt, 0), 5000);
        assertEquals(true, engine.invoke(CHANNEL, "cancelEncoding", new HashMap<>(), 5000));

        assertEquals(false, engine.invoke(CHANNEL, "addFrame", frameArgs(w, hgt, 33333), 5000));
        // The file may be removed after the reply, so the test polls for up to 5 s before
        // asserting that it is gone.
        long deadline = System.currentTimeMillis() + 5000;
        while (out.exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertFalse(out.exists());
    }

    static Map<String, Object> videoArgs(int w, int h, File out) {
        Map<String, Object> args = new HashMap<>();
        args.put("width", w);
        args.put("height", h);
        // Frame rate and bit rate are fixed; only the size and output path vary between tests.
        args.put("fps", 30);
        args.put("bitRate", 1000000);
        args.put("outputPath", out.getAbsolutePath());
        return args;
    }

    /** A red ARGB_8888 frame, in the byte layout of the device's bitmaps. */
    static Map<String, Object> frameArgs(int w, int h, int tsUs) {
        // Only the size and the timestamp vary between calls: a 16 by 8 frame gives 16 * 8 * 4 =
        // 512 bytes of pixels.
        Bitmap red = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteBuffer pixels = ByteBuffer.allocate(red.getByteCount());
        red.copyPixelsToBuffer(pixels);
        byte[] rgba = pixels.array();
        Map<String, Object> args = new HashMap<>();
        args.put("bytesImage", rgba);
        args.put("width", w);
        args.put("height", h);
        args.put("tsUs", tsUs);
        return args;
    }
}
