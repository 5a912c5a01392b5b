/*
 * Singleton that records microphone audio as mono 16-bit PCM at 16000 Hz into a timestamped .wav
 * file and plays such files back, each job on a ThreadUtil worker thread. One volatile running
 * flag drives whichever job is active: stop clears it and returns the current recording path, and
 * the worker's finally clears it too when the job ends. start and playback both call stop, then
 * wait on the previous task before setting running again. The file name is static and shared by
 * all callers.
 */
package com.zalbera.voiceevaluation.logic.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Environment;

import com.zalbera.service.log.Logger;
import com.zalbera.service.pool.ThreadUtil;
import com.zalbera.service.pool.core.IServiceTask;
import com.zalbera.service.pool.interfaces.IRunnableExecuteWork;
import com.zalbera.voiceevaluation.logic.common.init.InternalStorageFileDirectory;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AIRecorderManagerImpl implements IAiRecorderManager {
	private static final String TAG = "AIRecorderManagerImpl";

	private static int CHANNELS = 1; // default:mono

	private static int BITS = 16; // default:16 bit

	private static int FREQUENCY = 16000; // default:16000 Hz

	/**
	 * Chunk length in ms: 1 channel * 16000 Hz * 16 bits * 100 / 1000 / 8 gives 3200 bytes per
	 * read or write.
	 */
	private static int INTERVAL = 100; // default:100 ms

	private static final String RECORD_FILE_PATH = InternalStorageFileDirectory.recorder.getValue();
	
	/**
	 * Empty until start runs with storage mounted, so an earlier stop returns RECORD_FILE_PATH
	 * alone.
	 */
	private static String RECORD_FILE_NAME = "";

	private static AIRecorderManagerImpl instance = null;

	/**
	 * Written by callers and polled by the worker loop; volatile lets the loop see a stop made on
	 * another thread.
	 */
	private volatile boolean running = false;

	/**
	 * Task of the latest recording or playback; the next start or playback calls get on it.
	 */
	private IServiceTask<Void> future = null;

	private File mRecAudioFile;
	
	private AIRecorderManagerImpl() {
	}

	public static AIRecorderManagerImpl getInstance() {
		if (instance == null) {
			instance = new AIRecorderManagerImpl();
		}
		return instance;
	}

	public interface RecorderCallback {

		void onStarted();

		void onStopped();

		void onData(byte[] data, int dataLength);
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public int start() {
		// Clearing running first lets the old loop exit, so the wait below can return.
		stop();
		// The earlier recording or playback ends before running is set again, so its finally
		// cannot clear the new one.
		if (future != null) {
			future.get();
		}
		// With storage not mounted the name and file keep their earlier values, and the worker
		// opens the previous path again.
		if(isSdcardExists()){
			// Milliseconds since the epoch plus .wav, so two starts within one millisecond share a
			// name.
			RECORD_FILE_NAME = getTempFileName();
			mRecAudioFile = new File(RECORD_FILE_PATH, RECORD_FILE_NAME);
	        if (!mRecAudioFile.exists()) {
	            // mkdir creates only the last directory level and does nothing if a parent is
	            // missing.
	            mRecAudioFile.getParentFile().mkdir();
	        }
	        Logger.i(TAG, "start record: path = " + mRecAudioFile.getAbsolutePath(), false);
		}
        running = true;
        future = ThreadUtil.execute(new IRunnableExecuteWork() {
            @Override
            public void run() {
                android.os.Process
                        .setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                AudioRecord record = null;
                RandomAccessFile file = null;
                try {
                    file = LinceseFileUtils.fopen(RECORD_FILE_PATH+RECORD_FILE_NAME);
                    int bufferSz = CHANNELS * FREQUENCY * BITS * INTERVAL / 1000 / 8;
					// The 320000-byte internal buffer holds 10 s of audio at 32000 bytes per
					// second, far more than one 3200-byte read.
					record = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, FREQUENCY,
							AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT, 320000);
                    record.startRecording();
					byte[] bytes = new byte[bufferSz];
					while (running
							&& record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
						// Blocks until up to 3200 bytes arrive; zero or negative results are not
						// written and the loop reads again.
						int dataLength = record.read(bytes, 0, bytes.length);
						if (dataLength > 0 && file != null) {
							LinceseFileUtils.fwrite(file, bytes, 0, dataLength);
						}
					}
				} catch (Exception e) {
                    Logger.w(TAG, "startRecord exception msg="+e.getMessage(),e);
				} finally {
                    // Also cleared here so isRunning turns false when recording ends by an
                    // exception or a state change, not only by stop.
                    running = false;

                    if (record != null) {
                        if (record.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                            record.stop();
                        }
                        record.release();
                    }
                    if (file != null) {
                        try {
							LinceseFileUtils.fclose(file);
						} catch (final IOException ex) {
							Logger.w(TAG,"start finally catch exception ex="+ex.getMessage(),ex);
						}
                    }
                }
            }
        });
		return 0;
	}
	
	@Override
	public String stop() {
		// Only signals the worker and returns at once; the file may still be open and being
		// written when its path is returned.
		running = false;
		return RECORD_FILE_PATH + RECORD_FILE_NAME;
	}

	@Override
	public int playback(final String path) {
		Logger.i(TAG, "playback() path = " + path, false);
		int result = 0;
		stop();
        // A null path returns -1 without starting anything, though any running job has already
        // been stopped.
        if(path == null){
            result = - 1;
        }else{
            if (future != null) {
                future.get();
            }
            running = true;
            future = ThreadUtil.execute(new IRunnableExecuteWork() {
                @Override
                public void run() {
                    AudioTrack track = null;
                    RandomAccessFile file = null;
                    // Read chunk and track buffer both use the larger of 3200 bytes and
                    // AudioTrack's minimum for this format.
                    int len = CHANNELS * FREQUENCY * BITS * INTERVAL / 1000 / 8;
                    int min = AudioTrack.getMinBufferSize(FREQUENCY,
                            AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT);
                    if(min > len){
                        len = min;
                    }
                    byte[] bytes = new byte[len];
                    try {
                        track = new AudioTrack(AudioManager.STREAM_MUSIC, FREQUENCY,
                                AudioFormat.CHANNEL_OUT_MONO,
                                AudioFormat.ENCODING_PCM_16BIT, len,
                                AudioTrack.MODE_STREAM);
                        file = new RandomAccessFile(path, "r");
                        // skip the 44-byte WAV header
                        file.seek(44);
                        track.play();
                        // Ends at end of file or when stop clears running; each chunk goes to the
                        // track as it is read.
                        while (running) {
                            int read = file.read(bytes, 0, bytes.length);
                            if (read == -1)
                                break;
                            track.write(bytes, 0, read);
                        }
                        track.flush();
                    } catch (Exception e) {
                        Logger.w(TAG, "playback() catch ", e);
                    } finally {
                        try {
                            running = false;
                            if (track != null) {
                                if (track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                                    track.stop();
                                }
                                track.release();
                            }
                            if (file != null) {
                                file.close();
                            }
                        } catch (IOException e) {
                            Logger.w(TAG, "playback() finally catch ", e);
                        }
                    }
                }
            });
        }
		// 0 means playback was submitted, not that it finished or succeeded.
		return result;
	}
	private boolean isSdcardExists(){
		return Environment.getExternalStorageState()
            .equals(Environment.MEDIA_MOUNTED);
	}
    private static String getTempFileName() {
		return String.valueOf(System.currentTimeMillis()) + ".wav";
    }
}
