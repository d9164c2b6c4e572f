package mediaencoder;

import android.os.Handler;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

/**
 * Decodifica uma entrada do mapa de samples no pool do mixer (ver AudioSampleMixer.decodeEntry).
 */
public class SampleDecodeTask implements Runnable {

    private final boolean isFlac;
    private final byte[] flacBytes;
    private final HashMap<String, float[]> mapSamplesPCMFloat;
    private final Map.Entry<String, Pair<byte[], Boolean>> entry;
    private final AudioSampleMixer.DecodeCounter sampleAdded;
    private final int numTotalDecodificacoes;
    private final long start;
    private final Handler handler;
    private final AudioSampleMixer.MapDecodedCallback mapDecodedCallback;

    public SampleDecodeTask(boolean isFlac, byte[] flacBytes, HashMap<String, float[]> mapSamplesPCMFloat,
                            Map.Entry<String, Pair<byte[], Boolean>> entry, AudioSampleMixer.DecodeCounter sampleAdded,
                            int numTotalDecodificacoes, long start, Handler handler,
                            AudioSampleMixer.MapDecodedCallback mapDecodedCallback) {
        this.isFlac = isFlac;
        this.flacBytes = flacBytes;
        this.mapSamplesPCMFloat = mapSamplesPCMFloat;
        this.entry = entry;
        this.sampleAdded = sampleAdded;
        this.numTotalDecodificacoes = numTotalDecodificacoes;
        this.start = start;
        this.handler = handler;
        this.mapDecodedCallback = mapDecodedCallback;
    }

    @Override
    public void run() {
        AudioSampleMixer.decodeEntry(isFlac, flacBytes, mapSamplesPCMFloat, entry, sampleAdded, numTotalDecodificacoes, start, handler, mapDecodedCallback);
    }
}
