/*
 * Names five log levels whose ints, from 2 to 6, are returned by getValue. Levels compare by that
 * value.
 */
package com.zalbera.service.log;

/**
 * 日志级别，取值与android.util.Log的优先级相同，值越大级别越高
 */
public enum LogLevel {
	Verbose(2), Debug(3), Info(4), Warn(5), Error(6);

	private final int value;

	private LogLevel(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
