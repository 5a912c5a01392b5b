/*
 * Reads one input stream to its end on its own thread, echoing each line to standard output, then
 * stores the joined text in one of two public fields chosen by the type label. Both fields stay
 * null until the stream ends, so a caller reads them only after the thread finishes.
 */
package com.zalbera.service.command;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamReader extends Thread {
	InputStream is;
	String type;
	public String readInputStreamResult = null;
	public String readErrorStreamResult = null;

	public StreamReader(InputStream is, String type) {
		this.is = is;
		this.type = type;
	}

	public void run() {
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			String line = null;
			// Lines are joined with no separator, so "a" then "b" gives "ab"; a label other than
			// "Error" or "Input" leaves both fields null.
			String readResult = "";
			while ((line = br.readLine()) != null) {
				readResult += line;
				System.out.println("<< input : " + line);
			}
			if (type.equals("Error")) {
				readErrorStreamResult = readResult;
			} else if (type.equals("Input")) {
				readInputStreamResult = readResult;
			}
		} catch (IOException ioe) {
			System.out.println("<< StreamReader IOException: " + ioe.getMessage());
			ioe.printStackTrace();
		} catch (Exception e) {
			System.out.println("<< StreamReader Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			close(isr, br);
		}
	}

	public void close(InputStreamReader isr, BufferedReader br) {
		if (br != null) {
			try {
				br.close();
			} catch (IOException e) {
			}
		}
		if (isr != null) {
			try {
				isr.close();
			} catch (IOException e) {
			}
		}
	}
}
