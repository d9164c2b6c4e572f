/*
 * Loads audio into an Android SoundPool and tracks the streams it plays. load2 reads a file or
 * asset and can resample it to the device rate, time-stretch it and pitch-shift it. It then either
 * gives SoundPool a byte range of the file descriptor or writes a WAV to a temporary cache file
 * and loads that. Loads may run on a single-thread executor shared with unload2 and unloadAll, so
 * these take effect in submission order. Load bookkeeping lives in two maps guarded by the
 * instance monitor, and the SoundPool load callback reports each finished soundId to the listener
 * stored for it. play2, stop2, setVolume and the fade helpers keep an active-stream count and a
 * per-stream volume map in step with SoundPool calls.
 */
package app.soundplayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;
import android.util.Pair;

import j$.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.audio.codec.AudioUtils;
import app.audio.codec.ByteArrayDataSource;
import app.audio.codec.PitchShiftParams;
import app.audio.codec.TimeStretchParams;
import constants.LogTags;
import logging.AppLog;
import plugin.binding.AssetResolver;

public class SoundPlayer {
    /**
     * Created once in the constructor with numStreams as its stream limit; its load callback is
     * routed to onLoadComplete2.
     */
    public SoundPool soundPool;

    public Context context;

    /**
     * Stream limit handed to SoundPool and compared with qntStreamAtivos in stopOldestStream.
     */
    public final int numStreams;

    /**
     * Raised by play2 only when SoundPool returns a nonzero stream id, lowered by stop2 and
     * stopOldestStream.
     */
    public int qntStreamAtivos=0;

    /**
     * Receives ids only in stopComFade; stopOldestStream takes its first entry, and its size caps
     * how many fades stopComFade starts.
     */
    public List<Integer> streamIds = Collections.synchronizedList(new ArrayList<Integer>());

    /**
     * Maps a stream id to a float[2] of {left, right}, written by play2 and setVolume and read by
     * stopComFade as the fade's starting volume.
     */
    public ConcurrentHashMap volumesStreamsAtivos = new ConcurrentHashMap();

    /**
     * Fallback input rate in load2 when the caller passes a rate of zero or less.
     */
    public static int sampleRate = 48000;

    public static int bitDepth = 16; //bit depth do audio em pcm no audiotrack e em memória (16 .WAV padrão)

    /**
     * One worker thread, so asynchronous loads and every unload run one at a time, in the order
     * they were queued.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * soundId to Pair(listener, customOutput) for loads whose completion callback has not arrived
     * yet; read and written under the instance monitor.
     */
    public HashMap mapSamplesCarregando = new HashMap();

    /**
     * makeKey(bank, key) to the soundId SoundPool returned, used by unload2 to find what to
     * unload.
     */
    public HashMap mapSamplesCarregados = new HashMap();

    //limite máximo de fades simultâneos (quando executa um fade, executa uma nova thread, mas se atingir esse valor vai apenas parar o som sem fade para evitar instanciar exesso de threads)
    public static int MAX_FADES = 6;

    /**
     * Forwards its channels argument as the fourth argument of createWavParts, which in turn
     * passes it as the third argument of buildWavHeader.
     */
    public static byte[][] wrapPcm(byte[] rawPcm,int sampleRate,int bitsPerSample,int channels){
        return createWavParts(rawPcm, sampleRate, bitsPerSample, channels);
    }

    /**
     * Returns {header, data}: slot 1 gets the decoded segment and slot 0 a WAV header sized from
     * the input segment length. If decoding throws IOException, both slots stay null. If only the
     * header call throws, slot 1 holds data and slot 0 stays null.
     */
    public static byte[][] createWavParts(byte[] segment, int sampleRate, int bitsPerSample, int numSamples) {
        byte[][] result = new byte[2][];

        try {
            result[1] = AudioUtils.decodeToMemory2(new ByteArrayDataSource(segment));
            result[0] = AudioUtils.buildWavHeader(sampleRate, (short)bitsPerSample,(short) numSamples, segment.length);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the file bytes after skipping offsetFileLixo leading bytes. Any exception is caught
     * and turns into an empty array, for example a length over Integer.MAX_VALUE in
     * Math.toIntExact or a negative array size. The single read call's count is only logged.
     */
    public byte[] loadFileBytes(String filePath,boolean isAsset,int offsetFileLixo, AssetResolver assetResolver) {
        AppLog.info("carregarArquivo() filePath: " + filePath + ", isAsset: " + isAsset + ", offsetFileLixo: " + offsetFileLixo);

        byte[] binario_audio = null;

        try {
            if(isAsset==true){
                String assetPath = assetResolver.getAssetLookup().getAssetFilePath(filePath);
                AppLog.info("assetPath: " + assetPath);

                // The asset descriptor can point into a larger file, so the asset's own bytes
                // start at getStartOffset rather than at zero.
                AssetFileDescriptor afd = assetResolver.getContext().getAssets().openFd(assetPath);

                AppLog.info("afd.getLength(): " + afd.getLength() + ", afd.getDeclaredLength(): " + afd.getDeclaredLength() +
                        ", afd.getStartOffset(): " + afd.getStartOffset() + ", afd.getFileDescriptor(): " + afd.getFileDescriptor() +
                        ", afd.getFileDescriptor().getClass().getName(): " + afd.getFileDescriptor().getClass().getName());

                FileInputStream in = new FileInputStream(afd.getFileDescriptor());

                int qntBytes = Math.toIntExact(afd.getLength());

                // With a length of 1000 and an offset of 44, the array holds 956 bytes. An offset
                // larger than the length gives a negative size, which throws and falls through to
                // the empty-array return.
                qntBytes = qntBytes - offsetFileLixo;

                binario_audio = new byte[qntBytes];

                AppLog.info("res.length: " + binario_audio.length + ", in.available(): " + in.available());

                // Skips the container's start offset as well as the caller's offset, so reading
                // begins offsetFileLixo bytes into the asset itself.
                in.skip(offsetFileLixo+afd.getStartOffset());

                long read = in.read(binario_audio);
                AppLog.info("read: " + read);

                in.close();
            }
            else {
                File file = new File(filePath);
                AppLog.info("f.exists(): " + file.exists());

                FileInputStream fis = new FileInputStream(filePath);

                fis.skip(offsetFileLixo);

                // Math.max clamps to zero here, so an offset past the end of a plain file yields
                // an empty array instead of an exception.
                binario_audio = new byte[Math.max(0, Math.toIntExact(file.length()) - offsetFileLixo)];
                AppLog.info("read: " + fis.read(binario_audio));

                fis.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only reached as null when an exception was caught, so callers always receive a non-null
        // array.
        if(binario_audio==null){
            binario_audio = new byte[0];
        }

        return binario_audio;
    }

    public SoundPlayer(Context context, int numStreams) {
        this.context = context;
        this.numStreams = numStreams;

        AppLog.info("Construtor SoundPlayer, numStreams: " + numStreams + ", soundPool: " + soundPool);

        AudioUtils.dumpAudioHardware2(context);

        //instancia o soundpool
        soundPool = instanciarSoundPool(numStreams);
    }

    //vai retornar a chave do map de samples
    public String makeKey(String idSoundBank, int soundKey) {
        // Example: bank "drums" and key 3 give "drums_3".
        return idSoundBank + "_" + soundKey;
    }

    /**
     * The second argument delivered by onLoadComplete2 is the customOutput text that load2 stored,
     * which is empty when no time stretch or pitch shift ran.
     */
    public interface OnLoadListener {
        void onLoad(int soundId, String path);
    }

    /**
     * Locks the same monitor as load2's registration block. A callback that arrives on another
     * thread while that block runs waits until the listener pair is stored. status is only logged,
     * and the listener is called whatever its value.
     */
    public final synchronized void onLoadComplete2(SoundPool pool, int sampleId, int status) {
        AppLog.info("onLoadComplete() oplens, sampleId: " + sampleId + ", status: " + status + ", mapSamplesCarregando.containsKey(sampleId): " + this.mapSamplesCarregando.containsKey(sampleId));

        if(this.mapSamplesCarregando.containsKey(sampleId)) {
            //remove do map o objeto para não ficar na memória
            Pair par = (Pair) this.mapSamplesCarregando.remove(sampleId);

            if(par!=null){
                ((OnLoadListener)par.first).onLoad(sampleId, (String)par.second);
            }
        }
        else {
            AppLog.info("ERRO: AQUI NO onLoadComplete() NÃO FOI ENCONTRADO SOUNDID, sampleId: " + sampleId);
        }
    }

    /**
     * Builds the pool with game usage and sonification content attributes and caps simultaneous
     * streams at numStreams.
     */
    public final SoundPool instanciarSoundPool(int numStreams) {
        AppLog.info("instanciarSoundPool(), numStreams: " + numStreams);

        AudioAttributes.Builder builder = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);

        SoundPool soundPool = new SoundPool.Builder()
                .setAudioAttributes(builder.build())
                .setMaxStreams(numStreams)
                .build();

        soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> onLoadComplete2(pool, sampleId, status));

        return soundPool;
    }

    /**
     * Processing runs in a fixed order: an optional resample to the native rate, then time
     * stretch, then pitch shift, and finally registration with SoundPool. isAsync queues the work
     * on the single executor; otherwise it runs on the calling thread. listener is called later
     * from onLoadComplete2 with the soundId and the last stage's customOutput.
     */
    public void load2(AssetResolver assetResolver, String filePath, boolean isAsset, int offsetFile, String idSoundBankDebug
            , int soundKeyDebug, TimeStretchParams timeStretchingParams, PitchShiftParams pitchShiftParams
            , long customTimestamp, boolean permitirRessample, int sampleRateInput, boolean audioIsPCM_param
            , boolean isAsync, OnLoadListener listener) {

        if (AppLog.debug) {
            AppLog.info("load() idSoundBankDebug: " + idSoundBankDebug + ", soundKeyDebug: " + soundKeyDebug + ", permitirRessample: " + permitirRessample
                    + ", customTimestamp: " + customTimestamp + ", timeStretchingParams: " + timeStretchingParams + ", sampleRateInput: " + sampleRateInput
                    + ", audioIsPCM_param: " + audioIsPCM_param + ", listener: " + listener
                    + ",filePath: " + filePath + ", isAsset: " + isAsset + ", offsetFile: " + offsetFile);
        }

        Runnable execucao = new Runnable() {
            @Override
            public void run() {
                if(AppLog.debug) AppLog.info("Iniciando carregamento do sample na single thread executor, soundKeyDebug: " + soundKeyDebug);

                byte[][] arquivoAudioBytesFinal = null;
                byte[] arquivoAudioBytes = null;
                boolean audioIsPCM = audioIsPCM_param;
                // A rate of zero or less falls back to the static 48000 default.
                int sampleRateFinal = sampleRateInput;
                if(sampleRateFinal<=0){
                    sampleRateFinal = sampleRate;
                }

                if (permitirRessample) {
                    int nativeSampleRate = AudioUtils.getNativeSampleRate(context);

                    // Resamples only when the device reports a rate (0 is skipped) that differs
                    // from the input rate.
                    if(nativeSampleRate!=0 && nativeSampleRate!=sampleRateFinal){
                        if(filePath!=null){
                            arquivoAudioBytes = loadFileBytes(filePath,isAsset,offsetFile,assetResolver);
                        }

                        try {
                            //1) realiza o resample do audio para a frequencia do hardware de audio
                            long tempoInicial = AppLog.now();

                            //como vem no formato wav, já joga direto sem converter para pcm08
                            if(audioIsPCM==true){
                                // Both branches pass audioIsPCM as it is, so the helper receives
                                // the original format flag in either case.
                                arquivoAudioBytesFinal = AudioUtils.buildWavParts(audioIsPCM, arquivoAudioBytes, sampleRateFinal, bitDepth,1,nativeSampleRate, true);
                            }
                            else {
                                arquivoAudioBytesFinal = AudioUtils.buildWavParts(audioIsPCM, arquivoAudioBytes, sampleRateFinal, bitDepth,1,nativeSampleRate, true);
                            }

                            //altera para pcm-08 apenas para o soundplayer não reconverter a sample rate novamente para o hardware
                            audioIsPCM = true;
                            sampleRateFinal = nativeSampleRate;

                            if(AppLog.debug) AppLog.logElapsed("Tempo gasto em todo o processo de ressample",tempoInicial);

                        } catch (IOException e) {
                            e.printStackTrace();

                            AppLog.info("ERRO: Erro ao fazer resample, usa o audio original");

                            arquivoAudioBytesFinal = new byte[2][]; //array de 2 posições wavtotal e wavdata
                            // Slot 1 gets the raw file bytes and slot 0 stays null, so only the
                            // data is written if this buffer reaches the temp-file path.
                            arquivoAudioBytesFinal[1] = arquivoAudioBytes;
                        }
                    }
                }

                if(arquivoAudioBytesFinal!=null){
                    if(AppLog.debug) AppLog.info("ao final arquivoAudioBytesFinal[0]: "+(arquivoAudioBytesFinal[0]!=null?arquivoAudioBytesFinal[0].length:"null")
                            +", arquivoAudioBytesFinal[1]: "+(arquivoAudioBytesFinal[1]!=null?arquivoAudioBytesFinal[1].length:"null")+", audioIsPCM: "+audioIsPCM
                    );
                }

                String customOutput = "";
                // A factor of exactly 1.0 or null params skip the stretch, and then the fast
                // descriptor path is still possible below.
                if (timeStretchingParams!=null && timeStretchingParams.factor != 1.0) {
                    // Compressed input is first decoded into {header, pcm} so that
                    // applyTimeStretch receives PCM in slot 1.
                    if (!audioIsPCM) {
                        if (arquivoAudioBytes == null) {
                            arquivoAudioBytes = loadFileBytes(filePath, isAsset, offsetFile, assetResolver);
                            arquivoAudioBytesFinal = new byte[2][];
                            arquivoAudioBytesFinal[1] = arquivoAudioBytes;
                        }

                        arquivoAudioBytesFinal = wrapPcm(arquivoAudioBytesFinal[1], sampleRateFinal, bitDepth,1);
                        audioIsPCM = true;
                    }

                    //se não carregou ainda, carrega agora
                    if(arquivoAudioBytesFinal==null){
                        if(arquivoAudioBytes==null){ //se o não-resample por algum erro não conseguiu gerar o byte array
                            arquivoAudioBytes = loadFileBytes(filePath,isAsset,offsetFile,assetResolver);
                            arquivoAudioBytesFinal = new byte[2][]; //array de 2 posições wavtotal e wavdata
                            arquivoAudioBytesFinal[1] = arquivoAudioBytes;
                        }
                    }

                    Pair result = AudioUtils.applyTimeStretch(null, arquivoAudioBytesFinal[1]
                            , timeStretchingParams
                            , sampleRateFinal, bitDepth,1);

                    //aplica algoritmo de truncar devido ao limite do soundpool
                    //vai plicar o algoritmo nesses casos:
                    //numBytesAposTS > 1048576 (1MB)
                    //parametro numSubdivTruncate > 0
                    float numBytesAposTS = ((float[])result.first).length * 2;

                    if (AppLog.debug) {
                        double bytesPerKB = (numBytesAposTS/1024.0);
                        double bytesPerMB = bytesPerKB/1024.0;

                        AppLog.info("Após o time-stretching, analiza se excedeu o limite de 1MB do soundpool e aplica o algoritmo de truncate via subvdivisão"
                                + ", numBytesAposTS: " + numBytesAposTS + " bytes (" + bytesPerKB + "Kb, " + bytesPerMB + " Mb)"
                                + ", timeStretchingParams.numSubdivTruncate: " + timeStretchingParams.numSubdivTruncate);
                    }

                    final int TAMANHO_MAX = 1024*1024; //1MB

                    if (numBytesAposTS > TAMANHO_MAX) { //se ultrapassou 1MB

                        // Keeps as many whole subdivisions as fit in 1 MB. Example: 3,000,000
                        // bytes with 8 subdivisions gives 375,000 bytes each, 2 of them fit, and
                        // 750,000 bytes (375,000 floats) remain. With 2 subdivisions each is
                        // 1,500,000 bytes, none fit, and the result is empty. A count of zero or
                        // less leaves the audio untouched.
                        if (timeStretchingParams.numSubdivTruncate > 0) { //APLICA ALGORITMO DE TRUNCATE
                            float numBytesEmCadaSubDiv = numBytesAposTS / (float)timeStretchingParams.numSubdivTruncate;

                            int numSubDivsEm1MB = (int)((float)TAMANHO_MAX / numBytesEmCadaSubDiv);

                            //total de bytes para truncar o audio no tamanho de 1MB
                            int numBytesAposTruncar = (int)numBytesEmCadaSubDiv * numSubDivsEm1MB;

                            if (AppLog.debug) {
                                AppLog.info("Opa, aplica o truncate removendo subdivs, numBytesEmCadaSubDiv: " + numBytesEmCadaSubDiv
                                        + ", numSubDivsEm1MB: " + numSubDivsEm1MB + ", numBytesAposTruncar: " + numBytesAposTruncar);
                            }

                            float[] novoPcmFloats = Arrays.copyOf(((float[]) result.first), numBytesAposTruncar / 2);

                            result = Pair.create(novoPcmFloats, (String)result.second);

                            int numBytesAposTrunc = ((float[])result.first).length * 2;

                            if (AppLog.debug) {
                                double bytesPerKB = ((float)numBytesAposTrunc/1024.0);
                                double bytesPerMB = bytesPerKB/1024.0;

                                AppLog.info("Após truncar o audio aplicando subdivisoes, numBytesAposTrunc: " + numBytesAposTrunc + " bytes ("
                                        + bytesPerKB + "Kb, " + bytesPerMB + " Mb)");
                            }
                        }
                    }

                    // The output is always mono at sampleRateFinal with bitDepth bits, and the
                    // header is rebuilt to the new data length.
                    arquivoAudioBytesFinal[1] = AudioUtils.floatsToBytes((float[])result.first,sampleRateFinal,bitDepth,1);

                    arquivoAudioBytesFinal[0] = AudioUtils.buildWavHeader(sampleRateFinal,(short)bitDepth,(short)1,arquivoAudioBytesFinal[1].length);

                    // When both stages run, the pitch-shift output below overwrites this value.
                    customOutput = (String) result.second;

                    if(AppLog.debug) AppLog.info("Tamanho após time-stratching: arquivoAudioBytesFinal[1].length: "
                            + (arquivoAudioBytesFinal[1].length)+" bytes"
                            + " ("+( ( (float)arquivoAudioBytesFinal[1].length / 1024.0 ) )+"Kb"
                            +", "+( ( ((float)arquivoAudioBytesFinal[1].length / 1024.0 )) / 1024.0 )+" Mb)");
                }

                if (pitchShiftParams!=null && pitchShiftParams.factor != 1.0) {
                    if(AppLog.debug) AppLog.info("Tem pitch-shift, pitchShiftParams.factor: " + pitchShiftParams.factor + ", audioIsPCM: " + audioIsPCM + ", sampleRateFinal: " + sampleRateFinal);

                    // Reached when neither resample nor time stretch produced a buffer. Loading
                    // here also makes arquivoAudioBytes non-null, which routes registration to the
                    // temp-file path.
                    if (arquivoAudioBytesFinal == null) {
                        arquivoAudioBytes = loadFileBytes(filePath, isAsset, offsetFile, assetResolver);
                        arquivoAudioBytesFinal = new byte[2][];
                        arquivoAudioBytesFinal[1] = arquivoAudioBytes;
                    }

                    if (!audioIsPCM) {
                        arquivoAudioBytesFinal = wrapPcm(arquivoAudioBytesFinal[1], sampleRateFinal, bitDepth,1);
                    }

                    Pair resultPitch = AudioUtils.applyPitchShift(null, arquivoAudioBytesFinal[1]
                            , pitchShiftParams, sampleRateFinal,bitDepth,1);

                    arquivoAudioBytesFinal[1] = AudioUtils.floatsToBytes((float[])resultPitch.first,sampleRateFinal,bitDepth,1);
                    arquivoAudioBytesFinal[0] = AudioUtils.buildWavHeader(sampleRateFinal,(short)bitDepth,(short)1,arquivoAudioBytesFinal[1].length);

                    customOutput = (String) resultPitch.second;

                }

                // Registration and the writes to both maps happen under the monitor that
                // onLoadComplete2 and the unload tasks also take.
                synchronized (SoundPlayer.this) {
                try {
                    int soundId = -1;

                    // The fast path is used only when nothing was read into memory and there is no
                    // time stretch. In that case SoundPool reads the original bytes straight from
                    // the descriptor, so no temp file is written.
                    if(filePath!=null && (timeStretchingParams==null || timeStretchingParams.factor == 1.0) && arquivoAudioBytes==null){
                        if(AppLog.debug) AppLog.info("EXECUTANDO CARREGAMENTO RÁPIDO DIRETO DO FILE DESCRIPTOR, offsetFile: " + offsetFile + ", filePath: " + filePath);

                        FileInputStream fis = null;
                        AssetFileDescriptor afd = null;

                        FileDescriptor descriptor = null;
                        long length = 0;
                        long offset = 0;

                        if(isAsset==true){
                            String assetPath = assetResolver.getAssetLookup().getAssetFilePath(filePath);
                            if(AppLog.debug) AppLog.info("assetPath: " + assetPath);

                            afd = assetResolver.getContext().getAssets().openFd(assetPath);
                            if(AppLog.debug) AppLog.info("afd.getLength(): " + afd.getLength() + ", afd.getDeclaredLength(): " + afd.getDeclaredLength()
                                    + "afd.getStartOffset(): " + afd.getStartOffset() + ", afd.getFileDescriptor(): " + afd.getFileDescriptor()
                                    + ", afd.getFileDescriptor().getClass().getName(): " + afd.getFileDescriptor().getClass().getName()
                            );

                            descriptor = afd.getFileDescriptor();

                            length = afd.getLength();
                            offset = afd.getStartOffset();
                        }
                        else {
                            fis = new FileInputStream(filePath);

                            descriptor = fis.getFD();

                            length = new File(filePath).length();
                            offset = 0;
                        }

                        // For assets, offset is the asset's position inside its container, and
                        // offsetFile is added on top. The length is reduced by the same
                        // offsetFile, so the range ends at the asset's end.
                        soundId = soundPool.load(descriptor, offset + offsetFile, length - offsetFile, 1);

                        //fecha a streams
                        if(afd!=null) afd.close();
                        if(fis!=null) fis.close();
                    }
                    else {
                        // This path expects arquivoAudioBytesFinal to be non-null. With a null
                        // filePath and no processing it is null, and the exception is swallowed by
                        // the catch below, so no listener is stored.
                        if(AppLog.debug) AppLog.info("EXECUTANDO CARREGAMENTO LENTO, CRIANDO FILE TEMP, PROVAVELMTNE TEVE TIMESTRETCHING OU RESSAMPLE DEVIDO NATIVE SAMPLE RATE != SAMPLE_RATE_SAMPLES: " + sampleRate);

                        File temp = File.createTempFile("soundplayergm", "MeuSufixo", context.getCacheDir());

                        if(AppLog.debug) AppLog.info("temp: " + temp.getAbsolutePath());

                        // marque para exclusão automática ao fim do processo:
                        temp.deleteOnExit();

                        // escreva o WAV em disco:
                        FileOutputStream fos = new FileOutputStream(temp);

                        // Slot 0 is null when a fallback left only raw data, and then the bytes
                        // are written without a new header.
                        if(arquivoAudioBytesFinal[0]!=null){
                            fos.write(arquivoAudioBytesFinal[0]);
                        }

                        fos.write(arquivoAudioBytesFinal[1]);
                        fos.close();

                        // The temp file is deleted as soon as load returns; deleteOnExit above
                        // only covers the case where this line is not reached.
                        soundId = soundPool.load(temp.getAbsolutePath(), 0);

                        //DELETA O TEMP ASSIM QUE FEITO O LOAD
                        temp.delete();  // limpeza imediata
                    }

                    if (AppLog.debug) {
                        AppLog.info("Já retornou do soundpool para a soundKey: " + soundKeyDebug);
                    }

                    // A repeated bank and key pair overwrites the earlier soundId here, so unload2
                    // can then reach only the newest one.
                    mapSamplesCarregados.put(makeKey(idSoundBankDebug,soundKeyDebug), soundId);

                    //o objeto será removido do map em onLoadComplete
                    mapSamplesCarregando.put(soundId, Pair.create(listener, customOutput));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                }

            }
        };

        // Asynchronous loads share the single executor with unload2 and unloadAll, so an unload
        // queued after a load runs after it.
        if(isAsync==true){
            executor.execute(execucao);
        }
        else {
            execucao.run();
        }
    }

    public void pause(int streamId) {
        soundPool.pause(streamId);
    }

    /**
     * Returns -1 at once for the -1 soundId that a failed load leaves, and returns 0 when
     * SoundPool cannot start the sound. Count and volume tracking change only for a nonzero stream
     * id.
     */
    public int play2(int soundId, float leftVolume, float rightVolume, int loop, int priority, float rate) {
        if (AppLog.debug) {
            Log.d(LogTags.TAG, "play() ANTES soundId: " + soundId + ", qntStreamAtivos: " + qntStreamAtivos);
        }

        if (soundId == -1) {
            return -1;
        }

        // Called before play so the count can drop below numStreams first, but only when a faded
        // stream is available to stop.
        stopOldestStream();

        int streamId = soundPool.play(soundId, leftVolume, rightVolume, loop, priority, rate);

        if (streamId != 0) {
            qntStreamAtivos = qntStreamAtivos + 1;

            volumesStreamsAtivos.put(streamId, new float[]{leftVolume, rightVolume});
        }

        if (AppLog.debug) {
            Log.d(LogTags.TAG, "play() APÓS streamId: " + streamId + ", qntStreamAtivos: " + qntStreamAtivos);
        }

        return streamId;
    }

    /**
     * Acts only when the count has reached numStreams and streamIds, which only stopComFade fills,
     * is non-empty. Example: with numStreams 4, a count of 4 and streamIds [12, 15], stream 12 is
     * stopped and the count becomes 3.
     */
    public void stopOldestStream() {
        if (qntStreamAtivos >= numStreams && !streamIds.isEmpty()) {
            int indexStreamRemover = 0;

            int streamRemover = (int)streamIds.remove(indexStreamRemover);

            soundPool.stop(streamRemover);

            //retira do num de streams ativos
            qntStreamAtivos = qntStreamAtivos - 1;

            volumesStreamsAtivos.remove(streamRemover); //removas do map de volumes dos streams ativos
        }
    }

    public void resume(int streamId) {
        soundPool.resume(streamId);
    }

    /**
     * Updates the cached pair in place, so a later stopComFade starts from the current levels;
     * untracked streams only get the SoundPool call.
     */
    public void setVolume(int streamId, float left, float right) {
        soundPool.setVolume(streamId, left, right);

        float[] volumes = (float[]) volumesStreamsAtivos.get(streamId);

        if (volumes != null) {
            volumes[0] = left;
            volumes[1] = right;
        }
    }

    /**
     * The count drops for any id other than 0 and -1, whether or not the id is in
     * volumesStreamsAtivos.
     */
    public void stop2(int streamId) {
        soundPool.stop(streamId);

        volumesStreamsAtivos.remove(streamId); //removas do map de volumes dos streams ativos

        if (streamId != 0 && streamId != -1) {
            qntStreamAtivos = qntStreamAtivos - 1;
        }

        if (AppLog.debug) {
            Log.d(LogTags.TAG, "stop() streamId: " + streamId + ", qntStreamAtivos: " + qntStreamAtivos);
        }
    }

    /**
     * Ids 0 and -1 are ignored. Once streamIds holds MAX_FADES entries, the stream stops at once
     * through stop2; otherwise it is added to streamIds and a FadeThread is started.
     */
    public void stopComFade(int streamId,int msFade) {
        if (streamId == -1 || streamId == 0) {
            return; //se for um streamId inválido não adiciona ma lista para fazer fade
        }

        if (streamIds.size() >= MAX_FADES) {
            if (AppLog.debug) {
                AppLog.info("NÚMERO DE FADES ATIVOS ATINGIDO (" + MAX_FADES + "), NÃO INSTANCIA UMA NOVA FADE THREAD, APENAS PARA DE VERZ");
            }

            stop2(streamId);

            return;
        }

        streamIds.add(streamId);

        float volEsquerda = -1;
        float volDireita = -1;

        float[] volumes = (float[]) volumesStreamsAtivos.get(streamId);

        if (volumes != null) {
            volEsquerda = volumes[0];
            volDireita = volumes[1];
        } else {
            // Untracked streams start their fade from 0.5 on both sides.
            volEsquerda = 0.5f;
            volDireita = 0.5f; //APENAS PARA TRATAR DE ERRO, VOLUMES NÃO DETECTADOS, USA VOLUME PADRÃO 0,5

            if (AppLog.debug) {
                AppLog.info("stopComFade: NÃO ENCONTROU VOLUME PARA O STREAM ATUAL streamId: " + streamId + ", ISSO É UM ERRO GRAVE! TALVEZ PROBLEMA COM THREAD");
            }
        }

        FadeThread fade = new FadeThread(this,streamId, volEsquerda, volDireita,msFade);

        fade.start();
    }

    public void stopTodosStreamsComFade(int msFade) {
        if (AppLog.debug) {
            AppLog.info("stopTodosStreamsExecutando() volumesStreamsAtivos.size(): " + volumesStreamsAtivos.size() + ", msFade: " + msFade);
        }

        // The concurrent map's key iterator tolerates stop2 removing keys during the loop, so
        // there is no ConcurrentModificationException.
        for (Object k : volumesStreamsAtivos.keySet()) {
            if (AppLog.debug) {
                AppLog.info(" - parando stream k: " + k);
            }

            //-2: para sem fade
            if(msFade == -2){
                stop2((int) k);
            }
            else {
                stopComFade((int) k, msFade);
            }
        }
    }

    /**
     * The soundId argument only clears a pending entry and appears in the log; the id actually
     * unloaded comes from mapSamplesCarregados via makeKey. Because the work is queued on the load
     * executor, earlier queued loads finish first.
     */
    public void unload2(int soundId, int soundKeyDebug, String idSoundBankDebug) { //chamar idealmetne ao liberar os recursos do banco de audio

        executor.execute(new Runnable() {
            @Override
            public void run() {
                String sampleKey = makeKey(idSoundBankDebug,soundKeyDebug);
                // Stays -2 when the key was never registered, and -2 is then what unload receives.
                int soundIdInstantaneo = -2;

                synchronized (SoundPlayer.this) {
                if(mapSamplesCarregados.containsKey(sampleKey)) {
                    soundIdInstantaneo = (int) mapSamplesCarregados.get(sampleKey);
                }

                //REMOVE DO MAP DE SAMPLES CARREGADOS E SAMPLES QUE ESTÃO CARREGANDO
                mapSamplesCarregados.remove( sampleKey );
                mapSamplesCarregando.remove( soundId );
                }

                if(AppLog.debug) AppLog.info(" run() começando soundPool.unload() soundId: " + soundId + ", soundIdInstantaneo: " + soundIdInstantaneo + ", soundKeyDebug: " + soundKeyDebug + ", idSoundBankDebug: " + idSoundBankDebug);

                final boolean res = soundPool.unload( soundIdInstantaneo );

                if(AppLog.debug) AppLog.info("  - res unload(): res: " + res);
            }
        });
    }

    public void unloadAll() {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                //GARANTE QUE DESCARREGA O SOUNDPOOL DE TODOS OS SOUNDS QUE ESTAVA CARREGANDO MOSMO QUE AINDA NÃO FOI CARREGADO POR COMPLETO
                synchronized (SoundPlayer.this) {
                // Unloads ids whose load callback has not arrived as well as finished ones, then
                // clears both maps while still holding the lock.
                Iterator iter = mapSamplesCarregando.keySet().iterator();

                while (iter.hasNext()) {
                    int soundId = (int)iter.next();
                    soundPool.unload( soundId );
                }

                for (Object soundId : mapSamplesCarregados.values()) {
                    soundPool.unload( (int) soundId );
                }
                mapSamplesCarregando.clear();
                mapSamplesCarregados.clear();
                }
            }
        });
    }

}
