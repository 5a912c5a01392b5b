/*
 * Singleton task that drains an unbounded queue of LogInfo records, passing each to
 * LogManager.saveLogInfo on whichever thread runs it; Logger enqueues through addLogTask from any
 * thread, and run blocks in take until a record arrives.
 */
package com.zalbera.service.log;

import android.util.Log;

import com.zalbera.service.pool.interfaces.IRunnableExecuteWork;

import java.util.concurrent.LinkedBlockingQueue;

public class LogTaskObject implements IRunnableExecuteWork {
	
	private static LogTaskObject logTaskObject;
	
	private static final String TAG = LogTaskObject.class.getSimpleName();
	
	private LinkedBlockingQueue<LogInfo> logInfoQueue = new LinkedBlockingQueue<LogInfo>();
	
	/**
	 * Checked only between records after take returns, so clearing it does not wake a thread
	 * waiting in take.
	 */
	private boolean isRunning = true;
	
	public synchronized static LogTaskObject getInstance() {
		if(logTaskObject == null)
			logTaskObject = new LogTaskObject();
		return logTaskObject;
	}
	
	@Override
	public void run() {
		Log.i(TAG, "log thread start.");
		LogInfo logInfo = null;
		LogManager logManager = LogManager.getInstance();
		while(isRunning()) {
			Log.i(TAG, "log thread running.");
			try {
				logInfo = logInfoQueue.take();
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
			if(logInfo != null) {
				logManager.saveLogInfo(logInfo);
			}
		}
		Log.i(TAG, "log thread end.");
	}
	
	public void addLogTask(LogInfo logInfo) {
		// A null record throws NullPointerException.
		logInfoQueue.add(logInfo);
	}
	
	public boolean isRunning() {
		return isRunning;
	}
	
	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}
	
}
