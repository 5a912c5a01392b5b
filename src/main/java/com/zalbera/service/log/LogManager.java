/*
 * Singleton that appends log records into log, warn and error subfolders of a root and deletes
 * expired files. init builds the folder paths, creates them, purges old files and picks today's
 * current file in each; construction runs it with the defaults. saveLogInfo rolls a full file to
 * the next numbered name, yyyyMMdd.log then yyyyMMdd(1).log and so on, before appending.
 */
package com.zalbera.service.log;

import android.os.Environment;
import android.util.Log;

import org.apache.commons.io.FileUtils;
import com.zalbera.service.utils.date.DateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LogManager {
	
	private static LogManager logManager = null;
	
	private static final String TAG = LogManager.class.getSimpleName();
	
	/**
	 * Prefix of this class's own messages: "LogManager".
	 */
	private static final String LOG_FILTER = LogManager.class.getSimpleName();
	
	/**
	 * Default root; init appends /log, /warn and /error, so normal records land in .../log/log.
	 * init never updates this field.
	 */
	public String logDirPath = Environment.getExternalStorageDirectory() + "/log";
	
	/**
	 * Retention in days for the log and warn folders, applied by init's purge.
	 */
	public static final Integer saveLogDate = 7;
	
	public static final Integer saveErrorLogDate = 30;
	
	/**
	 * Default cap: 1024 * 1024 * 10 = 10,485,760 bytes.
	 */
	private Long logFileMaxSize = 1024L * 1024L * 10L;
	
	private File logFile;
	
	private File errorLogFile;
	
	private File warnLogFile;
	
	public String normalLogDirPath;
	
	public String warnLogDirPath;
	
	public String errorLogDirPath;
	
	private LogManager() {
		init(logDirPath, logFileMaxSize);
	}
	
	public synchronized static LogManager getInstance() {
		if(logManager == null) {
			logManager = new LogManager();
		}
		return logManager;
	}
	
	/**
	 * A null dir keeps the folder paths and skips creating and purging; a null or 0 size keeps the
	 * cap. The current files are always picked again for today.
	 */
	public void init(String logDirPath, Long logFileSize) {
		if(logDirPath != null) {
			this.normalLogDirPath = new StringBuilder(logDirPath).append("/").append("log").toString();
			this.warnLogDirPath = new StringBuilder(logDirPath).append("/").append("warn").toString();
			this.errorLogDirPath = new StringBuilder(logDirPath).append("/").append("error").toString();
			makeDir(normalLogDirPath);
			makeDir(warnLogDirPath);
			makeDir(errorLogDirPath);
			
			deleteLogFile(normalLogDirPath, saveLogDate);
			deleteLogFile(warnLogDirPath, saveLogDate);
			deleteLogFile(errorLogDirPath, saveErrorLogDate);
		}
		// Long compared with int unboxes, so 0L also counts as unset.
		if(logFileSize != null && logFileSize != 0) {
			this.logFileMaxSize = logFileSize;
		}
		logFile = getLogFile(DateUtil.getSystemDateTime(), normalLogDirPath);
		errorLogFile = getLogFile(DateUtil.getSystemDateTime(), errorLogDirPath);
		warnLogFile = getLogFile(DateUtil.getSystemDateTime(), warnLogDirPath);
	}
	
	public void setLevel(LogLevel logLevel) {
		Logger.setLevel(logLevel);
	}
	
	/**
	 * valueOf needs the exact constant name, throwing IllegalArgumentException otherwise and
	 * NullPointerException on null.
	 */
	public void setLevel(String logLevel) {
		Logger.setLevel(LogLevel.valueOf(logLevel));
	}
	
	/**
	 * Logs through android.util.Log directly, so these messages never enter the file queue.
	 */
	private static void makeDir(String path) {
		File logDirPath = new File(path);
		if(logDirPath.exists()) {
			Log.i(TAG, new StringBuilder(LOG_FILTER).append(" logDirPath:").append(logDirPath).append(" 已经存在,不需要创建日志文件目录.").toString());
		} else {
			Log.i(TAG, new StringBuilder(LOG_FILTER).append(" logDirPath:").append(logDirPath).append(" 不存在,创建日志文件目录.").toString());
			logDirPath.mkdirs();
		}
	}
	
	/**
	 * Picks or rolls the target file under the lock, then writes outside it. Error and warn
	 * records are written twice: to their own file and to the normal log, whose size is checked
	 * for every record. A new day moves writing to that day's files. Always returns false.
	 */
	public boolean saveLogInfo(LogInfo logInfo) {
		if(logInfo == null) {
			Log.i(TAG, new StringBuilder(LOG_FILTER).append(" logInfo:").append(logInfo).append(" 为空,存入日志文件失败.").toString());
		} else {
			synchronized(this) {
				// After midnight the files are picked again and old ones purged, as a restart does.
				if(logFile != null && !logFile.getName().startsWith(DateUtil.getDateString(DateUtil.getSystemDateTime(), "yyyyMMdd"))) {
					// The parent of normalLogDirPath is the root init received; a null size keeps
					// the current cap.
					init(new File(normalLogDirPath).getParent(), null);
				}
				if(logInfo.getLevel() == LogLevel.Error) {
					if(errorLogFile == null) {
						errorLogFile = getLogFile(DateUtil.getSystemDateTime(), errorLogDirPath);
					} else {
						// checkFileSize is true while under the cap, so with the default cap a
						// file at exactly 10,485,760 bytes rolls: yyyyMMdd.log becomes
						// yyyyMMdd(1).log.
						if(!checkFileSize(errorLogFile)) {
							errorLogFile = createNextFile(errorLogFile, errorLogDirPath);
						}
					}
				} else if(logInfo.getLevel() == LogLevel.Warn) {
					if(warnLogFile == null) {
						warnLogFile = getLogFile(DateUtil.getSystemDateTime(), warnLogDirPath);
					} else {
						if(!checkFileSize(warnLogFile)) {
							warnLogFile = createNextFile(warnLogFile, warnLogDirPath);
						}
					}
				}
				if(logFile == null) {
					logFile = getLogFile(DateUtil.getSystemDateTime(), normalLogDirPath);
				} else {
					if(!checkFileSize(logFile)) {
						logFile = createNextFile(logFile, normalLogDirPath);
					}
				}
			}
			// Lines read 'time LEVEL --> content' with no separator added, since Logger's content
			// already ends in a newline.
			if(logInfo.getLevel() == LogLevel.Error) {
				saveLogInfoToFile(
					new StringBuilder().append(logInfo.getRecordLogTime()).append(" ").append(logInfo.getLevel().name()).append(" --> ").append(logInfo.getLogConent()).toString(), errorLogFile);
			} else if(logInfo.getLevel() == LogLevel.Warn) {
				saveLogInfoToFile(
					new StringBuilder().append(logInfo.getRecordLogTime()).append(" ").append(logInfo.getLevel().name()).append(" --> ").append(logInfo.getLogConent()).toString(), warnLogFile);
			}
			saveLogInfoToFile(
				new StringBuilder().append(logInfo.getRecordLogTime()).append(" ").append(logInfo.getLevel().name()).append(" --> ").append(logInfo.getLogConent()).toString(), logFile);
		}
		return false;
	}
	
	/**
	 * FileUtils creates a missing file and its parent folders; any Throwable, Errors included, is
	 * printed and reported as false.
	 */
	private boolean saveLogInfoToFile(String toFileContent, File file) {
		boolean flag = true;
		try {
			FileUtils.writeStringToFile(file, toFileContent, "UTF-8", true);
		} catch(Throwable e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
	
	/**
	 * True means room remains; a file that does not exist yet has length 0 and passes.
	 */
	private boolean checkFileSize(File file) {
		if(file.length() < logFileMaxSize) {
			return true;
		}
		return false;
	}
	
	/**
	 * Keeps entries modified strictly before date; a missing or unreadable folder gives an empty
	 * array.
	 */
	private File[] searchFilelist(File file, Date date) {
		File[] allFiles = file.listFiles();
		List<File> fileList = new ArrayList<File>();
		if(allFiles != null) {
			for(File fileItem : allFiles) {
				boolean flag = isBeforeDateCreate(fileItem, date);
				if(flag) {
					fileList.add(fileItem);
				}
			}
		}
		return fileList.toArray(new File[fileList.size()]);
	}
	
	private boolean isBeforeDateCreate(File file, Date date) {
		Date lastModifiedDate = new Date(file.lastModified());
		return lastModifiedDate.before(date);
	}
	
	/**
	 * Recurses into subfolders and empties them but keeps the folders; the recursive call's
	 * deletions are left out of the returned list.
	 */
	public List<File> deleteFiles(File[] files) {
		List<File> deleteFiles = new ArrayList<File>();
		if(files != null) {
			for(File item : files) {
				if(item.isFile()) {
					boolean flag = item.delete();
					if(flag) {
						Log.i(TAG, new StringBuilder(LOG_FILTER).append(" ").append(item.getName()).append(" 删除成功.").toString());
						deleteFiles.add(item);
					} else {
						Log.i(TAG, new StringBuilder(LOG_FILTER).append(" ").append(item.getName()).append(" 删除失败.").toString());
					}
				} else if(item.isDirectory()) {
					Log.i(TAG, new StringBuilder(LOG_FILTER).append(" 正常情况不会进入这个分支.").toString());
					deleteFiles(item.listFiles());
				}
			}
		}
		Log.i(TAG, new StringBuilder(LOG_FILTER).append(" delete file List:").append(deleteFiles).append(".").toString());
		return deleteFiles;
	}
	
	/**
	 * Among names starting with today's yyyyMMdd, one match is used as is; several pick the
	 * highest number in parentheses, so yyyyMMdd.log, yyyyMMdd(1).log, yyyyMMdd(2).log give (2),
	 * or null if none is numbered. No match gives a new logDir/yyyyMMdd.log path.
	 */
	private static File getLogFile(Date currentDate, String logDir) {
		File logDirPath = new File(logDir);
		File[] fileList = logDirPath.listFiles();
		List<File> fileItems = new ArrayList<File>();
		String date = DateUtil.getDateString(currentDate, "yyyyMMdd");
		File resultFile = null;
		if(fileList != null) {
			for(File item : fileList) {
				if(item.getName().startsWith(date)) {
					fileItems.add(item);
				}
			}
		}
		if(fileItems.size() > 0) {
			if(fileItems.size() == 1) {
				resultFile = fileItems.get(0);
			} else {
				int nextNum = 0;
				for(File fileItem : fileItems) {
					String fileName = fileItem.getName();
					int s = fileName.indexOf("(");
					if(s != -1) {
						int e = fileName.indexOf(")");
						int num = Integer.parseInt(fileName.substring(s + 1, e));
						if(num >= nextNum) {
							nextNum = num;
							resultFile = fileItem;
						}
					}
				}
			}
		} else {
			resultFile = new File(new StringBuilder(logDir).append("/").append(date).append(".log").toString());
		}
		return resultFile;
	}
	
	/**
	 * Keeps the first 8 characters as the date and increments the number in parentheses, 0 when
	 * absent: yyyyMMdd.log gives yyyyMMdd(1).log, yyyyMMdd(3).log gives yyyyMMdd(4).log.
	 */
	private File createNextFile(File oldFile, String logDirPath) {
		String fileName = oldFile.getName();
		String prefixFileName = fileName.substring(0, 8);
		int nextNum = 0;
		int s = fileName.indexOf("(");
		if(s != -1) {
			int e = fileName.indexOf(")");
			nextNum = Integer.parseInt(fileName.substring(s + 1, e));
		}
		String nextFileName = new StringBuilder(logDirPath).append("/").append(prefixFileName).append("(").append(nextNum + 1).append(").log").toString();
		return new File(nextFileName);
	}
	
	/**
	 * Cutoff is DateUtil's calendar moved back logSaveDate - 1 days; with 7, a file modified 6
	 * days and 1 minute earlier is deleted, one modified 5 days earlier stays.
	 */
	public void deleteLogFile(String logDirPath, int logSaveDate) {
		Calendar c = DateUtil.getSystemCalendar();
		c.add(Calendar.DAY_OF_YEAR, -(logSaveDate - 1));
		Date date = c.getTime();
		File[] files = searchFilelist(new File(logDirPath), date);
		deleteFiles(files);
	}
	
	public String getLogDirPath() {
		return logDirPath;
	}
	
	public Long getLogFileMaxSize() {
		return logFileMaxSize;
	}
	
}
