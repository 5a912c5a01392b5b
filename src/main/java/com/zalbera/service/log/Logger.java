/*
 * Static facade that sends each message to the Android log and, when asked, queues a LogInfo for
 * the file writer. Loading the class hands LogTaskObject to ThreadUtil.execute and sets the
 * threshold to Verbose. A call passes when its level's getValue is at least the threshold's; the
 * Warn and Error methods always queue, and a Throwable's stack trace replaces the message in the
 * file.
 */
package com.zalbera.service.log;

import android.util.Log;

import com.zalbera.service.pool.ThreadUtil;
import com.zalbera.service.utils.date.DateUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class Logger {
	
	private static final String TAG = Logger.class.getSimpleName();
	
	/**
	 * Null makes every logging call throw NullPointerException.
	 */
	private static LogLevel level;
	
	static {
		Log.i(TAG, "Logger load finish.");
		ThreadUtil.execute(LogTaskObject.getInstance());
		level = LogLevel.Verbose;
	}
	
	/**
	 * Folders and cap change before the level; a null dir or size keeps the current one as in
	 * LogManager.init.
	 */
	public static void initLogger(String logDir, Long logFileSize, LogLevel logLevel) {
		LogManager.getInstance().init(logDir, logFileSize);
		level = logLevel;
	}
	
	public static void d(String tag, String msg, boolean saveToFile) {
		if(LogLevel.Debug.getValue() >= level.getValue()) {
			Log.d(tag, changString(msg));
			addLogInfoTask(LogLevel.Debug, msg, saveToFile);
		}
	}
	
	public static void v(String tag, String msg, boolean saveToFile) {
		if(LogLevel.Verbose.getValue() >= level.getValue()) {
			Log.v(tag, changString(msg));
			addLogInfoTask(LogLevel.Verbose, msg, saveToFile);
		}
	}
	
	public static void i(String tag, String msg, boolean saveToFile) {
		if(LogLevel.Info.getValue() >= level.getValue()) {
			Log.i(tag, changString(msg));
			addLogInfoTask(LogLevel.Info, msg, saveToFile);
		}
	}
	
	/**
	 * Gated by the Info threshold but written with Log.e and filed as Error.
	 */
	public static void i(String tag, String msg, Throwable throwable) {
		if(LogLevel.Info.getValue() >= level.getValue()) {
			if(throwable != null) {
				Log.e(tag, changString(msg), throwable);
				// Only the stack trace is filed; msg reaches only the Android log.
				ByteArrayOutputStream errorOs = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(errorOs);
				throwable.printStackTrace(ps);
				addLogInfoTask(LogLevel.Error, errorOs.toString(), true);
			} else {
				Log.e(tag, changString(msg));
				addLogInfoTask(LogLevel.Error, msg, true);
			}
		}
	}
	
	public static void w(String tag, String msg) {
		if(LogLevel.Warn.getValue() >= level.getValue()) {
			Log.w(tag, changString(msg));
			addLogInfoTask(LogLevel.Warn, msg, true);
		}
	}
	
	public static void w(String tag, String msg, Throwable throwable) {
		if(LogLevel.Warn.getValue() >= level.getValue()) {
			if(throwable != null) {
				Log.w(tag, changString(msg), throwable);
				ByteArrayOutputStream errorOs = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(errorOs);
				throwable.printStackTrace(ps);
				addLogInfoTask(LogLevel.Warn, errorOs.toString(), true);
			} else {
				Log.w(tag, changString(msg));
				addLogInfoTask(LogLevel.Warn, msg, true);
			}
		}
	}
	
	public static void e(String tag, String msg) {
		if(LogLevel.Error.getValue() >= level.getValue()) {
			Log.e(tag, changString(msg));
			addLogInfoTask(LogLevel.Error, msg, true);
		}
	}
	
	public static void e(String tag, String msg, Throwable throwable) {
		if(LogLevel.Error.getValue() >= level.getValue()) {
			if(throwable != null) {
				Log.e(tag, changString(msg), throwable);
				ByteArrayOutputStream errorOs = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(errorOs);
				throwable.printStackTrace(ps);
				addLogInfoTask(LogLevel.Error, errorOs.toString(), true);
			} else {
				Log.e(tag, changString(msg));
				addLogInfoTask(LogLevel.Error, msg, true);
			}
		}
	}
	
	/**
	 * Public and not threshold-checked, so direct callers bypass the level; the timestamp is taken
	 * when queued, not when written.
	 */
	public static void addLogInfoTask(LogLevel level, final String msg, boolean saveToFile) {
		if(saveToFile) {
			LogInfo logInfo = new LogInfo();
			logInfo.setLevel(level);
			logInfo.setRecordLogTime(DateUtil.getSystemDateTimeString());
			logInfo.setLogConent(formatContent(msg));
			LogTaskObject.getInstance().addLogTask(logInfo);
		}
	}
	
	/**
	 * A null message shows as empty in the Android log, while formatContent files it as the text
	 * null.
	 */
	public static String changString(String str) {
		if(str == null) {
			return "";
		}
		return str;
	}
	
	public static LogLevel getLevel() {
		return level;
	}
	
	public static void setLevel(LogLevel lev) {
		level = lev;
	}
	
	/**
	 * Passes a null size, so only the folders change and old files are purged.
	 */
	public static void setLogDir(String dir) {
		LogManager.getInstance().init(dir, null);
	}
	
	/**
	 * Passes a null dir, so only the cap changes; null or 0 changes nothing.
	 */
	public static void setLogFileMaxSize(Long fileSize) {
		LogManager.getInstance().init(null, fileSize);
	}
	
	/**
	 * The trailing newline separates records, since LogManager appends them back to back.
	 */
	private static String formatContent(String content) {
		return new StringBuilder(String.valueOf(content)).append("\n").toString();
	}
	
}
