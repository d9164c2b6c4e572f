/*
 * Static Android audio helpers for several jobs: converting PCM between bytes and floats, building
 * WAV headers, decoding compressed audio to PCM in memory, encoding PCM to an MP4 file, time
 * stretching and pitch shifting mono audio, and muxing an audio track into a video. Most paths
 * turn bytes into floats with bytesToFloats, change the floats, and turn them back with
 * floatsToBytes. Stretch and shift turn floats back into bytes because their AudioPipeline reads a
 * byte stream, and a ByteCollector gathers what the pipeline produces. Stereo is mixed to mono
 * before those steps, and more than two channels makes them throw. encodeToFile returns before
 * encoding ends and reports through OnDoneListener.
 */
package app.audio.codec;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaDataSource;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pcm.PcmConverter;
import pcm.PcmFormat;
import pcm.PcmInputStream;
import pipeline.AudioPipeline;
import pipeline.TimeStretchProcessor;
import pitch.PitchShiftProcessor;
import resample.WsolaStretcher;
import util.AppLog;

/**
 * Declared abstract so it is never instantiated directly; every member is static, and the nested
 * interface is implicitly static.
 */
public abstract class AudioUtils {

	/**
	 * MIME type string that MediaCodec and MediaFormat use for AAC audio.
	 */
	public static String AAC_MIME_TYPE = "audio/mp4a-latm";

	/**
	 * Logs the output sample rate, frames per buffer and the low-latency and pro audio features
	 * for diagnostics. The rate comes from getNativeSampleRate, so a missing property is logged as
	 * 0.
	 */
	public static void dumpAudioHardware(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Concatenating with an empty string turns the int into text for the log line.
		String nativeSampleRate = "" + getNativeSampleRate(context);

		AppLog.log("dumpAudioHardware() nativeSampleRate: " + nativeSampleRate +
				", nativeSampleBufSize: " + am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER) +
				", hasLowLatencyFeature: " + context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY) +
				", hasProFeature: " + context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO));
	}

	/**
	 * Returns a two-element array {firstInstallTime, lastUpdateTime} in the millisecond values
	 * that PackageInfo reports. It returns {-1, -1} when the package lookup fails.
	 */
	public static long[] getInstallTimes(Context appContext) {
		// Verifica as datas que a APK foi instalada
		try {
			// Package info is fetched once for each field, and both calls pass flags 0.
			long firstInstallTime = appContext.getPackageManager().getPackageInfo(
					appContext.getPackageName(), 0).firstInstallTime;
			long lastUpdateTime = appContext.getPackageManager().getPackageInfo(
					appContext.getPackageName(), 0).lastUpdateTime;

			return new long[] {firstInstallTime, lastUpdateTime};
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return new long[] {-1, -1};
		}
	}


	/**
	 * Parses the device output sample rate property. It returns 0 when the property is missing or
	 * not numeric instead of assuming a common rate, so callers must treat 0 as unknown.
	 */
	public static int getNativeSampleRate(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		String sampleRateString = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
		int nativeSampleRate;
		try {
			// Integer.parseInt throws NumberFormatException for a null property as well, and the
			// broad catch below turns both cases into 0.
			nativeSampleRate = Integer.parseInt(sampleRateString);
		} catch (Exception e) {
			e.printStackTrace();
			nativeSampleRate = 0;
		}

		if (nativeSampleRate == 0) {
			AppLog.log("Native sample rate não encontrado! Agora retorno 0 pois devido ao problema que tive com ressample e timestretching, prefico apenas ignorar o sample rate e possivelmente ficar sem FAST_PATH do que ter uma distorção no audio por assumir ser 44100 e na verdade não ser!");
		}

		return nativeSampleRate;
	}

	/**
	 * Dumps all supported types that the codecInfo has support to
	 * @param cInfo
	 */
	public static void dumpCodecInfo(MediaCodecInfo cInfo, String msg) {
		String CMN_TAG = "dumpCodecInfo()";

		AppLog.log("msg: " + msg);
		AppLog.log(CMN_TAG + " cInfo: " + cInfo);

		AppLog.log(" -- getName(): " + cInfo.getName());
		AppLog.log(" -- isEncoder(): " + cInfo.isEncoder());

		// 1) Extraindo as infos de cada tipo de midia que este encoder suporta
		AppLog.log(" -- getSupportedTypes(): " + Arrays.toString(cInfo.getSupportedTypes()));
		// For each supported MIME type, logs its capabilities, every profile and level pair, and
		// the default format.
		String[] typesSupported = cInfo.getSupportedTypes();
		for (String type : typesSupported) {
			AppLog.log("   ---> type: " + type + ", getCapabilitiesForType: " + cInfo.getCapabilitiesForType(type));
			MediaCodecInfo.CodecCapabilities cap = cInfo.getCapabilitiesForType(type);

			// 2) Extraindo as propriedades de cada tipo, detalhando o PROFILE e LEVEL para instanciar esse format
			for (MediaCodecInfo.CodecProfileLevel profileLevel : cap.profileLevels) {
				AppLog.log("     profileLevel.profile: " + profileLevel.profile + ", profileLevel.level: " + profileLevel.level);
			}

			MediaFormat format = cap.getDefaultFormat();
			AppLog.log("    cap.getDefaultFormat(): " + format);
		}

		// These getters only exist from API 29 (Q) onward, so they are logged only on those
		// versions.
		if (AppLog.isSdkAtLeast(Build.VERSION_CODES.Q)) {
			AppLog.log(" -- getCanonicalName(): " + cInfo.getCanonicalName());
			AppLog.log(" -- isAlias(): " + cInfo.isAlias());
			AppLog.log(" -- isHardwareAccelerated(): " + cInfo.isHardwareAccelerated());
			AppLog.log(" -- isSoftwareOnly(): " + cInfo.isSoftwareOnly());
			AppLog.log(" -- isVendor(): " + cInfo.isVendor());
		}

		AppLog.log("FIM dumpCodecInfo() cInfo: " + cInfo);
	}


	/**
	 * Resamples by stretching the whole float array by target rate / input rate. For example,
	 * 24000 to 48000 Hz gives factor 2.0, so 1000 input floats fill a 2000-float output. A new
	 * WsolaStretcher is built for each call, so no state carries over between calls.
	 */
	public static float[] resample(float[] pcmFloatsInput, int sampleRateInput, int bitDepthInput, int channelsInput, int sampleRateDesejada) {
		// Fazendo ressample para a sampleRateDesejada
		float factor = (float) sampleRateDesejada / (float) sampleRateInput;

		// The output length is the input length times the factor, truncated toward zero.
		float[] pcmFloatsResampled = new float[(int)((float) pcmFloatsInput.length * factor)];
		new WsolaStretcher(true, 0.1, 4.0)
				.process(factor, pcmFloatsInput, 0, pcmFloatsInput.length, false, pcmFloatsResampled, 0, pcmFloatsResampled.length);
		return pcmFloatsResampled;
	}

	/**
	 * TimeStretching (WSOLA). Só funciona em mono.
	 * @param tempoFactor
	 * @param sequenceMs
	 * @param seekWindowMs
	 * @param overlapMs
	 * @param pcmFloatsInput
	 * @param sampleRateInput
	 * @param bitDepthInput
	 * @param channelsInput
	 * @return
	 */
	public static float[] timeStretch(double tempoFactor, int sequenceMs, int seekWindowMs, int overlapMs, float[] pcmFloatsInput, int sampleRateInput, int bitDepthInput, int channelsInput) {
		// Runs floats to bytes, then a pipeline of TimeStretchProcessor followed by ByteCollector,
		// then bytes back to floats. The processor is added before the collector, so the collector
		// receives stretched bytes. The pipeline takes its buffer size and overlap from the
		// processor, and the processor is linked back to the pipeline with setPipeline before it
		// is added and run.
		AppLog.log("timeStretching() tempoFactor: " + tempoFactor + ", sequenceMs: " + sequenceMs + ", seekWindowMs: " + seekWindowMs + ", overlapMs: " + overlapMs +
				", sampleRate: " + sampleRateInput + ", bitDepth: " + bitDepthInput + ", channels: " + channelsInput + ", pcmFloats" + AppLog.firstFloats(pcmFloatsInput));

		// Time-Stretching só funciona em MONO. Verifica se realmente é mono antes
		if (channelsInput > 1) {
			// Only mono is accepted; timeStretchFloats mixes stereo down to mono before calling
			// this.
			throw new RuntimeException("numero de canais deve ser MONO, pois o WSOLA Time-stretcher só funciona em mono");
		}

		// 1) Converte floats para bytes
		PcmFormat format = new PcmFormat(sampleRateInput, bitDepthInput, channelsInput, true, false);
		// The same rate, depth and channel values describe both the bytes fed to the pipeline and
		// the bytes read back at the end.
		byte[] pcmBytesOutputOriginal = AudioUtils.floatsToBytes(pcmFloatsInput, sampleRateInput, bitDepthInput, channelsInput);

		// 2) Time stretching
		ByteCollector collector = new ByteCollector();
		TimeStretchProcessor timeStretchProcessor = new TimeStretchProcessor(new TimeStretchProcessor.TimeStretchSettings(tempoFactor, sampleRateInput, sequenceMs, seekWindowMs, overlapMs));
		AudioPipeline pipelineTS = new AudioPipeline(new PcmInputStream(new ByteArrayInputStream(pcmBytesOutputOriginal), format), timeStretchProcessor.getInputBufferSize(), timeStretchProcessor.getOverlap());
		timeStretchProcessor.setPipeline(pipelineTS);
		pipelineTS.addProcessor(timeStretchProcessor);
		pipelineTS.addProcessor(collector);
		// Executa o pipeline de Tempo (1:1)
		try {
			// Any pipeline failure is printed and rethrown as an unchecked exception whose message
			// does not carry the cause.
			pipelineTS.run();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Exception ao executar timestretching");
		}

		// pcmBytesOutputTimeStreched para floats
		return AudioUtils.bytesToFloats(collector.getBytes(), sampleRateInput, bitDepthInput, channelsInput);
	}

	/**
	 * Builds a WAV header.
	 * @param sampleRate   sample rate in Hz
	 * @param bitDepth     bits per sample
	 * @param channels     number of channels
	 * @param dataSize     number of raw PCM bytes
	 * @return 44-byte WAV header
	 */

	public static byte[] buildWavHeader(int sampleRate, short bitDepth, short channels, int dataSize) {
		// Builds the 44-byte header in order: RIFF, WAVE, the fmt chunk and the data chunk. For
		// 44100 Hz, 16 bit and 2 channels: byteRate = 44100*16*2/8 = 176400, blockAlign = 4. With
		// dataSize 1000, chunkSize is 1036.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// Compute some values
		int byteRate = sampleRate * bitDepth * channels / 8;
		short blockAlign = (short) (bitDepth * channels / 8);
		int chunkSize = 36 + dataSize; // header minus first 8 bytes + data

		// Writes to a ByteArrayOutputStream do not throw IOException. Closing it has no effect, so
		// toByteArray after the finally block still returns the full header.
		try {
			// "RIFF"
			writeAscii(baos, "RIFF");
			writeIntLE(baos, chunkSize);

			// "WAVE"
			writeAscii(baos, "WAVE");

			// "fmt " subchunk
			writeAscii(baos, "fmt ");
			// 16 is the byte size of the PCM fmt body: format 2 + channels 2 + rate 4 + byteRate 4
			// + blockAlign 2 + bits 2.
			writeIntLE(baos, 16); // subchunk1 size
			writeShortLE(baos, (short) 1); // PCM format
			writeShortLE(baos, channels);
			writeIntLE(baos, sampleRate);
			writeIntLE(baos, byteRate);
			writeShortLE(baos, blockAlign);
			writeShortLE(baos, bitDepth);

			// "data" subchunk
			writeAscii(baos, "data");
			writeIntLE(baos, dataSize);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				baos.flush();
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return baos.toByteArray();
	}

	// ---- Helpers for writing into OutputStream ----
	public static void writeAscii(ByteArrayOutputStream os, String s) {
		// Each char is written as its low 8 bits, so only ASCII characters keep their value; the
		// chunk tags here are all ASCII.
		for (int i = 0; i < s.length(); i++) {
			os.write(s.charAt(i));
		}
	}
	/**
	 * Writes the least significant byte first. OutputStream.write keeps only the low 8 bits, so
	 * each shift selects one byte; for example, 44100 (0xAC44) becomes 44 AC 00 00.
	 */
	public static void writeIntLE(ByteArrayOutputStream os, int v) {
		os.write(v);
		os.write(v >> 8);
		os.write(v >> 16);
		os.write(v >> 24);
	}
	/**
	 * Same little-endian order for a short. Sign extension from v >> 8 does not matter, because
	 * only the low 8 bits are written.
	 */
	public static void writeShortLE(ByteArrayOutputStream os, short v) {
		os.write(v);
		os.write(v >> 8);
	}

	/**
	 * Returns {header or null, resampled PCM}. In WAV mode the first 44 bytes are dropped as the
	 * header, so audioBytes must hold at least 44 bytes or the array allocation fails. Otherwise
	 * the bytes are decoded with MediaCodec. The PCM is then resampled to sampleRateOut, and the
	 * header, if requested, is built for sampleRateOut and the resampled byte length.
	 */
	public static byte[][] buildWavParts(boolean usarWavHeader, byte[] audioBytes, int sampleRate, int bitDepth, int numChannelsIn, int sampleRateOut, boolean gerarWavHeader) {
		byte[] wavData2;

		// if wav, no decoding at all.
		if (usarWavHeader) {
			wavData2 = new byte[audioBytes.length - 44];
			System.arraycopy(audioBytes, 44, wavData2, 0, wavData2.length);
		} else {
			// decode
			wavData2 = AudioUtils.decodeToMemory(new ByteArrayDataSource(audioBytes));
		}

		// similar to decoding step.
		float[] pcmFloatsInput = AudioUtils.bytesToFloats(wavData2, sampleRate, bitDepth, numChannelsIn);
		float[] pcmFloatsInputResampled = AudioUtils.resample(pcmFloatsInput, sampleRate, bitDepth, numChannelsIn, sampleRateOut);
		// The byte count here is the resampled float count times bytes per sample, which is the
		// dataSize written into the header.
		byte[] resampledPcm = AudioUtils.floatsToBytes(pcmFloatsInputResampled, sampleRate, bitDepth, numChannelsIn);
		return new byte[][] { gerarWavHeader ? buildWavHeader(sampleRateOut, (short)bitDepth, (short)numChannelsIn, resampledPcm.length) : null, resampledPcm};
	}

	/**
	 * Decodes an audio source to PCM, all in memory.
	 * @param source  the data source
	 * @return the decoded PCM samples
	 */

	public static byte[] decodeToMemory(MediaDataSource source) {
		// Decodes only track 0. Each loop pass offers one extractor sample to the decoder and
		// takes at most one output buffer, each wait lasting up to 5 ms. The loop ends at output
		// end-of-stream or after 50 passes in a row with no non-empty output, so a stalled decoder
		// gives up after about 50 × 10 ms = 0.5 s and returns whatever was decoded by then.
		List<byte[]> pcmChunkList  = new ArrayList<>();
		MediaExtractor extractor = new MediaExtractor();
		MediaCodec codec = null;

		try {
			// Setup extractor, codecs, and formats
			extractor.setDataSource(source);
			// Only the first track is decoded, whatever else the container holds.
			int trackIndex = 0;
			MediaFormat decodeFormatInput = extractor.getTrackFormat(trackIndex);
			String mime = decodeFormatInput.getString(MediaFormat.KEY_MIME);

			codec = MediaCodec.createDecoderByType(mime);
			// A null surface, null crypto and flags 0 configure the codec to decode into
			// ByteBuffers.
			codec.configure(decodeFormatInput, null, null, 0);

			codec.start();
			// The track must be selected before readSampleData, or the extractor returns no
			// samples.
			extractor.selectTrack(trackIndex);

			// Process the extracted audio stream
			boolean sawInputEOS = false;
			boolean sawOutputEOS = false;
			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			long timeoutUS = 5000;
			int maxTentativas = 50;
			int numTentativas = 0;
			while (!sawOutputEOS && numTentativas < maxTentativas) {
				numTentativas++;

				// Queue input for the codec
				if (!sawInputEOS) {
					int inputBufferId = codec.dequeueInputBuffer(timeoutUS);
					if (inputBufferId >= 0) {
						ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferId);
						int sampleSize = extractor.readSampleData(inputBuffer, 0);
						long presentationTimeUS = 0;

						// readSampleData returns a negative size at the end; an empty buffer
						// carrying the end-of-stream flag is then queued so the decoder can drain.
						if (sampleSize < 0) {
							sawInputEOS = true;
							sampleSize = 0;
						} else {
							presentationTimeUS = extractor.getSampleTime();
						}

						codec.queueInputBuffer(inputBufferId, 0, sampleSize, presentationTimeUS,
								sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);

						// The extractor is advanced only while samples remain.
						if (!sawInputEOS) {
							extractor.advance();
						}
					}
				}

				// Dequeue and store output
				int outputBufferId = codec.dequeueOutputBuffer(bufferInfo, timeoutUS);
				// Negative ids, such as try-again or format-changed, are skipped, and the pass
				// still counts toward the limit.
				if (outputBufferId >= 0) {
					// The counter resets only when PCM bytes actually arrive; empty buffers, such
					// as a bare end-of-stream buffer, still count as idle passes.
					if (bufferInfo.size > 0) {
						numTentativas = 0; // volta a zero
					}
					ByteBuffer outputBuffer = codec.getOutputBuffer(outputBufferId);
					byte[] chunk = new byte[bufferInfo.size];
					// Copies bufferInfo.size bytes before the buffer is released, because after
					// release the codec reuses that memory.
					outputBuffer.get(chunk);
					pcmChunkList.add(chunk);
					codec.releaseOutputBuffer(outputBufferId, false);
					if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						sawOutputEOS = true;
					}
				}
			}

			// Setting codec to null after release keeps the finally block from releasing it again.
			// On the exception path codec is still set, so finally releases it.
			codec.stop();
			codec.release();
			codec = null;
		} catch (Exception e) {
			// On any exception, an empty array is returned instead of the chunks decoded so far.
			pcmChunkList.clear();
			AppLog.log("erro em decodeToMemory() retorna [], e: " + e.getMessage());
		} finally {
			// The extractor is released on every path, including after an exception.
			extractor.release();
			if (codec != null) {
				codec.release();
			}
		}

		return concatBytes(pcmChunkList);
	}

	/**
	 * Like decodeToMemory, but a decode that gives no PCM throws instead of returning [].
	 */
	public static byte[] decodeToMemory2(ByteArrayDataSource source) throws IOException {
		// decodeToMemory returns an empty array both on failure and when nothing decodes; this
		// wrapper turns both cases into an IOException.
		byte[] pcm = decodeToMemory(source);
		if (pcm.length == 0) throw new IOException("decodeToMemory2(): nenhum PCM decodificado");
		return pcm;
	}

	/**
	 * Works in two passes: the first sums the chunk sizes into an int, and the second copies the
	 * chunks in list order. An empty list gives a zero-length array.
	 */
	public static byte[] concatBytes(List<byte[]> byteChunkList) {
		// Calculate total size and copies over to one byte[]
		int totalBytesDecoded = 0;
		for (byte[] chunk : byteChunkList) {
			totalBytesDecoded += chunk.length;
		}

		byte[] byteArrayDecoded = new byte[totalBytesDecoded];
		int offset = 0;
		for (byte[] chunk : byteChunkList) {
			System.arraycopy(chunk, 0, byteArrayDecoded, offset, chunk.length);
			offset += chunk.length;
		}

		return byteArrayDecoded;
	}

	/**
	 * Encodes the PCM bytes into a file; the listener is notified when the encoding finishes.
	 * @param mediaFormat
	 * @param pcmBytesInput
	 * @param pathOut
	 * @param onDoneListener (can be null)
	 * @throws IOException
	 */
	public static void encodeToFile(byte[] pcmData, byte[] pcmBytesInput, MediaFormat mediaFormat, final String pathOut, OnDoneListener onDoneListener) throws IOException {
		// Encodes asynchronously and returns right after start(). The callback reads PCM from an
		// in-memory stream and queues it with timestamps that assume 2 bytes per sample. Encoded
		// output goes to the muxer once onOutputFormatChanged has added the track and started it.
		// Success and error both call onDoneListener with null data and pathOut, but the error
		// path deletes the file first, so callers can tell the outcomes apart by whether the file
		// exists.
		ByteArrayInputStream inputStream = new ByteArrayInputStream(pcmBytesInput);
		String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
		int sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		int numChannels = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);


		final MediaCodec enc = MediaCodec.createEncoderByType(mime);
		final MediaMuxer muxer = new MediaMuxer(pathOut, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

		// Reads in chunks of up to sampleRate bytes (44100 bytes at 44100 Hz), limited further by
		// each input buffer's limit.
		byte[] inBuf = new byte[sampleRate];

		enc.setCallback(new MediaCodec.Callback()
		{
			// This state lives in the callback object and is shared across its calls: trackIndex
			// is set on the format change, and the timestamp grows with the total bytes queued.
			int trackIndex = 0;
			boolean isReadingInputBuffer = true;
			double presentationTimeUs = 0;
			int bytesInput = 0;

			@Override
			public void onInputBufferAvailable(MediaCodec codec, int bufferIndex)
			{
				if (bufferIndex == -1) {
					AppLog.log("bufferIndex é == -1, porvavelmente acabou");
					return;
				}

				ByteBuffer buffer = codec.getInputBuffer(bufferIndex);

				// clear() resets position and limit so the whole buffer capacity can be written.
				buffer.clear();

				// ByteArrayInputStream.read returns -1 only once every byte has been consumed.
				int sampleSize = inputStream.read(inBuf, 0, Math.min(inBuf.length, buffer.limit()));

				if (sampleSize != -1) {
					bytesInput += sampleSize;

					buffer.put(inBuf, 0, sampleSize);
					// The timestamp queued here is the time of this chunk's first byte, computed
					// after the previous chunk.
					codec.queueInputBuffer(bufferIndex, 0, sampleSize, (long) presentationTimeUs, 0);

					// Frames = bytes / (channels × 2), assuming 16-bit samples, and time = frames
					// / rate. For example, 176400 bytes of stereo at 44100 Hz is 44100 frames,
					// which gives 1,000,000 µs.
					presentationTimeUs = bytesInput / (numChannels * 2.0) * 1000000 / sampleRate;
				} else {
					AppLog.log("bytes read == -1, acabou a leitura de PCM, presentationTimeUs: " + new BigDecimal(presentationTimeUs).toPlainString());
					isReadingInputBuffer = false; // we don't have the access to getInputBufferId() to check end of stream, we need have this flag to know when input buffer reaches end of stream
					// The end-of-stream flag goes in an empty buffer stamped with the time just
					// past the last queued byte.
					codec.queueInputBuffer(bufferIndex, 0, 0, (long) presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
				}
			}
			@Override
			public void onOutputBufferAvailable(MediaCodec codec, int bufferIndex, MediaCodec.BufferInfo info)
			{
				if (bufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER  ||
						bufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED ||
						bufferIndex < 0) {
					//ignore
					return;
				}

				ByteBuffer buffer = codec.getOutputBuffer(bufferIndex);
				// Limiting the buffer to offset..offset+size makes the muxer read only the valid
				// encoded bytes.
				buffer.position(info.offset);
				buffer.limit(info.offset + info.size);

				// A non-empty codec-config buffer is released without being written, because the
				// muxer gets that data through the format passed to addTrack. A zero-size config
				// buffer still goes to writeSampleData.
				if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 && info.size != 0) {
					codec.releaseOutputBuffer(bufferIndex, false);
				}
				else {
					// adds the buffer to the muxer
					muxer.writeSampleData(trackIndex, buffer, info);
					codec.releaseOutputBuffer(bufferIndex, false);
				}

				// The flags are compared for equality, so shutdown runs only when END_OF_STREAM is
				// the only flag on the buffer.
				if (info.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
					try {
						// The codec is stopped and released first, then muxer.stop() finalizes the
						// MP4, so the file is complete before the listener is notified.
						codec.flush();
						codec.stop();
						codec.release();
						muxer.stop();
						muxer.release();
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// avisa que terminou
					if (onDoneListener != null) {
						// processedData is always null; the result is the file at pathOut.
						onDoneListener.onComplete(null, pathOut);
					}
				}
			}

			@Override
			public void onError(MediaCodec codec, MediaCodec.CodecException e)
			{
				AppLog.log("onError()");
				e.printStackTrace();
				// The muxer may already have been started with no samples written, which is why
				// releaseMuxer is used here instead of stop().
				codec.release();
				releaseMuxer(muxer);
				try {
					inputStream.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
				// O arquivo incompleto é apagado, então quem lê pathOut recebe erro em vez de áudio cortado
				new File(pathOut).delete();
				// The listener gets the same arguments as on success, so a missing file is the
				// only sign of failure.
				if (onDoneListener != null) {
					onDoneListener.onComplete(null, pathOut);
				}
			}

			@Override
			public void onOutputFormatChanged(MediaCodec codec, MediaFormat format)
			{
				AppLog.log("onOutputFormatChanged() format: " + format);
				// The track must be added and the muxer started before the first writeSampleData,
				// and the format change arrives before any encoded output.
				trackIndex = muxer.addTrack(format);
				muxer.start();
			}
		}, null);

		// Async mode needs setCallback before configure. start() then begins the input callbacks,
		// and this method returns without waiting.
		enc.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

		enc.start();
	}

	/**
	 * Pitch shifting
	 * @param audioBytes
	 * @param pcmBytesInput
	 * @param params
	 * @param sampleRate
	 * @param bitDepth
	 * @param numChannels
	 * @return
	 */
	public static Pair applyPitchShift(byte[] audioBytes, byte[] pcmBytesInput, PitchShiftParams params, int sampleRate, int bitDepth, int numChannels) {
		// Converts PCM bytes to floats and delegates to pitchShiftFloats; the Pair holds the
		// shifted floats and a status string.
		final String CMN_TAG = "aplicarPitchShift()";
		AppLog.log(CMN_TAG + " pcmBytes.lenght: " + pcmBytesInput.length + ", pcmBytes firsts: " + AppLog.firstBytes(pcmBytesInput));

		float[] pcmFloatsInput = AudioUtils.bytesToFloats(pcmBytesInput, sampleRate, bitDepth, numChannels);

		return pitchShiftFloats(pcmFloatsInput, params, sampleRate, bitDepth, numChannels);
	}

	/**
	 * @param pcmFloatsInput
	 * @param params
	 * @param sampleRate
	 * @param bitDepth
	 * @param numChannels
	 * @return [] fb - result. string -> status
	 */
	public static Pair pitchShiftFloats(float[] pcmFloatsInput, PitchShiftParams params, int sampleRate, int bitDepth, int numChannels) {
// 1) Preparando pcmFloats (soma canal esquerdo e direito se necessário)
		if (numChannels == 2) {
			AppLog.log("Opa , enviou um audio stereo, devo trnsformar em mono antes de fazer o pitch-shift");
			// numChannels is set to 1 so pitchShift's mono check passes. Input with more than two
			// channels is passed on unchanged, and pitchShift throws for it.
			pcmFloatsInput = AudioUtils.stereoToMono(pcmFloatsInput);
			numChannels = 1;
		}

// 2) Executando pitch-shifting e retornando result
		return Pair.create(pitchShift(params.factor, pcmFloatsInput, sampleRate, bitDepth, numChannels), "OK");
	}


	/**
	 * Converts PCM bytes to floats and delegates to timeStretchFloats, which returns the Pair of
	 * stretched floats and status.
	 */
	public static Pair applyTimeStretch(byte[] audioBytes, byte[] pcmBytesInput, TimeStretchParams params, int sampleRate, int bitDepth, int numChannels) {
		float[] pcmFloatsInput = AudioUtils.bytesToFloats(pcmBytesInput, sampleRate, bitDepth, numChannels);

		return timeStretchFloats(pcmFloatsInput, params, sampleRate, bitDepth, numChannels);
	}

	/**
	 * @param pcmFloatsInput
	 * @param params
	 * @param sampleRate
	 * @param bitDepth
	 * @param numChannels
	 * @return [] fb - result. string -> status / error logs
	 */
	public static Pair timeStretchFloats(float[] pcmFloatsInput, TimeStretchParams params, int sampleRate, int bitDepth, int numChannels) {
		// After stretching, forces the output length to round(inputLength / tempo): extra samples
		// are cut off, and a shortfall is filled by mirroring the tail. For example, 48000 floats
		// at tempo 1.5 must become 32000. Exceptions are not thrown; they return an empty array
		// with an error status.
		final String CMN_TAG = "aplicarTimeStretching()";

		AppLog.log(CMN_TAG + " tempoTimeStretching: " + params + ", pcmFloats.lenght: " + pcmFloatsInput.length);
		// The log shows whether the length ends in 9, the same test that the optional one-sample
		// fix below uses.
		AppLog.log("pcmFloats Original: (pcmFloatsTS.length % 10 == 9): " + (pcmFloatsInput.length % 10 == 9) + ", " + describePcmFloats(pcmFloatsInput, sampleRate, bitDepth, numChannels));

// 1) Preparando pcmFloats (soma canal esquerdo e direito se necessário)
		if (numChannels == 2) {
			AppLog.log("Opa , enviou um audio stereo, devo trnsformar em mono antes de fazer o time-stretching");
			// Mixing to mono halves the float count, and the expected length below is computed
			// from this mono length.
			pcmFloatsInput = AudioUtils.stereoToMono(pcmFloatsInput);
			numChannels = 1;
		}

// 2) Se habilitado e o tamanho termina em 9 (1 abaixo do multiplo de 10), repete o ultimo sample
		if (params.fixMissingSample && pcmFloatsInput.length % 10 == 9) {
			AppLog.log("OPA! FALTOU 1 SAMPLE NO LOOP! REPETE O ULTIMO (isso é esperado nos meus novos flacs 48khz mono (os AAC eu fiz direto dos flacs, por isso o erro se repete))");
			// A length ending in 9, such as 479999, grows to 480000, and the new last sample
			// repeats the original last one.
			float[] tmp = new float[pcmFloatsInput.length + 1];
			System.arraycopy(pcmFloatsInput, 0, tmp, 0, pcmFloatsInput.length);
			tmp[tmp.length - 1] = tmp[tmp.length - 2];
			AppLog.log("pcmFloats (Após correção 1 sample): " + describePcmFloats(tmp, sampleRate, bitDepth, numChannels));
			pcmFloatsInput = tmp;
		}

// 3) Executando o time-stretching
		try {
			float[] pcmFloatsOutputTimeStreched = timeStretch(params.tempo, params.sequenceMs, params.seekWindowMs, params.overlapMs, pcmFloatsInput, sampleRate, bitDepth, numChannels);

			// The expected float count rounds the input length divided by tempo; for example,
			// 48000 at tempo 2.0 gives 24000.
			int numFloatsCorreto = (int) Math.round(pcmFloatsInput.length * (1.0 / params.tempo));
			// The byte count assumes 2 bytes per float, as describePcmBytes does, and is used only
			// in the status text.
			int correctSize = numFloatsCorreto * 2;
			long duracaoUs = durationUs(sampleRate, bitDepth, numChannels, correctSize);
			String status = "Original: " + describePcmBytes(pcmFloatsInput, sampleRate, bitDepth, numChannels);
			status += "____Time-streched (" + params.tempo + "x): " + describePcmBytes(pcmFloatsOutputTimeStreched, sampleRate, bitDepth, numChannels);
			status += "____Correto seria (" + params.tempo + "x): " + correctSize + " bytes, " + numFloatsCorreto + " floats, duracaoUs: " + duracaoUs + " (" + (duracaoUs / 1000) + " ms)";

			// The status text joins its sections with "____", which is replaced with newlines when
			// logged.
			if (pcmFloatsOutputTimeStreched.length != numFloatsCorreto) {
				AppLog.log("Houve discrepância entre o numero de bytes gerados pelo TS e o correto, status:\n" + status.replaceAll("____", "\n"));
				int numFloatsDiff = pcmFloatsOutputTimeStreched.length - numFloatsCorreto;
				AppLog.log("pcmFloatsTS.length: " + pcmFloatsOutputTimeStreched.length + ", numFloatsCorreto: " + numFloatsCorreto + ", numFloatsDiff: " + numFloatsDiff);

				float[] pcmFloatsCorrigido = new float[numFloatsCorreto];

				// Se foi gerado samples a mais, então trunca
				if (numFloatsDiff > 0) {
					AppLog.log("Gerou samples a mais, trunca para ficar com o tamanho desejado");
					System.arraycopy(pcmFloatsOutputTimeStreched, 0, pcmFloatsCorrigido, 0, pcmFloatsCorrigido.length);
				} else {
					AppLog.log("Gerou samples a menos, adiciona samples sinteticos para chegar na duração exata");
					// Faltou samples, copia os originais, e completando no final com os ultimos samples reversos
					System.arraycopy(pcmFloatsOutputTimeStreched, 0, pcmFloatsCorrigido, 0, pcmFloatsOutputTimeStreched.length);

					// i moves forward past the end of the stretched output while j walks backward
					// from its last sample. For example, [a,b,c,d,e] padded to 7 becomes
					// [a,b,c,d,e,e,d]. If the shortfall is larger than the output, j goes
					// negative, and the catch below returns the error pair.
					for (int i = pcmFloatsOutputTimeStreched.length, j = pcmFloatsOutputTimeStreched.length - 1; i < pcmFloatsCorrigido.length; i++, j--) {
						pcmFloatsCorrigido[i] = pcmFloatsOutputTimeStreched[j];
					}
				}
				pcmFloatsOutputTimeStreched = pcmFloatsCorrigido;
			}

			return Pair.create(pcmFloatsOutputTimeStreched, status);
		} catch (Exception e) {
			e.printStackTrace();
			// The caller gets an empty array and this status instead of an exception.
			return Pair.create( new float[0], "ERRO AO EXECUTAR TIME-STRETCHING");
		}
	}

	/**
	 * Scales every sample by 0.8, then clamps it to [-1, 1].
	 */
	public static void applyDefaultClip(float[] pcmFloats) {
		applyClip(pcmFloats, 0.80f);
	}

	/**
	 * Changes the array in place. For example, with factor 0.8, 1.5 becomes 1.2 and is clamped to
	 * 1.0, while -0.5 becomes -0.4.
	 */
	public static void applyClip(float[] pcmFloats, float volFactor) {
		AppLog.log("aplicarTratamentoClip() pcmFloats.lenght: " + pcmFloats.length + ", volFactor: " + volFactor);

		for (int i = 0; i < pcmFloats.length; i++) {
			pcmFloats[i] = AppLog.clampFloat((pcmFloats[i] * volFactor), -1, +1);
		}
	}


	/**
	 * The byte count is floats × 2, assuming 16-bit samples. The duration comes from that count
	 * and the given format; for example, 48000 floats at 48000 Hz, 16 bit, mono is 96000 bytes, or
	 * 1,000,000 µs.
	 */
	public static String describePcmFloats(float[] pcmFloatsInput, int sampleRate, int bitDepth, int numChannels) {
		long duracaoUs = durationUs(sampleRate, bitDepth, numChannels, (pcmFloatsInput.length * 2));

		return "duracaoUs: " + duracaoUs + " (" + (duracaoUs / 1000) + " ms), num floats: " + pcmFloatsInput.length + ", num bytes: " + (pcmFloatsInput.length * 2) +
				", sampleRate: " + sampleRate + ", bitDepth: " + bitDepth + ", channels: " + numChannels + ", firsts" +  AppLog.firstFloats(pcmFloatsInput);
	}

	/**
	 * Shorter form of describePcmFloats with the same 2-bytes-per-float assumption.
	 */
	public static String describePcmBytes(float[] pcmFloatsInput, int sampleRate, int bitDepth, int numChannels) {
		long duracaoUs = durationUs(sampleRate, bitDepth, numChannels, (pcmFloatsInput.length * 2));


		return (pcmFloatsInput.length * 2) + " bytes, " + pcmFloatsInput.length + " floats, duracaoUs: " + duracaoUs + " (" + (duracaoUs / 1000) + " ms)";
	}

	/**
	 * Yields one float per sample, not per frame, so interleaved channels stay interleaved.
	 * Integer division drops trailing bytes that do not form a whole sample; for example, 1001
	 * bytes at 16 bit give 500 floats. bitDepth must be at least 8, or bytesPerSample is 0 and the
	 * division throws.
	 */
	public static float[] bytesToFloats(byte[] pcmBytesInput, int sampleRate, int bitDepth, int numChannels) {
		int bytesPerSample = bitDepth / 8;

		// PCM to float conversor. Reading from a pcm format to 32bits float format
		PcmConverter c = PcmConverter.forFormat(new PcmFormat(PcmFormat.Encoding.PCM, sampleRate, bitDepth, numChannels, bytesPerSample, sampleRate, false));

		float[] pcmFloatsOutput = new float[pcmBytesInput.length / bytesPerSample];
		c.toFloats(pcmBytesInput, pcmFloatsOutput);

		return pcmFloatsOutput;
	}

	/**
	 * Output length is floats × bytesPerSample; for example, 100 floats at 24 bit give 300 bytes.
	 * Interleaved floats are written sample by sample, so the channel order is kept.
	 */
	public static byte[] floatsToBytes(float[] pcmFloatsInput, int sampleRateInput, int bitDepthInput, int channelsInput) {
		final String CMN_TAG = "pcmFloatsToBytes()";
		AppLog.log(CMN_TAG + " sampleRateInput: " + sampleRateInput + ", bitDepthInput: " + bitDepthInput + ", channelsInput: " + channelsInput +
				", pcmFloats firsts: " + AppLog.firstFloats(pcmFloatsInput));

		byte[] pcmBytesOutput;

		int bytesPerSample = bitDepthInput / 8;

		// Conversor de float (32bits) para o formato pcm (sempre 1 canal)
		PcmConverter c2 = PcmConverter.forFormat(new PcmFormat(PcmFormat.Encoding.PCM, sampleRateInput, bitDepthInput, 1, bytesPerSample, sampleRateInput, false));

		// Criando um array de bytes para armazenar a conversão de float para pcm
		pcmBytesOutput = new byte[pcmFloatsInput.length * bytesPerSample];

		// Executa a conversão de float pra pcm
		c2.toBytes(pcmFloatsInput, pcmBytesOutput);

		AppLog.log("pcmBytes.lenght: " + pcmBytesOutput.length + ", pcmBytes firsts: " + AppLog.firstBytes(pcmBytesOutput));

		return pcmBytesOutput;
	}

	/**
	 * Divides the bytes by bytes per second, then scales to microseconds and truncates. At 44100
	 * Hz, 16 bit, stereo, that is 176400 bytes/s, so 88200 bytes give 500000 µs.
	 */
	public static long durationUs(int sampleRate, int bitDepth, int channels, int numBytes) {
		// duracao em microSegundos
		return (long) ((numBytes / ((((double) sampleRate) * bitDepth * channels) / 8)) * 1000000);
	}

	/**
	 * Inverse of durationUs: it truncates, then rounds an odd result up to the next even number.
	 * For example, 1000 µs at 44100 Hz, 16 bit, mono is 88.2, which becomes 88; a result of 3
	 * would become 4.
	 */
	public static double usToBytes(long duration, int sampleRate, int bitDepth, int channels) {
		// duracao em microSegundos
		double bytesCalcPure = ((double) duration / 1000000) * sampleRate * (((double) bitDepth / 8)) * channels;
		long bytesCalcLong =(long) bytesCalcPure;
		return (bytesCalcLong % 2 != 0) ? bytesCalcLong + 1 : bytesCalcLong;
	}

	/**
	 * Divides a byte count by bytes per sample and truncates; for example, 96000 at 16 bit gives
	 * 48000.
	 */
	public static int bytesToSamples(double duration, int bitDepth) {
		return (int) (duration / ((double) bitDepth / 8));
	}

	/**
	 * Interleaves left and right as L,R pairs. The output is twice the left length, so the right
	 * array must be at least as long as the left; extra right samples are ignored.
	 */
	public static float[] monoToStereo(float[] pcmFloatsFaixaAudioEsq, float[] pcmFloatsFaixaAudioDir) {
		final String CMN_TAG = "pcmMonoToStereo()";
		AppLog.log(CMN_TAG + " pcmFloatsFaixaAudioEsq.lenght: " + pcmFloatsFaixaAudioEsq.length +
				", pcmFloatsFaixaAudioDir.lenght: " + pcmFloatsFaixaAudioDir.length);

		float[] pcmFloatsFaixaAudioStereo = new float[pcmFloatsFaixaAudioEsq.length * 2];
		for (int i = 0; i < pcmFloatsFaixaAudioEsq.length; i++) {
			pcmFloatsFaixaAudioStereo[(i * 2)] = pcmFloatsFaixaAudioEsq[i];
			pcmFloatsFaixaAudioStereo[(i * 2) + 1] = pcmFloatsFaixaAudioDir[i];
		}

		return pcmFloatsFaixaAudioStereo;
	}

	public static float[] stereoToMono(float[] pcmFloatsFaixaAudio) {
		// Summing the two channels and scaling by 0.5 gives their average; for example, 0.6 and
		// 0.4 become 0.5.
		return mixStereoToMono(pcmFloatsFaixaAudio, 0.5f); // .5 pra nivelar o VOL com a soma dos dois canais
	}

	/**
	 * Sums each L,R pair, then scales by mergeFactor and clamps through applyClip. With an odd
	 * input length, the last float is dropped.
	 */
	public static float[] mixStereoToMono(float[] pcmFloatsFaixaAudio, float mergeFactor) {
		float[] pcmFloatsFaixaAudioMono = new float[(pcmFloatsFaixaAudio.length / 2)];
		for (int i = 0; i < pcmFloatsFaixaAudioMono.length; i++) {
			pcmFloatsFaixaAudioMono[i] = pcmFloatsFaixaAudio[i * 2] + pcmFloatsFaixaAudio[i * 2 + 1];
		}

		applyClip(pcmFloatsFaixaAudioMono, mergeFactor);

		return pcmFloatsFaixaAudioMono;
	}


	/**
	 * Converts floats to bytes and runs them through a pipeline of PitchShiftProcessor followed by
	 * ByteCollector. The pipeline buffer size is the whole byte length and the overlap is 0. The
	 * result length is whatever the collector gathered, converted back to floats.
	 */
	public static float[] pitchShift(double factor, float[] pcmFloats, int sampleRate, int bitDepth, int channels) {
		final String CMN_TAG = "pitchShift()";
		// Pitch-shift só funciona em MONO. Verifica se realmente é mono antes
		AppLog.log(CMN_TAG + " factor: " + factor + ", sampleRate: " + sampleRate + ", bitDepth: " + bitDepth + ", channels: " + channels + ", pcmFloats" + AppLog.firstFloats(pcmFloats));
		if (channels > 1) {
			throw new RuntimeException("numero de canais deve ser MONO, pois o Pitch-shift só funciona em mono");
		}

		// 1) Converte pcmFloats para pcmBytes, que é o formato que o pipeline aceita
		PcmFormat format = new PcmFormat(sampleRate, bitDepth, channels, true, false);
		byte[] pcmBytes = AudioUtils.floatsToBytes(pcmFloats, sampleRate, bitDepth, channels);

		// 2) Realizando o pitchShifting no próprio pipeline
		ByteCollector collector = new ByteCollector();
		int len = pcmBytes.length;

		AudioPipeline pipelinePS = new AudioPipeline(new PcmInputStream(new ByteArrayInputStream(pcmBytes), format), len, 0);
		// The factor is clamped to [0.1, 4.0]; for example, 5.0 is processed as 4.0.
		pipelinePS.addProcessor(new PitchShiftProcessor(AppLog.clampDouble(factor, 0.1, 4.0)));
		pipelinePS.addProcessor(collector);
		// Executa o pipeline
		try {
			pipelinePS.run();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Exception ao executar pitchshifting");
		}

		// The collector holds every byte the pitch processor sent down the pipeline.
		byte[] pcmBytesPitchShifted = collector.getBytes();

		// 3) Converte pcmBytesPitchShifted para float novamente, pois o pipeline só trabalha com BYTES
		float[] pcmFloatsPitchShifted = AudioUtils.bytesToFloats(pcmBytesPitchShifted, sampleRate, bitDepth, channels);

		AppLog.log("pcmBytesPitchShifted.lenght: " + pcmBytesPitchShifted.length + ", pcmBytesPitchShifted firsts: " + AppLog.firstBytes(pcmBytesPitchShifted));
		AppLog.log("pcmFloatsPitchShifted.lenght: " + pcmFloatsPitchShifted.length + ", pcmFloatsPitchShifted firsts: " + AppLog.firstFloats(pcmFloatsPitchShifted));

		return pcmFloatsPitchShifted;
	}

	/**
	 * release() para o muxer iniciado e sem stop(); esse stop() falha sem amostras, e a segunda
	 * chamada libera.
	 */
	private static void releaseMuxer(MediaMuxer muxer) {
		// The first release may throw IllegalStateException; the catch then calls release a second
		// time.
		try {
			muxer.release();
		} catch (IllegalStateException ise) {
			muxer.release();
		}
	}

	/**
	 * Copies samples from track 0 of the video file and track 0 of the audio bytes into a new MP4
	 * without re-encoding. All video samples are written first, then all audio. Empty audioBytes
	 * gives a video-only file. Errors are printed, not thrown.
	 */
	public static void muxAudioIntoVideo(byte[] audioBytes, String inputPathVideo, String outputPath) {
		AppLog.log("joinAudioEVideo() audioBytes.lenght: " + audioBytes.length + ", inputPathVideo: " + inputPathVideo + ", outputPath: " + outputPath);
		long tmpJoin = AppLog.currentTime();
		MediaExtractor videoExtractor = null;
		MediaExtractor audioExtractor = null;
		MediaMuxer muxer = null;

		try {
			videoExtractor = new MediaExtractor();
			videoExtractor.setDataSource(inputPathVideo);
			// Only track 0 of the video file is selected and copied.
			videoExtractor.selectTrack(0);
			MediaFormat videoFormat = videoExtractor.getTrackFormat(0);
			AppLog.log("videoFormat: " + videoFormat);

			// Só cria o extractor de audio se houver bytes de audio
			audioExtractor = (audioBytes.length > 0) ? new MediaExtractor(): null;
			MediaFormat audioFormat = null;
			if (audioExtractor != null) {
				audioExtractor.setDataSource(new ByteArrayDataSource(audioBytes));
				audioExtractor.selectTrack(0);
				audioFormat = audioExtractor.getTrackFormat(0);
				AppLog.log("audioFormat: " + audioFormat);
			}

			// Create a MediaMuxer with the desired output format and file path
			muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

			// Add tracks to the muxer
			int videoTrackIndex = muxer.addTrack(videoFormat);
			// When there is no audio, the 9999 index is never passed to the muxer, because the
			// audio write loop is skipped.
			int audioTrackIndex = (audioExtractor != null) ? muxer.addTrack(audioFormat): 9999;

			// Start muxing
			muxer.start();

			// Write the video data
			ByteBuffer inputBuffer = ByteBuffer.allocate(1024 * 1024);
			// One buffer and one BufferInfo are reused for every sample of both tracks. The offset
			// stays 0, so each write reads from the start of the buffer.
			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			while (true) {
				int bytesRead = videoExtractor.readSampleData(inputBuffer, 0);
				// A zero-length sample also ends the video copy, while the audio loop below stops
				// only on a negative size.
				if (bytesRead <= 0) {
					break;
				}

				// The sample time and flags, including sync frames, come straight from the
				// extractor, so the original timing is kept.
				bufferInfo.presentationTimeUs = videoExtractor.getSampleTime();
				bufferInfo.flags = videoExtractor.getSampleFlags();
				bufferInfo.size = bytesRead;

				muxer.writeSampleData(videoTrackIndex, inputBuffer, bufferInfo);
				videoExtractor.advance();
			}

			if (audioExtractor != null) {
				// Write the audio data
				while (true) {
					int sampleSize = audioExtractor.readSampleData(inputBuffer, 0);
					if (sampleSize < 0) {
						break; // -1 = EOF (sampleSize == 0 is considered valid)
					}

					bufferInfo.presentationTimeUs = audioExtractor.getSampleTime();
					bufferInfo.flags = audioExtractor.getSampleFlags();
					bufferInfo.size = sampleSize;
					muxer.writeSampleData(audioTrackIndex, inputBuffer, bufferInfo);

					audioExtractor.advance();
				}
			}

			// stop() finalizes the MP4 after both tracks are written; releaseMuxer in the finally
			// block then frees it.
			AppLog.log("liberando muxer e extractors");
			// Stop muxing; resources are released below
			muxer.stop();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Resources are released in every case, including after an exception in setup or
			// writing.
			if (muxer != null) {
				releaseMuxer(muxer);
			}
			if (videoExtractor != null) {
				videoExtractor.release();
			}
			if (audioExtractor != null) {
				audioExtractor.release();
			}
		}

		AppLog.log("join finalizado no android");
		// Logs the time elapsed since tmpJoin was taken at the start of the method.
		AppLog.logElapsed("Tempo gasto para fazer o mux do audio e video", tmpJoin);
	}

	/**
	 * encodeToFile calls onComplete with null data and the output path, both after success and
	 * after an error.
	 */
	public interface OnDoneListener {
		void onComplete(byte[] processedData, String outputFilePath);
	}
}
