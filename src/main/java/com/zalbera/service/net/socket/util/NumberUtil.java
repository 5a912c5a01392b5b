/*
 * Converts an int to four big-endian bytes; for example, 258 becomes 0, 0, 1, 2.
 */
package com.zalbera.service.net.socket.util;

/**
 * 数字转换
 */
public class NumberUtil {

	/** 高位在前，与DataInputStream.readInt一致 */
	public static byte[] intToBytes(int value) {
		return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
	}
}
