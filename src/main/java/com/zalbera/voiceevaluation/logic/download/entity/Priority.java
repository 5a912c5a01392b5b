/*
 * Three download priorities with fixed ints. getInstance maps an int back and falls back to low;
 * for example, 7 or -1 gives low.
 */
package com.zalbera.voiceevaluation.logic.download.entity;

/**
 * 下载优先级，值越大越优先
 */
public enum Priority {
	low(0), middle(1), high(2);

	private final int value;

	private Priority(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static Priority getInstance(int value) {
		for (Priority priority : values()) {
			if (priority.value == value) {
				return priority;
			}
		}
		return low;
	}
}
