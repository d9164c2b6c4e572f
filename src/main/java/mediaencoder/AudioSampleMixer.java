/*
 * Mixes timed sample events into one audio track and returns it either as WAV bytes or as an AAC
 * file. mixAudioTrack first hands the encoded samples to decodeMapToPcmFloat, which decodes every
 * entry on a two-thread pool. decodeFlac stores each result in a shared map under a lock, and when
 * the shared counter reaches the entry count it posts the finished map through the given Handler,
 * so the mix itself runs on that Handler's thread. The mix time-stretches or pitch-shifts samples
 * per event, adds a fade-out tail and pan, sums into left and right buffers, clips, and encodes.
 */
package mediaencoder;

import android.media.AudioFormat;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.util.Pair;

import app.audio.codec.AudioUtils;
import app.audio.codec.ByteArrayDataSource;
import app.audio.codec.PitchShiftParams;
import app.audio.codec.TimeStretchParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tempo.TempoUtils;
import util.AppLog;

public class AudioSampleMixer {

    /**
     * The format samples are decoded at and the track is mixed at: 48 kHz, 16-bit, mono. Every
     * byte and sample count in the mix is derived from these values.
     */
    public static int SAMPLE_RATE = 48000; // Hz
    public static int BIT_DEPTH = 16; // bits
    public static int CHANNELS = 1;  // mono
    public static int CHANNELS_STEREO = 2;

    /**
     * Settings for the AAC MediaFormat built by createAacFormat; the mono option in mixAudioTrack
     * overwrites the channel values afterwards.
     */
    public static int AAC_SAMPLE_RATE = 48000;
    public static int AAC_CHANNELS = 2;
    public static int AAC_BITRATE = 64000;


    /**
     * Starts the asynchronous decode and returns at once. The result reaches onDoneListener only
     * from the decode callback, either as WAV bytes with a null path or through the AAC encoder's
     * own listener. eventos, duracaoUs and the flags are read only when that callback runs, and
     * every event is summed into the same buffers.
     */
    public void mixAudioTrack(List<SampleEvent> eventos,
                              long duracaoUs,
                              HashMap<String, Pair<byte[], Boolean>> mapSamplesFlac,
                              boolean gerarSomentePCM,
                              String pathSaida,
                              boolean forcarSaidaMono,
                              Handler handler,
                              AudioUtils.OnDoneListener onDoneListener) {

        AppLog.log("gerarFaixaAudio() eventos.lenght: " + eventos.size() + ", duracaoUs: " + duracaoUs + ", mapSamplesFlac.lenght: " + mapSamplesFlac.size() + ", gerarSomentePCM: " + gerarSomentePCM + ", forcarSaidaMono: " + forcarSaidaMono);

        decodeMapToPcmFloat(mapSamplesFlac, handler, new MapDecodedCallback() {
            @Override
            public void onMapDecoded(HashMap<String, float[]> mapSamplesPCMFloat) {

                AppLog.log("onMapDecoded() mapSamplesPCMFloat.size(): " + mapSamplesPCMFloat.size() + ", mapSamplesPCMFloat.keySet(): " + mapSamplesPCMFloat.keySet());

                AppLog.log("Faz o mix dos PCMs");

                // Track length in mono 16-bit samples: the duration is turned into bytes and then
                // into samples. Both channel buffers get this many floats, so anything an event
                // would write past it is cut off.
                double numBytesFaixaAudio = AudioUtils.usToBytes(duracaoUs, SAMPLE_RATE, BIT_DEPTH, CHANNELS);
                int numFloatsFaixaAudio = AudioUtils.bytesToSamples(numBytesFaixaAudio, BIT_DEPTH);
                AppLog.log("duracaoUs: " + duracaoUs + ", SAMPLE_RATE_SAMPLES: " + SAMPLE_RATE + ", CHANNELS_SAMPLES: " + CHANNELS + ", numBytesFaixaAudio: " + numBytesFaixaAudio + ", numFloatsFaixaAudio: " + numFloatsFaixaAudio);

                float[] pcmFloatsFaixaAudioLeftChannel = new float[numFloatsFaixaAudio];
                float[] pcmFloatsFaixaAudioRightChannel = new float[numFloatsFaixaAudio];

                // A negative msFadeIn selects the stepped fade-out ramp; the same array is read by
                // every event that gets a tail.
                float[] volumesFadeOut = buildFadeVolumesOf(AudioSampleMixer.this, -1 , SAMPLE_RATE, BIT_DEPTH, CHANNELS);
                // Empty ramp: events using it end exactly at their duration, with no tail.
                float[] volumesFadeIn = new float[0];

                for (SampleEvent eve : eventos) {
                    // Silence and fade events get no tail; every other type rings on for the
                    // fade-out ramp's length after its duration.
                    float[] volumesRampUpARampDown = (eve.type == SampleEvent.TYPE_SILENCE || eve.type == SampleEvent.TYPE_FADE ? volumesFadeIn : volumesFadeOut);
                    float[] pcmFloatsSample = mapSamplesPCMFloat.get(eve.keySample);

                    if(pcmFloatsSample == null){
                        AppLog.log("NÃO TEM FLAC PARA A KEY, e.keySample: " + eve.keySample + ", provavelmente é sintetizado, ee.keySampleGerador: " + eve.keySampleGenerator);
                    }


                    // APLICAR TIME STRETCHING
                    if(eve.type == SampleEvent.TYPE_FADE){
                        // Stretch factor from the event's tempo and the loop's original tempo; a
                        // factor of exactly 1.0 leaves the decoded sample as it is.
                        double multiplicador = TempoUtils.getStretchFactor(eve.bpm, eve.bpmOriginalLoop);
                        if (multiplicador != 1.0) {
                            TimeStretchParams tps = new TimeStretchParams(multiplicador, 31, 14, 10, eve.subdivTruncate, true);
                            Pair<float[], Integer> resultado = AudioUtils.timeStretchFloats(pcmFloatsSample, tps, SAMPLE_RATE, BIT_DEPTH, CHANNELS);
                            // Only the stretched floats are kept; the Integer half of the result
                            // is not used here.
                            pcmFloatsSample = resultado.first;
                        }
                    }

                    // APLICAR PITCH SHIFT (É DO SINTETIZADOR)
                    if(eve.type == SampleEvent.TYPE_SAMPLE){
                        AppLog.log(" - TIPO_EVENTO_SAMPLE e.keySample: " + eve.keySample);
                        if(eve.keySampleGenerator != null){
                            AppLog.log("OPA É SAMPLE SINTETIZADO, Deve aplicar o Pitch Shift e.keySampleGerador: " + eve.keySampleGenerator + ", e.freqSampleGerador: " + eve.freqSampleGenerator + ", pcmFloatsSample: " + (pcmFloatsSample != null ? pcmFloatsSample.length : "null"));
                            // The note is built from the generator's decoded sample, not from
                            // keySample's own entry, which may be absent from the map.
                            float[] pcmFloatsSampleGerador = mapSamplesPCMFloat.get(eve.keySampleGenerator);
                            AppLog.log("pcmFloatsSampleGerador.lenght: " + (pcmFloatsSampleGerador != null ? pcmFloatsSampleGerador.length : "NULL CARAI NAO PODE"));
                            // The shift factor is the reciprocal of freqSampleGenerator, e.g. 2.0
                            // gives 0.5; with the parse default of -1 the factor is -1.
                            PitchShiftParams pp = new PitchShiftParams(1 / eve.freqSampleGenerator);
                            Pair<float[], Integer> resultado = AudioUtils.pitchShiftFloats(pcmFloatsSampleGerador, pp, SAMPLE_RATE, BIT_DEPTH, CHANNELS);
                            pcmFloatsSample = resultado.first;

                            AppLog.log("Ao término do pitch shift, adiciona o pcm da nota sisnteizada no map dde samples para não ter que gerar novamente para ela, e.keySample: " + eve.keySample + ", pcmFloatsSample.lenght: " + pcmFloatsSample.length);
                            // Stores the shifted note under its own key in the decoded map, so any
                            // later lookup of that key during this mix returns it.
                            mapSamplesPCMFloat.put(eve.keySample, pcmFloatsSample);
                        }
                    }



                    // APLICAR VOLUME E PAN
                    int startFrameSamples = AudioUtils.bytesToSamples(AudioUtils.usToBytes(eve.timestamp, SAMPLE_RATE, BIT_DEPTH, CHANNELS), BIT_DEPTH);
                    long durationUsGrava = eve.durationUs;
                    // A negative durationUs (the SampleEvent default when no duration is sent)
                    // means the whole sample: its length times two bytes, at two bytes per 16-bit
                    // sample, converts back to the sample's own length. This count excludes the
                    // fade tail.
                    int durationFrameSamples = AudioUtils.bytesToSamples( durationUsGrava >= 0 ? AudioUtils.usToBytes(durationUsGrava, SAMPLE_RATE, BIT_DEPTH, CHANNELS) : pcmFloatsSample.length * 2 , BIT_DEPTH); // duração do SAMPLE (não do fade)


                    // Worked case: start 48000, duration 24000 and a tail of T floats give an end
                    // index of 72000 + T, unless the track is shorter, in which case the loop
                    // stops at the track's end.
                    int iFrameFinalDoEvento = Math.min(startFrameSamples + durationFrameSamples + volumesRampUpARampDown.length, numFloatsFaixaAudio); // impôe um limite para cortar samples que teriam extrapolado a duração total
                    // iSample walks the source sample, iVol walks the tail ramp, and iFrameEvento
                    // walks the track buffers.
                    int iSample = 0;
                    int iVol= 0;
                    // Each pass mixes one source sample into one track index, and the two indexes
                    // advance together.
                    for (int iFrameEvento = startFrameSamples; iFrameEvento < iFrameFinalDoEvento; iFrameEvento++, iSample++) {
                        if(iSample < pcmFloatsSample.length) {

                            // pega a amostra
                            float sample = pcmFloatsSample[iSample];

                            // aplica os volumes após a duração do evento
                            if(iFrameEvento - startFrameSamples > durationFrameSamples) {
                                // Tail only: the test is strictly greater, so the ramp starts one
                                // index after the duration. Because the end is capped at duration
                                // plus ramp length, at most ramp length minus one entries are
                                // read.
                                float volumeAplicado = volumesRampUpARampDown[iVol];
                                sample *= volumeAplicado;
                                iVol++;
                            }


                            // aplica os pans
                            float pan = eve.pan; // -1.0 (esquerda) a 1.0 (direita)

                            // Pan only attenuates the far side, so a centred event is written at
                            // full level to both buffers, and summed events can exceed 1.0 until
                            // the clip below.
                            float sampleLeft = applyPan(sample, pan, true);
                            float sampleRight = applyPan(sample, pan, false);

                            // Soma no buffer final
                            pcmFloatsFaixaAudioLeftChannel[iFrameEvento] += sampleLeft;
                            pcmFloatsFaixaAudioRightChannel[iFrameEvento] += sampleRight;



                        } else {
                            // The source ran out before the event's end index. With repetitions -1
                            // the sample restarts: iSample is set to -1 so the loop's increment
                            // makes it 0, and the frame index steps back so the same track index
                            // is filled from the sample's start. For an empty sample the step-back
                            // is skipped, so the loop still advances and ends.
                            if(eve.repetitions == -1) { // -1: recomeça o sample até o fim da duração do evento

                                iSample = -1;
                                if (pcmFloatsSample.length > 0) iFrameEvento--; // reprocessa este frame a partir do início do sample

                            } else {
                                // Any other repetitions value stops the event where the sample
                                // ends and leaves the rest of its span untouched; positive counts
                                // are only logged.
                                if(eve.repetitions > 0) {
                                    AppLog.log("OPA, numRepeticoes > 0 NÃO IMPLEMENTADO AINDA!");
                                }
                                AppLog.log("      Opa, já preencheu todos os itens do sample, mas a dduração da nota ainda é maior (soou até acabar o sample e continuou pressionando). Então apenas preencho (mixo) com zero");

                                // PRESERVAR SOMENTE ATÉ A DURAÇÃO DA NOTA
                                break;
                            }
                        }

                    }

                }

                // Combines the left and right buffers into one stereo array for clipping and
                // output.
                float[] pcmFloatsFaixaAudioStereo = AudioUtils.monoToStereo(pcmFloatsFaixaAudioLeftChannel, pcmFloatsFaixaAudioRightChannel);

                // Clipping runs after every event has been summed, so overlapping events are
                // limited together.
                AudioUtils.applyDefaultClip(pcmFloatsFaixaAudioStereo);

                float[] pcmFloatsFaixaAudioFinal;
                // Mono output folds the clipped stereo mix back down with a factor of 0.5.
                if(forcarSaidaMono) {
                    // deixa mono
                    pcmFloatsFaixaAudioFinal = AudioUtils.mixStereoToMono(pcmFloatsFaixaAudioStereo, 0.5f);
                } else {
                    pcmFloatsFaixaAudioFinal = pcmFloatsFaixaAudioStereo;
                }


                // The channel count given to the PCM bytes and to the WAV header has to match the
                // array chosen above.
                int numChannelsFinal = forcarSaidaMono ? 1 : CHANNELS_STEREO;
                AppLog.log("numChannelsFinal: " + numChannelsFinal + ", pcmFloatsFaixaAudioStereo.lenght: " + pcmFloatsFaixaAudioStereo.length + ", pcmFloatsFaixaAudioFinal.lenght: " + pcmFloatsFaixaAudioFinal.length);

                // 16-bit PCM bytes at 48 kHz in the chosen channel count; both output branches
                // start from these bytes.
                byte[] pcmBytesFaixaAudio = AudioUtils.floatsToBytes(pcmFloatsFaixaAudioFinal, SAMPLE_RATE, BIT_DEPTH, numChannelsFinal);
                AppLog.log("pcmBytesFaixaAudio(" + pcmBytesFaixaAudio.length + "): " + AppLog.bytesToString(pcmBytesFaixaAudio));


                AppLog.log("convertenddo PCM para AAC ou WAVE");
                if(gerarSomentePCM) {

                    // WAV branch: a header sized for these bytes is prepended, and the listener
                    // gets the bytes with a null path because nothing is written to disk.
                    byte[] wave = AppLog.concat(AudioUtils.buildWavHeader(SAMPLE_RATE, (short) BIT_DEPTH, (short) numChannelsFinal, pcmBytesFaixaAudio.length), pcmBytesFaixaAudio);
                    onDoneListener.onComplete(wave, null);

                } else {

                    long start = AppLog.now();
                    // pcm to aac
                    MediaFormat format = createAacFormat(-1);
                    // createAacFormat(-1) sets no duration and describes stereo; for mono output
                    // the channel count, the output channel count and the mask are overwritten
                    // here.
                    if (forcarSaidaMono) {
                        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
                        format.setInteger("aac-max-output-channel_count", 1);
                        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_OUT_MONO);
                    }
                    try {
                        // The encoder reports through its own listener, which forwards the bytes
                        // and the output path unchanged; the file at pathSaida is left for the
                        // caller to delete.
                        AudioUtils.encodeToFile(null, pcmBytesFaixaAudio, format, pathSaida, new AudioUtils.OnDoneListener() {
                            @Override
                            public void onComplete(byte[] aacBytes, String outputAACPath) {
                                AppLog.logElapsed("Tempo gasto para converter pcm to aac metodo ASYNC", start);
                                onDoneListener.onComplete(aacBytes, outputAACPath);
                                // NÃO DELETA AQUI, QUEM CRIOU QUE TEM QUE DELETAR
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        // As in the encoder's onError: with no file, whoever reads pathSaida gets an error.
                        onDoneListener.onComplete(null, pathSaida);
                    }


                }

            }
        });

    }


    /**
     * Static entry point that delegates to the instance method on the given mixer.
     */
    public static float[] buildFadeVolumesOf(AudioSampleMixer mixer, int msFadeIn, int sampleRate, int bitDepth, int channels) {
        return mixer.buildFadeVolumes(msFadeIn, sampleRate, bitDepth, channels);
    }

    /**
     * A negative msFadeIn builds the fade-out ramp; any zero or positive value returns an empty
     * array, so no fade-in curve is ever produced.
     */
    public final float[] buildFadeVolumes(int msFadeIn, int sampleRate, int bitDepth, int channels) {
        AppLog.log("inicialiarArrayVolumesFade() msFade: " + msFadeIn);

        // Fade out: o volume cai 10% a cada bloco enquanto ficar acima de 0.03
        float[] volumesFade;
        if(msFadeIn < 0) {

            List<Float> volumesFadeBytes = new ArrayList<>();

            // Each 10 ms block first multiplies the volume by 0.9, so the first block plays at
            // 0.9, not 1.0. The loop stops when the value falls under 0.03: 0.9 to the 33rd power
            // is about 0.031 and is kept, while the 34th, about 0.028, ends the loop. That gives
            // 33 blocks, about 330 ms of ramp.
            float vol = 1.0f;
            while (true) {
                // The block size is recomputed on each pass, but it depends only on the format
                // arguments.
                double bytesPorTijolinho = AudioUtils.usToBytes(10000L, sampleRate, bitDepth, channels);
                int samplesPorTijolinho = AudioUtils.bytesToSamples(bytesPorTijolinho, bitDepth);

                vol *= 0.9f;
                if(vol < 0.03f)
                    break;

                for (int i = 0; i < samplesPorTijolinho; i++) { // repete o volume por todas as amostras do bloco
                    volumesFadeBytes.add(vol);
                }

            }

            // converte List<Float> to float[]
            volumesFade = new float[volumesFadeBytes.size()];
            // Unboxes into the float array that mixAudioTrack indexes by tail position.
            for (int i = 0; i < volumesFadeBytes.size(); i++) {
                volumesFade[i] = (float) volumesFadeBytes.get(i);
            }

        } else {
            volumesFade = new float[0];
        }

        AppLog.log("Ao final, array de fades" + AppLog.floatsToString(volumesFade));
        return volumesFade;
    }

    /**
     * Pan 0 returns the sample unchanged for both sides. Otherwise only the side opposite the
     * pan's sign is scaled, by 1 - |pan|.
     */
    public static float applyPan(float sample, float pan, boolean isLeftEar) {
        if ((isLeftEar && pan > 0) || (!isLeftEar && pan < 0)) {
            // Example: pan 0.25 scales the left side by 0.75 and leaves the right side at full
            // level; pan -1 silences the right side.
            float gain = 1 - Math.abs(pan); // pan é -1.0 a +1.0
            return sample * gain;
        }
        return sample;
    }








    // AAC HELPRES
    public static MediaFormat createAacFormat(long duracaoUs) {
        // Builds an AAC-LC format from the class constants: 48 kHz, stereo, 64 kbps, with input
        // buffers of up to 16384 bytes.
        MediaFormat format = MediaFormat.createAudioFormat(AudioUtils.AAC_MIME_TYPE, AAC_SAMPLE_RATE, AAC_CHANNELS);
        format.setInteger("aac-profile", MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, AAC_CHANNELS);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);

        // Raw key set alongside the standard channel count; mixAudioTrack overwrites it as well
        // for mono output.
        format.setInteger("aac-max-output-channel_count", AAC_CHANNELS);
        // With AAC_CHANNELS at 2, this picks the front-left plus front-right mask.
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK,  AAC_CHANNELS == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_FRONT_RIGHT | AudioFormat.CHANNEL_OUT_FRONT_LEFT);
        format.setInteger(MediaFormat.KEY_BIT_RATE, AAC_BITRATE);
        // -1 means no duration key is set, and -1 is what mixAudioTrack passes.
        if(duracaoUs != -1) {
            format.setLong(MediaFormat.KEY_DURATION, duracaoUs);
        }

        return format;

    }





    /**
     * Returns after queuing the work. The decoded map reaches the callback later, posted through
     * the Handler, once every entry has been stored.
     */
    public void decodeMapToPcmFloat(HashMap<String, Pair<byte[], Boolean>> mapSamplesFlac,
                                    Handler handler,
                                    MapDecodedCallback mapDecodedCallback) {
        AppLog.log("decodeMapFlacToPCMFloat(), inicia decodificação do map de flacs mapSamplesFlac.size: " + mapSamplesFlac.size() + ", com 2 threads no pool");

        long start = AppLog.now();
        // Two worker threads decode entries at the same time; all of them write the same map and
        // counter, which decodeFlac guards with the map's lock.
        ExecutorService pool = Executors.newFixedThreadPool(2);
        // The entry count, taken before submission, is the total the shared counter must reach.
        int numTotalDecodificacoes = mapSamplesFlac.size();
        DecodeCounter sampleAdded = new DecodeCounter();
        HashMap<String , float[]> mapSamplesPCMFloat = new HashMap<>();
        for(Map.Entry<String, Pair<byte[], Boolean>> entry : mapSamplesFlac.entrySet()) {
            byte[] flacBytes = entry.getValue().first;
            boolean isFlac = entry.getValue().second;

            // One task per entry, each given the shared map, counter, total, Handler and callback.
            pool.execute(new SampleDecodeTask(isFlac, flacBytes, mapSamplesPCMFloat, entry, sampleAdded, numTotalDecodificacoes, start, handler, mapDecodedCallback));
        }
        // Shut down once every task is submitted; shutdown still runs them.
        pool.shutdown();
        // With no samples no task counts up to the total, so the empty map goes out at once.
        if (numTotalDecodificacoes == 0) {
            handler.post(() -> notifyMapDecoded(mapDecodedCallback, mapSamplesPCMFloat));
        }

    }

    /**
     * Pass-through to decodeFlac with the same arguments.
     */
    public static void decodeEntry(boolean isFlac, byte[] flacBytes, HashMap<String, float[]> mapSamplesPCMFloat, Map.Entry<String, Pair<byte[], Boolean>> entry, DecodeCounter sampleAdded, int numTotalDecodificacoes, long start, Handler handler, MapDecodedCallback mapDecodedCallback) {
        decodeFlac(isFlac, flacBytes, mapSamplesPCMFloat, entry, sampleAdded, numTotalDecodificacoes, start, handler, mapDecodedCallback);
    }

    /**
     * Runs for one entry. Entries flagged as FLAC are decoded from memory. All others are treated
     * as WAV files whose first 44 bytes are a header and are dropped; a file shorter than that
     * gives no samples.
     */
    public static void decodeFlac(boolean isFlac, byte[] flacBytes, HashMap<String, float[]> mapSamplesPCMFloat, Map.Entry<String, Pair<byte[], Boolean>> entry, DecodeCounter sampleAdded, int numTotalDecodificacoes, long start, Handler handler, MapDecodedCallback mapDecodedCallback) {
        float[] pcmFloats;
        try {
            AppLog.log("isFlac: " + isFlac + ", flacBytes.length: " + flacBytes.length);

            byte[] pcmBytes;
            if(isFlac) {
                pcmBytes = AudioUtils.decodeToMemory2(new ByteArrayDataSource(flacBytes));
            } else { // quando é pcm, os bytes são dos arquivos .wave, então tem que tirar o cabeçalho

                //remove primeiros 44 bytes do array (WAVE header)
                if (flacBytes.length >= 44) {
                    byte[] resultado = new byte[flacBytes.length - 44];
                    System.arraycopy(flacBytes, 44, resultado, 0, resultado.length);
                    pcmBytes = resultado;
                } else {
                    pcmBytes = new byte[0]; // vazio se menor que 44 bytes
                }

            }

            // The PCM bytes are read at the mix format (48 kHz, 16-bit, mono), whatever the source
            // header said.
            pcmFloats = AudioUtils.bytesToFloats(pcmBytes, SAMPLE_RATE, BIT_DEPTH, CHANNELS);
        } catch (IOException ex) {
            // A failed entry is stored as an empty (silent) sample and still counted, so the
            // callback is posted once every entry has been handled.
            ex.printStackTrace();
            pcmFloats = new float[0];
        }

        // Storing and counting under one lock means exactly one thread sees the counter reach the
        // total, so the callback is posted once.
        synchronized (mapSamplesPCMFloat) {
            mapSamplesPCMFloat.put(entry.getKey(), pcmFloats);

            // Pre-increment: with three entries, the third store raises the count to 3 and
            // triggers the post.
            if ((++sampleAdded.count) == numTotalDecodificacoes) {
                AppLog.logElapsed("Tempo gasto total para decodificar todos os flacs", start);
                handler.post(()-> notifyMapDecoded(mapDecodedCallback, mapSamplesPCMFloat));
            }

        }
    }

    /**
     * Repassa o mapa de samples decodificados para o callback.
     */
    public static void notifyMapDecoded(MapDecodedCallback mapDecodedCallback, HashMap<String, float[]> mapSamplesPCMFloat) {
        mapDecodedCallback.onMapDecoded(mapSamplesPCMFloat);
    }


    /**
     * Parsed form of one event, built from a map of strings whose keys use Portuguese names; a
     * malformed number throws NumberFormatException.
     */
    public static class SampleEvent {

        /**
         * Type codes that mixAudioTrack compares against type.
         */
        public static int TYPE_SAMPLE = 1;
        public static int TYPE_FADE = 2;
        public static int TYPE_SILENCE = 3;
        public String keySample;
        public int type;
        public long timestamp;
        /**
         * In microseconds; -1 when absent, which makes the event play for the whole sample.
         */
        public long durationUs;
        /**
         * -1.0 is fully left and 1.0 fully right; 0 when absent.
         */
        public float pan;
        public int fadeType;
        public int bpm;
        public int bpmOriginalLoop;
        public int subdivTruncate;
        /**
         * -1 loops the sample to the end of the event's span; any other value stops when the
         * sample ends.
         */
        public int repetitions;

        public String keySampleGenerator;
        public double freqSampleGenerator;

        public SampleEvent(HashMap<String, String> paramsMap) {
            // "tipo" and "ts" must be present, because parsing a missing value throws; keySample
            // may be null.
            this.type = Integer.parseInt(paramsMap.get("tipo"));
            this.keySample = paramsMap.get("keySample");
            this.timestamp = Long.parseLong(paramsMap.get("ts"));
            this.durationUs = paramsMap.containsKey("duracao") ? Long.parseLong(paramsMap.get("duracao")) : -1;
            this.pan = Float.parseFloat(paramsMap.containsKey("pan") ? paramsMap.get("pan") : "0");
            this.fadeType = Integer.parseInt(paramsMap.containsKey("tipoFade") ? paramsMap.get("tipoFade") : "0");
            this.bpm = paramsMap.containsKey("bpm") ? Integer.parseInt(paramsMap.get("bpm")) : 0;
            this.bpmOriginalLoop = paramsMap.containsKey("bpmOriLoop") ? Integer.parseInt(paramsMap.get("bpmOriLoop")) : 0;
            this.subdivTruncate = paramsMap.containsKey("numSubdivTruncate") ? Integer.parseInt(paramsMap.get("numSubdivTruncate")) : 0;
            this.repetitions = paramsMap.containsKey("numRepeticoes") ? Integer.parseInt(paramsMap.get("numRepeticoes")) : 0;

            this.keySampleGenerator = paramsMap.containsKey("keySampleGerador") ? paramsMap.get("keySampleGerador") : null;
            // -1 when absent; it is only read when a generator key is set.
            this.freqSampleGenerator = paramsMap.containsKey("freqSampleGerador") ? Double.parseDouble(paramsMap.get("freqSampleGerador")) : -1;
        }

        @Override
        public String toString() {
            return "Evento{" +
                    "tipo=" + type +
                    ", keySample='" + keySample + '\'' +
                    ", ts=" + timestamp +
                    ", duracao=" + durationUs +
                    ", pan=" + pan +
                    ", tipoFade=" + fadeType +
                    ", bpm=" + bpm +
                    ", bpmOriLoop=" + bpmOriginalLoop +
                    ", numSubdivTruncate=" + subdivTruncate +
                    ", numRepeticoes=" + repetitions +
                    ", keySampleGerador=" + keySampleGenerator +
                    ", freqSampleGerador=" + freqSampleGenerator +
                    '}';
        }
    }




    // contador compartilhado entre as threads de decodificação
    static class DecodeCounter {
        /**
         * Incremented only while decodeFlac holds the decoded map's lock; it counts stored
         * entries, failed ones included.
         */
        public int count;
    }

    /**
     * Receives the decoded map on the Handler's thread; mixAudioTrack's implementation also adds
     * pitch-shifted notes to it.
     */
    public interface MapDecodedCallback {
        void onMapDecoded(HashMap<String, float[]> mapSamplesPCMFloat);
    }
}
