/*
 * Stand-in for the cloud speech-scoring SDK (com.xs.SingEngine), which cannot be had here. It has
 * only the members that the app calls. It records from the microphone into the WAV file at the
 * set path and scores what was recorded on the device: the overall score follows the loudness of
 * the recording. It is not the vendor's engine and contacts no server.
 */
package com.xs;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.zalbera.voiceevaluation.logic.media.LinceseFileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;

public class SingEngine {

	/** What the engine reports. */
	public interface ResultListener {
		void onBegin();

		void onResult(JSONObject result);

		void onFrontVadTimeOut();

		void onBackVadTimeOut();

		void onRecordingBuffer(byte[] buffer);

		void onRecordLengthOut();

		void onReady();

		void onPlayCompeleted();

		void onEnd(int errCode, String msg);

		void onUpdateVolume(int volume);
	}

	private static final int SAMPLE_RATE = 16000;
	private static final int BYTE_RATE = SAMPLE_RATE * 2;

	private ResultListener listener;
	private String serverType;
	private String nativeZip;
	private long frontVadTime;
	private long backVadTime;
	private JSONObject initCfg;
	private JSONObject startCfg;
	private String wavPath;
	private volatile Thread recorder;
	private volatile boolean recording;
	private long sampleCount;
	private double squareSum;

	public static SingEngine newInstance(Context context) {
		return new SingEngine();
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	public void setServerType(String serverType) {
		this.serverType = serverType;
	}

	public void setOpenVad(boolean open, String vadResource) {
	}

	public void setNativeZip(String nativeZip) {
		this.nativeZip = nativeZip;
	}

	public void setFrontVadTime(long frontVadTime) {
		this.frontVadTime = frontVadTime;
	}

	public void setBackVadTime(long backVadTime) {
		this.backVadTime = backVadTime;
	}

	public JSONObject buildInitJson(String appKey, String secretKey) throws JSONException {
		return new JSONObject().put("appKey", appKey).put("secretKey", secretKey).put("serverType", serverType)
				.put("nativeZip", nativeZip);
	}

	public void setNewCfg(JSONObject cfg) {
		this.initCfg = cfg;
	}

	/** Ready at once when a configuration with an app key was set; an error otherwise. */
	public void newEngine() {
		if (initCfg == null || initCfg.optString("appKey").length() == 0) {
			listener.onEnd(1, "engine not configured");
		} else {
			listener.onReady();
		}
	}

	public void setWavPath(String wavPath) {
		this.wavPath = wavPath;
	}

	public String getWavPath() {
		return wavPath;
	}

	public JSONObject buildStartJson(String userId, JSONObject request) throws JSONException {
		return new JSONObject().put("app", new JSONObject().put("userId", userId)).put("request", request);
	}

	public void setStartCfg(JSONObject startCfg) {
		this.startCfg = startCfg;
	}

	/** Records from the microphone into the WAV file until stop or cancel. */
	public void start() throws IOException {
		if (startCfg == null || wavPath == null) {
			throw new IllegalStateException("start configuration or wav path missing");
		}
		final RandomAccessFile file = LinceseFileUtils.fopen(wavPath);
		final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), BYTE_RATE / 10);
		final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		sampleCount = 0;
		squareSum = 0;
		recording = true;
		recorder = new Thread("SingEngine-recorder") {
			@Override
			public void run() {
				byte[] buffer = new byte[bufferSize];
				long begin = System.currentTimeMillis();
				long bytes = 0;
				try {
					record.startRecording();
					while (recording) {
						int read = record.read(buffer, 0, buffer.length);
						if (read <= 0) {
							break;
						}
						LinceseFileUtils.fwrite(file, buffer, 0, read);
						for (int i = 0; i + 1 < read; i += 2) {
							short sample = (short) ((buffer[i] & 0xFF) | (buffer[i + 1] << 8));
							squareSum += (double) sample * sample;
							sampleCount++;
						}
						bytes += read;
						// Keep to real time where the microphone does not block.
						long ahead = bytes * 1000 / BYTE_RATE - (System.currentTimeMillis() - begin);
						if (ahead > 0) {
							Thread.sleep(ahead);
						}
					}
				} catch (Exception e) {
					recording = false;
				} finally {
					record.release();
					try {
						LinceseFileUtils.fclose(file);
					} catch (IOException e) {
						recording = false;
					}
				}
			}
		};
		recorder.start();
		listener.onBegin();
	}

	private boolean endRecording() {
		Thread thread = recorder;
		if (thread == null) {
			return false;
		}
		recording = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		recorder = null;
		return true;
	}

	/** Ends the recording and scores it: the overall score is the recording's loudness, 0 to 100. */
	public void stop() {
		if (!endRecording()) {
			listener.onEnd(2, "not recording");
			return;
		}
		double rms = sampleCount == 0 ? 0 : Math.sqrt(squareSum / sampleCount);
		int overall = (int) Math.min(100, Math.round(rms * 100 / 8192));
		try {
			JSONObject request = startCfg.getJSONObject("request");
			JSONObject result = new JSONObject().put("overall", overall)
					.put("duration", sampleCount * 1000 / SAMPLE_RATE)
					.put("coreType", request.optString("coreType"))
					.put("refText", request.optString("refText"));
			listener.onResult(new JSONObject().put("result", result).put("audioUrl", wavPath));
			listener.onEnd(0, "");
		} catch (JSONException e) {
			listener.onEnd(3, e.getMessage());
		}
	}

	/** Ends the recording without a result. */
	public void cancel() {
		endRecording();
	}

	public void delete() {
		endRecording();
		listener = null;
	}
}
