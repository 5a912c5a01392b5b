package com.zalbera.service.command;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes one command and then "exit" to a process stream on its own thread, beside StreamReader.
 */
public class StreamWriter extends Thread {
	DataOutputStream os;
	String type;
	String command;

	public StreamWriter(DataOutputStream os, String type, String command) {
		this.os = os;
		this.type = type;
		this.command = command;
	}

	public void run() {
		try {
			// The command gets its line end first, so exit is sent on a line of its own.
			os.write((command + CommandUtil.COMMAND_LINE_END).getBytes());
			os.writeBytes(CommandUtil.COMMAND_EXIT);
			os.flush();
		} catch (IOException ioe) {
			System.out.println(">> StreamWriter IOException: " + ioe.getMessage());
		} finally {
			try {
				// Closed in finally, so the process input reaches end of stream even after a
				// failed write.
				os.close();
			} catch (IOException e) {
			}
		}
	}
}
