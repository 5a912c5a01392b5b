/*
 * Records microphone audio to a timestamp-named file in the recorder directory and plays audio
 * files back through one MediaPlayer at a time. startRecoder stops any running recording, builds a
 * fresh MediaRecorder and starts it. stopRecoder stops and releases that recorder and returns the
 * directory joined with the last file name. The recorder, the player and the static file name are
 * shared state, so play, stopPlayer and the recording pair act on whatever objects the instance
 * currently holds. The single-argument play deletes its file when playback completes, while the
 * listener variant leaves completion handling to the caller.
 */
package com.zalbera.voiceevaluation.logic.media;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.log.Logger;
import com.zalbera.voiceevaluation.logic.common.init.InternalStorageFileDirectory;
import com.zalbera.voiceevaluation.ui.utils.ToastManager;

import java.io.File;
import java.io.IOException;

public class AudioRecoder {
    private static final String TAG = AudioRecoder.class.getSimpleName();
    private MediaRecorder mMediaRecorder;
    private MediaPlayer mPlayer;
    private File mRecAudioFile;
    private static final String RECORD_FILE_PATH = InternalStorageFileDirectory.recorder.getValue();
    /**
     * Static, so every instance shares it. Each startRecoder call sets it and stopRecoder reads
     * it, and it stays empty until the first recording.
     */
    private static String RECORD_FILE_NAME = "";
    private static AudioRecoder instance = null;

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static AudioRecoder getInstance() {
        if (instance == null) {
            instance = new AudioRecoder();
        }
        return instance;
    }

    /**
     * 开始录音
     */
    public void startRecoder() {
        Logger.i(TAG, "开始录音", false);
        if (mMediaRecorder != null) {// 停止之前正在录音的内容
            stopRecoder();
        }

        if (isSdcardExists()) {
            RECORD_FILE_NAME = getTempFileName();
            // Example: a start at clock value 12345 ms records to 12345.wav inside
            // RECORD_FILE_PATH.
            mRecAudioFile = new File(RECORD_FILE_PATH, RECORD_FILE_NAME);
            if (!mRecAudioFile.exists()) {
                // mkdir creates only the parent directory itself, not any missing ancestors.
                mRecAudioFile.getParentFile().mkdir();
            }
        } else {
            // Without storage there is no file to record into.
            Logger.w(TAG, "录音异常, sdcard not mounted");
            return;
        }
        mMediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, output format, encoder, output file, then
        // prepare before start.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(getOutputFormat());
        mMediaRecorder.setAudioEncoder(getRecordeCode());
        mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
        // Failures in prepare and start are logged and not rethrown, and start is attempted even
        // after a failed prepare.
        try {
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Logger.i(TAG, "录音异常", false);
            e.printStackTrace();
        } catch (IOException e) {
            Logger.i(TAG, "录音异常", false);
            e.printStackTrace();
        }
        try {
            mMediaRecorder.start();
        } catch (Exception e) {
            Logger.w(TAG, "录音异常");
            e.printStackTrace();
        }
    }

    /**
     * 停止录音
     */
    public String stopRecoder() {
        Logger.i("keng", "停止录音", false);

        // mMediaRecorder is released and cleared even when stop throws.
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
                mMediaRecorder.release();
                mMediaRecorder = null;
            } catch (Exception e) {
                Logger.i("keng", "停止录音异常", false);
                e.printStackTrace();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }

        }
        // Returns the name of the last started recording even when nothing was recording. Before
        // any start this is RECORD_FILE_PATH followed by an empty name.
        return RECORD_FILE_PATH + RECORD_FILE_NAME;
    }

    /**
     * 根据录音文件的路径进行播放，播放完成后删除该文件
     */
    public void play(final String fileName) {
        // Only one player at a time: while mPlayer is set, a toast is shown and nothing else
        // happens.
        if (mPlayer != null) {
            SingletonFactory.getInstance(ToastManager.class).showMessage("正在播放中");
        } else {
            Logger.i(TAG, "开始播放", false);
            mPlayer = new MediaPlayer();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releases the player first, then deletes the played file if it still exists.
                    stopPlayer();
                    try {
                        File file = new File(fileName);
                        if (file.exists()) {
                            Logger.i(TAG, "play completed,delete audio file", false);
                            file.delete();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            try {
                mPlayer.setDataSource(fileName);
                mPlayer.prepare();
                mPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.i(TAG, "播放异常," + e.getMessage(), false);
                stopPlayer();
            }
        }
    }

    /**
     * 根据录音文件的路径进行播放
     */
    public void play(String fileName, MediaPlayer.OnCompletionListener listener) throws Exception {
        // Same single-player rule. The caller's listener must call stopPlayer, or mPlayer stays
        // set and later plays are refused; a failed start releases it here.
        if (mPlayer != null) {
            SingletonFactory.getInstance(ToastManager.class).showMessage("正在播放中");
        } else {
            Logger.i(TAG, "开始播放", false);
            mPlayer = new MediaPlayer();
            mPlayer.setOnCompletionListener(listener);
            try {
                mPlayer.setDataSource(fileName);
                mPlayer.prepare();
                mPlayer.start();
            } catch (Exception e) {
                Logger.i(TAG, "播放异常," + e.getMessage(), false);
                // Rethrown after logging and releasing the player.
                stopPlayer();
                throw e;
            }
        }
    }

    /**
     * stop play
     */
    public void stopPlayer() {
        Logger.i(TAG, "停止播放", false);
        if (mPlayer != null) {
            try {
                mPlayer.stop();
                mPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.i(TAG, "停止异常," + e.getMessage(), false);
            }
            // Cleared even when stop or release throws, so a new play call can create a player.
            mPlayer = null;
        }
    }

    /**
     * 获取当前正播放音频时长
     */
    public long getCurrentAudioDuration() {
        // Total length of the loaded media in milliseconds, not the playback position; 0 when no
        // player exists.
        return mPlayer != null ? mPlayer.getDuration() : 0;
    }

    private static String getTempFileName() {
        // The name depends only on the millisecond clock, so two starts in the same millisecond
        // share one file name.
        return String.valueOf(System.currentTimeMillis()) + ".wav";
    }

    private boolean isSdcardExists() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Build.VERSION.SDK is a string and is parsed before the comparison. Below API 13 the output
     * is 3GPP, which getRecordeCode pairs with the default encoder.
     */
    private static int getOutputFormat() {
        int outputFormat = MediaRecorder.OutputFormat.THREE_GPP;
        if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB_MR2) {// API 13 及以上使用默认输出格式
            outputFormat = MediaRecorder.OutputFormat.DEFAULT;
        }
        return outputFormat;
    }

    /**
     * Paired with getOutputFormat: API 13 or newer gives the default format with AAC.
     */
    private static int getRecordeCode() {
        int code = MediaRecorder.AudioEncoder.DEFAULT;
        if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB_MR2) {// API 13 及以上使用 AAC 编码
            code = MediaRecorder.AudioEncoder.AAC;
        }
        return code;
    }
}
