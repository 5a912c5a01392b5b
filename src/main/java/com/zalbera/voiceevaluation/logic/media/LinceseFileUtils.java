/*
 * Writes a WAV file in three steps that must run in order. fopen truncates the file and writes a
 * header with zero lengths, fwrite appends raw PCM bytes after it, and fclose rewrites the header
 * with the real sizes before closing.
 */
package com.zalbera.voiceevaluation.logic.media;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录音文件：16kHz、16位、单声道的WAV。fopen先写44字节的头，fclose时补上长度。
 */
public class LinceseFileUtils {

	private static final int HEADER_SIZE = 44;
	private static final int SAMPLE_RATE = 16000;
	private static final int CHANNELS = 1;
	private static final int BITS = 16;

	public static RandomAccessFile fopen(String path) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		// Truncates first so that an older, longer file at the same path leaves no trailing bytes.
		raf.setLength(0);
		raf.write(header(0));
		return raf;
	}

	public static void fwrite(RandomAccessFile file, byte[] buf, int off, int len) throws IOException {
		file.write(buf, off, len);
	}

	public static void fclose(RandomAccessFile file) throws IOException {
		try {
			file.seek(0);
			// The data length is the file size minus the 44 header bytes. One second of audio is
			// 32000 bytes, so this writes 32000 as the data size and 32036 as the RIFF size.
			file.write(header((int) file.length() - HEADER_SIZE));
		} finally {
			file.close();
		}
	}

	private static byte[] header(int dataLength) {
		int byteRate = SAMPLE_RATE * CHANNELS * BITS / 8;
		byte[] h = new byte[HEADER_SIZE];
		put(h, 0, "RIFF");
		putInt(h, 4, 36 + dataLength);
		put(h, 8, "WAVE");
		put(h, 12, "fmt ");
		putInt(h, 16, 16);
		putShort(h, 20, 1);
		putShort(h, 22, CHANNELS);
		putInt(h, 24, SAMPLE_RATE);
		putInt(h, 28, byteRate);
		putShort(h, 32, CHANNELS * BITS / 8);
		putShort(h, 34, BITS);
		put(h, 36, "data");
		putInt(h, 40, dataLength);
		return h;
	}

	private static void put(byte[] h, int at, String text) {
		for (int i = 0; i < text.length(); i++) {
			h[at + i] = (byte) text.charAt(i);
		}
	}

	/**
	 * Little-endian, as WAV needs: the low 16 bits go first, and each short puts its low byte
	 * first. For example, 16000 is written as 80 3E 00 00.
	 */
	private static void putInt(byte[] h, int at, int value) {
		putShort(h, at, value);
		putShort(h, at + 2, value >>> 16);
	}

	private static void putShort(byte[] h, int at, int value) {
		h[at] = (byte) value;
		h[at + 1] = (byte) (value >>> 8);
	}
}
