/*
 * Stand-in for the device's sound pool on the Robolectric side (a custom shadow): Robolectric does
 * not shadow SoundPool.load(FileDescriptor, offset, length, priority). This one reads the bytes at
 * the given offset and length, accepts them only when they parse as an audio file (RIFF/WAVE, Ogg,
 * MP3), gives each an id and tells the load listener of success or failure, as the device does.
 * It records each play, stop and volume change so that a run can read what sounded.
 */
package com.obvavo.shadows;

import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(SoundPool.class)
public class ShadowSoundPoolCarregavel extends ShadowSoundPool {

    /** One call on the pool, as the app made it. */
    public static class Evento {
        public final String tipo; // "play", "stop", "volume"
        public final int id;      // sound id for play, 0 for stop and volume
        public final float volumeEsq, volumeDir, taxa;
        public final int streamId;
        Evento(String tipo, int id, float volumeEsq, float volumeDir, float taxa, int streamId) {
            this.tipo = tipo; this.id = id; this.volumeEsq = volumeEsq; this.volumeDir = volumeDir;
            this.taxa = taxa; this.streamId = streamId;
        }
        @Override public String toString() {
            return tipo + " id=" + id + " stream=" + streamId + " vol=" + volumeEsq + "/" + volumeDir + " rate=" + taxa;
        }
    }

    /** Every pool's calls, in order, across pools (the app recreates its pool). */
    public static final List<Evento> eventos = Collections.synchronizedList(new ArrayList<Evento>());
    /** Loaded samples of every pool: sound id -> bytes. */
    public static final Map<Integer, byte[]> amostras = Collections.synchronizedMap(new HashMap<Integer, byte[]>());
    public static final AtomicInteger carregadasOk = new AtomicInteger(), carregadasFalha = new AtomicInteger();
    private static final AtomicInteger proximoId = new AtomicInteger(100000), proximoStream = new AtomicInteger(1);

    @RealObject SoundPool pool;
    private SoundPool.OnLoadCompleteListener ouvinte;

    public static void limpar() {
        eventos.clear(); amostras.clear(); carregadasOk.set(0); carregadasFalha.set(0);
    }

    /** The events of tipo since the list was cleared, in order. */
    public static List<Evento> eventos(String tipo) {
        List<Evento> r = new ArrayList<>();
        synchronized (eventos) {
            for (Evento e : eventos) if (e.tipo.equals(tipo)) r.add(e);
        }
        return r;
    }

    /** The last event of tipo since the list was cleared; null if none. */
    public static Evento ultimo(String tipo) {
        List<Evento> r = eventos(tipo);
        return r.isEmpty() ? null : r.get(r.size() - 1);
    }

    @Implementation
    @Override
    protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
        super.setOnLoadCompleteListener(listener);
        ouvinte = listener;
    }

    @Implementation
    protected int _load(FileDescriptor fd, long offset, long length, int priority) {
        final int id = proximoId.incrementAndGet();
        byte[] bytes = new byte[(int) length];
        boolean ok;
        try {
            int lidos = new FileInputStream(fd).getChannel().read(ByteBuffer.wrap(bytes), offset);
            ok = lidos == length && ehAudio(bytes);
        } catch (Exception e) {
            ok = false;
        }
        if (ok) {
            amostras.put(id, bytes);
            carregadasOk.incrementAndGet();
        } else {
            carregadasFalha.incrementAndGet();
        }
        final int status = ok ? 0 : 1;
        // As on the device, the listener hears of the load later, on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (ouvinte != null) ouvinte.onLoadComplete(pool, id, status);
            }
        });
        return id;
    }

    static boolean ehAudio(byte[] b) {
        if (b.length < 12) return false;
        String inicio = new String(b, 0, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
        if (inicio.equals("RIFF")) return new String(b, 8, 4, java.nio.charset.StandardCharsets.ISO_8859_1).equals("WAVE");
        if (inicio.equals("OggS") || inicio.startsWith("ID3")) return true;
        return (b[0] & 0xFF) == 0xFF && (b[1] & 0xE0) == 0xE0; // MPEG audio frame sync
    }

    @Implementation
    protected boolean unload(int soundId) {
        return amostras.remove(soundId) != null;
    }

    @Implementation
    @Override
    protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate, int playerIId) {
        super._play(soundID, leftVolume, rightVolume, priority, loop, rate, playerIId);
        if (!amostras.containsKey(soundID)) return 0;
        int stream = proximoStream.getAndIncrement();
        eventos.add(new Evento("play", soundID, leftVolume, rightVolume, rate, stream));
        return stream;
    }

    @Implementation
    protected void stop(int streamID) {
        eventos.add(new Evento("stop", 0, 0, 0, 0, streamID));
    }

    @Implementation
    protected void _setVolume(int streamID, float leftVolume, float rightVolume) {
        eventos.add(new Evento("volume", 0, leftVolume, rightVolume, 0, streamID));
    }
}
