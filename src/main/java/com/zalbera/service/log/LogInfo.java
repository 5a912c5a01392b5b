/*
 * Mutable record of one log entry, holding a preformatted timestamp string, the content text and
 * its LogLevel; LogManager joins the three into each file line.
 */
package com.zalbera.service.log;

import com.zalbera.service.entity.BaseEntity;

public class LogInfo extends BaseEntity<LogInfo> {
	
	private static final long serialVersionUID = 1L;
	
	protected String recordLogTime;
	
	protected String logConent;
	
	private LogLevel level;
	
	public String getRecordLogTime() {
		return recordLogTime;
	}
	
	public void setRecordLogTime(String recordLogTime) {
		this.recordLogTime = recordLogTime;
	}
	
	public String getLogConent() {
		return logConent;
	}
	
	public void setLogConent(String logConent) {
		this.logConent = logConent;
	}
	
	public LogLevel getLevel() {
		return level;
	}
	
	public void setLevel(LogLevel level) {
		this.level = level;
	}
	
	/**
	 * Debug text only; file lines are built separately in LogManager from the getters.
	 */
	@Override
	public String toString() {
		return "LogInfo [level=" + level + ", recordLogTime=" + recordLogTime
			+ ", logConent=" + logConent + "]";
	}
	
}
