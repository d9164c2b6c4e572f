/*
 * Bridges a Flutter method channel to native video and audio encoding. Calls arrive on a
 * background task queue, and each reply is posted to the main looper through handler. Video
 * encoding keeps one BitmapToVideoEncoder in bitmapEncoder: startEncoding creates it, and addFrame
 * turns raw ARGB_8888 pixel bytes into timestamped bitmaps and queues them. stopEncoding saves the
 * pending reply in stopCallback, stops the encoder and clears the field, and the file path is sent
 * when the encoder reports completion. Audio calls build SampleEvent objects and pass them to
 * AudioSampleMixer, replying with the encoded bytes; other calls mux audio into a video or report
 * storage sizes.
 */
package mediaencoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import app.audio.codec.AudioUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.AppLog;

public class MediaEncoderPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public MethodChannel methodChannel;
    public Context context;

    public String outputPath = "";

    public int frameCount = 0;

    public BitmapToVideoEncoder bitmapEncoder;

    /**
     * Reply held from stopEncoding until the encoder's completion callback answers it with the
     * file path.
     */
    public MethodChannel.Result stopCallback;

    /**
     * Main-looper handler created on attach. Every reply and the mixer's decode callback go
     * through it, so the audio mix itself runs on the main thread.
     */
    public Handler handler;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        BinaryMessenger msg = flutterPluginBinding.getBinaryMessenger();
        // The background task queue keeps encoding and mixing calls off the platform thread;
        // replies are posted back to the main thread, where Result methods are called.
        BinaryMessenger.TaskQueue taskQueue = msg.makeBackgroundTaskQueue();
        methodChannel = new MethodChannel(msg, "mediaencodergm", StandardMethodCodec.INSTANCE, taskQueue);
        methodChannel.setMethodCallHandler(this);
        this.context = flutterPluginBinding.getApplicationContext();

        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        methodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Every branch replies through the handler except stopEncoding, whose success comes later
        // from the encoder callback; a method name that matches no branch gets no reply.
        if (call.method.equals("startEncoding")) {
            // Unboxed into int, so a missing argument throws NullPointerException.
            int width = call.argument("width");
            int height = call.argument("height");
            int fps = call.argument("fps");
            int bitRate = call.argument("bitRate");
            outputPath = call.argument("outputPath");

            File file;
            file = new File(outputPath);
            AppLog.log("file: " + file);

            // Runs before the reply is posted, so the encoder exists once Dart sees success,
            // unless an active one was kept.
            startEncoding(width, height, fps, bitRate, file);

            postToMain(() -> {
                result.success(null);
            });


        } else if (call.method.equals("cancelEncoding")) {
            // Cancelling leaves bitmapEncoder set; addFrame then sees it aborted, and a later
            // startEncoding replaces it.
            if(bitmapEncoder != null) {
                bitmapEncoder.abortEncoding();
            } else {
                AppLog.log("ERRO, chamando cancelEncoding mas bitmapToVideoEncoder == null");
            }

            postToMain(() -> {
                result.success(true);
            });

        } else if (call.method.equals("addFrame")) {
            byte[] byteArray = call.argument("bytesImage");
            int width = call.argument("width");
            int height = call.argument("height");
            // Read through Number because the standard codec sends small values as Integer and
            // larger ones as Long.
            long timestampUs = ((Number) call.argument("tsUs")).longValue();


            // After an abort or a stop, or before a start, frames are dropped and the reply is false.
            if(this.bitmapEncoder == null || this.bitmapEncoder.isAborted()) {
                AppLog.log("encode foi abortado, não faz nada");
                postToMain(() -> {
                    result.success(false);
                });

            } else {
                encodeFrame(byteArray, width, height, timestampUs);
                // Read after encodeFrame, which aborts the encoder when building or queuing the
                // frame throws, so a failed frame replies false.
                boolean queued = !this.bitmapEncoder.isAborted();

                postToMain(() -> {
                    result.success(queued);
                });
            }



        } else if (call.method.equals("stopEncoding")) {
            stopEncoding(result);

        } else if (call.method.equals("gerarFaixaAudio")) {

            List<HashMap<String, String>> eventos = call.argument("eventos");
            long duracaoUs = ((Number) call.argument("duracaoUs")).longValue();
            // Each sample arrives as a two-item list, the bytes and a flag for FLAC versus WAV,
            // and is repacked as a Pair for the mixer.
            HashMap<String, List<Object>> mapSamplesFlacList = call.argument("mapSamplesFlac");
            HashMap<String , Pair<byte[], Boolean>> mapSamplesFlac = new HashMap<>();
            for (Map.Entry<String, List<Object>> mme : mapSamplesFlacList.entrySet()) {
                mapSamplesFlac.put(mme.getKey(), Pair.create((byte[])mme.getValue().get(0), (Boolean) mme.getValue().get(1)));
            }

            // Unboxed from Boolean, so both flags must be sent.
            boolean gerarSomentePCM = call.argument("gerarSomentePCM");
            boolean forcarSaidaMono = call.argument("forcarSaidaMono");

            try {
                // This catch sees only an IOException raised synchronously by mixAndEncodeAudio;
                // later results arrive through the mixer's listener.
                mixAndEncodeAudio(eventos, duracaoUs, gerarSomentePCM, forcarSaidaMono, mapSamplesFlac, result);
            } catch (IOException e) {
                e.printStackTrace();
                postToMain(() -> {
                    result.error("gerarFaixaAudio", e.getMessage(), null);
                });
            }

        } else if (call.method.equals("joinAudioEVideo")) {

            byte[] audioBytes = call.argument("audioBytes");
            String inputPathVideo = call.argument("inputPathVideo");
            String outputPath = call.argument("outputPath");

            // Muxing runs on this background thread before the reply is posted.
            joinAudioAndVideo(audioBytes, inputPathVideo, outputPath, result);

        } else if (call.method.equals("testeTarsosPitchShifting")) {

            // Only writes a log line; the reply follows.
            PitchShiftTester.runPitchShiftTest();

            postToMain(() -> {
                result.success(null);
            });

        } else if (call.method.equals("testeTarsosTimeStretching")) {

            // Replies at once; this branch runs no test.
            handler.post(() -> {
                result.success(null);
            });

        } else if (call.method.equals("getTotalInternalSpaceStorage")) {
            postToMain(() -> {
                result.success(StorageUtils.getTotalInternalSpace());
            });

        } else if (call.method.equals("getFreeInternalSpaceStorage")) {

            postToMain(() -> {
                result.success(StorageUtils.getFreeInternalSpace());
            });
        }
    }

    /**
     * Posts to the main looper, where MethodChannel.Result replies are delivered.
     */
    public void postToMain(Runnable action) {
        handler.post(action);
    }




    // ------------------------ codificar frame
    public void startEncoding(int width, int height, int fps, int bitRate, File file) {
        AppLog.log("startEncoding() width: " + width + ", height: " + height + ", fps: " + fps + ", bitRate: " + bitRate + ", file: " + file);

        // A live encoder is kept, and the new size, rate and file are ignored; a missing or
        // aborted encoder is replaced.
        if (bitmapEncoder != null && !bitmapEncoder.isAborted()) {
            AppLog.log("bitmapToVideoEncoder já inicializado! bitmapToVideoEncoder: " + bitmapEncoder);
        } else {

            bitmapEncoder = new BitmapToVideoEncoder(new BitmapToVideoEncoder.Callback(){
                @Override
                public void onEncodingComplete(File outputFile) {
                    AppLog.log("onEncodingComplete() outputFile: " + outputFile + ", resultStopEncoding: " + stopCallback);

                    // Without a pending stop reply, completion is only logged.
                    if (stopCallback != null) {
                        handler.post(()-> {
                            onEncodingComplete2(outputFile);
                        });
                    }
                }

                public final void onEncodingComplete2(File outputFile) {
                    // stopCallback is read when this runs on the main thread, not at the moment
                    // completion fired.
                    stopCallback.success(outputFile.getAbsolutePath());
                }

            });

            bitmapEncoder.startEncoding(width, height, fps, bitRate, file);

        }
    }

    /**
     * Any failure while building or queuing the frame aborts the whole encoding, not just this one
     * frame.
     */
    public void encodeFrame(byte[] byteArray, int width, int height, long timestampUs) {
        try {
            Bitmap bitmap = createBitmap(byteArray, width, height);
            TimedBitmap bitmapComTs = new TimedBitmap(bitmap, timestampUs);
            bitmapEncoder.queueFrame(bitmapComTs);
        } catch (Exception e) {
            e.printStackTrace();
            bitmapEncoder.abortEncoding();
        }
    }

    /**
     * ARGB_8888 uses four bytes per pixel, so byteArray must hold at least width × height × 4
     * bytes (1280 × 720 needs 3,686,400); the bytes are copied unchanged into the bitmap's pixel
     * memory.
     */
    public Bitmap createBitmap(byte[] byteArray, int width, int height) {
        Bitmap bmp;
        bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray);
        bmp.copyPixelsFromBuffer(byteBuffer);
        return bmp;
    }

    public void stopEncoding(MethodChannel.Result result) {
        AppLog.log("stopEncoding()");
        if(bitmapEncoder != null) {
            // Saved before stopping so the completion callback can reply to this call.
            stopCallback = result;
            bitmapEncoder.stopEncoding();
            // Cleared at once, so addFrame replies false and a new startEncoding builds a fresh
            // encoder even while the old one is still finishing.
            bitmapEncoder = null;
        } else {
            AppLog.log("bitmapToVideoEncoder é null, não foi inicializado, vc chamou startEnconding()?");
            postToMain(() -> {
                result.error("stopEncoding", "bitmapToVideoEncoder == null", null);
            });
        }
    }


    // -----------------------  aac encoder

    public void mixAndEncodeAudio(List<HashMap<String, String>> eventos,
                                  long duracaoUs,
                                  boolean gerarSomentePCM,
                                  boolean forcarSaidaMono,
                                  HashMap<String , Pair<byte[], Boolean>> mapSamplesFlac,
                                  MethodChannel.Result resultPlugin
    ) throws IOException {
        // gera o pcm;
        String pathSaida = context.getFilesDir().getAbsolutePath() + "/teste_acc_direto_do_muxer_" + System.currentTimeMillis() + ".m4a";

        // Event maps are parsed up front, so a malformed event throws here on the channel thread
        // before any decoding starts.
        List<AudioSampleMixer.SampleEvent> eventosConv = new ArrayList<>();

        for(HashMap<String, String>  evento : eventos){
            eventosConv.add(new AudioSampleMixer.SampleEvent(evento));
        }

        // A new mixer per call; the mixer class has no instance fields.
        AudioSampleMixer audioTrackMixerer = new AudioSampleMixer();
        // The AAC file goes to a path in the app's files directory named with the current time in
        // milliseconds; the listener below deletes it after reading it.
        audioTrackMixerer.mixAudioTrack(eventosConv, duracaoUs, mapSamplesFlac, gerarSomentePCM, pathSaida, forcarSaidaMono, handler, new AudioUtils.OnDoneListener() {


            @Override
            public void onComplete(byte[] aacBytes, String outputAACPath) {
                AppLog.log("onPosEncode() bytes.lenght: " + (aacBytes != null ? aacBytes.length : 0) + ", outputAACPath: " + outputAACPath);

                // Null bytes mean the result is on disk: the file is read into memory and deleted,
                // and if reading fails the reply carries null.
                if(aacBytes == null) {
                    try {
                        // carrega o arquivo temporario e joga para um array de bytes
                        aacBytes = AppLog.readFile(outputAACPath);
                        // delete o aquivo temporário
                        boolean sucessDel = new File(outputAACPath).delete();
                        AppLog.log("deltando arquivo temporario, sucessDel: " + sucessDel);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    AppLog.log("Após carregar o arquivo temporario e jogar para um array de bytes, aacBytes.lenght: " + (aacBytes != null ? aacBytes.length : "null") );
                }


                // Effectively final copy, so the lambda can capture it.
                byte[] finalAacBytes = aacBytes;
                handler.post(() -> {
                    resultPlugin.success(finalAacBytes);
                });

            }
        });



    }

    public void joinAudioAndVideo(byte[] audioBytes, String inputPathVideo, String outputPath, MethodChannel.Result result) {
        // audioBytes must not be null, since its length is read for the log.
        AppLog.log("joinAudioEVideo() audioBytes.lenght: " + audioBytes.length + ", inputPathVideo: " + inputPathVideo + ", outputPath: " + outputPath);

        // muxer áudio e vídeo
        AudioUtils.muxAudioIntoVideo(audioBytes, inputPathVideo, outputPath);

        handler.post(() -> {
            result.success(null);
        });
    }

}
