/*
 * Runs shell commands and Android property queries through Runtime.exec and turns their results
 * into a success flag or a string. Each call starts a process and drains its stderr and stdout on
 * two StreamReader threads. It joins both threads, then reads the collected text from the readers'
 * result fields. The property helpers build on getprop queries: the ABI is reduced to arm or x86,
 * and the serial is prefixed with the brand. Each helper ends by calling destroyProcess.
 */
package com.zalbera.service.command;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.zalbera.service.log.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommandUtil {
	
	/**
	 * When a command contains this text, the PROJECT_WARNING message on stderr no longer turns the
	 * result into a failure.
	 */
	private static final String PROJECT_CMD = "airplay_agent";
	
	private static final String PROJECT_WARNING = "has text relocations. This is wasting memory and is a security risk. Please fix";
	
	public static final String COMMAND_EXIT = "exit\n";
	public static final String COMMAND_LINE_END = "\n";
	
	public static final String TAG = CommandUtil.class.getSimpleName();
	
	/**
	 * Stderr containing this text makes command() fail whatever the exit status and whatever the
	 * command.
	 */
	private static final String UNALLOWED_USER = "Unallowed user";
	
	public static final String ARMABI = "arm";
	
	public static final String X86ABI = "x86";
	
	/**
	 * 执行命令
	 * @param command
	 * @return
	 */
	public static boolean command(String command) {
		// Runs the command inside a su shell. Returns true only when the shell exits with 0 and
		// stderr is either empty or, for a PROJECT_CMD command, holds the text relocation warning.
		boolean ret = false;
		Process process = null;
		DataOutputStream os = null;
		BufferedReader is = null;
		BufferedReader brError = null;
		try {
			Runtime runTime = Runtime.getRuntime();
			Logger.i("SU-TAG", "CommandUtil.java command() 111 start exec(su), command = " + command, true);
			process = runTime.exec("su");
			Logger.i("SU-TAG", "CommandUtil.java command() 222 end exec(su), command = " + command, true);
			// The writer thread is joined before the readers start, so its work on stdin is done
			// before stdout and stderr are drained.
			StreamWriter writer = new StreamWriter(new DataOutputStream(process.getOutputStream()), "Output", command);
			writer.start();
			writer.join();
			
			List<StreamReader> readerList = new ArrayList<StreamReader>();
			// Both streams are drained on their own threads, so a full pipe on one cannot stall
			// the shell while the other is being read.
			StreamReader readerError = new StreamReader(process.getErrorStream(), "Error");
			StreamReader readerInput = new StreamReader(process.getInputStream(), "Input");
			readerList.add(readerError);
			readerList.add(readerInput);
			readerError.start();
			readerInput.start();
			for (StreamReader reader : readerList) {
				// Each reader is joined until its stream ends, so the results checked below hold
				// all the output.
				reader.join();
			}
			
			int waitRet = process.waitFor();
			if (waitRet == 0) {
				ret = true;
			}
			Logger.i("SU-TAG", "CommandUtil.java command() 333 waitRet = " + waitRet + ", ret = " + ret, true);
			String error = readerError.readErrorStreamResult;
			String input = readerInput.readInputStreamResult;
			// Example: a command containing PROJECT_CMD that exits 0 with only the relocation
			// warning on stderr stays true. The same stderr for any other command gives false, and
			// so does any stderr text holding UNALLOWED_USER.
			if (error != null && error.length() > 0) {
				Logger.i("SU-TAG", "CommandUtil.java command() 444 command exec error message = \"" + error + "\";input msg = " + input, true);
				if (error.contains(UNALLOWED_USER)) {
					ret = false;
				} else if (command.indexOf(PROJECT_CMD) >= 0) {
					// the text relocation warning alone does not count as a failure
					int i = error.indexOf(PROJECT_WARNING);
					// indexOf returns -1 when the warning is absent. The exit status is kept when
					// the warning is found anywhere in the error text.
					if (i < 0) {
						ret = false;
					}
				} else {
					ret = false;
				}
			}
		} catch (Exception ex) {
			Logger.w(TAG, ex.getLocalizedMessage(), ex);
			ret = false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ex) {
					Logger.w(TAG, ex.getLocalizedMessage(), ex);
				}
			}
			
			if (os != null) {
				try {
					os.close();
				} catch (Exception ex) {
					Logger.w(TAG, ex.getLocalizedMessage(), ex);
				}
			}
			
			if (brError != null) {
				try {
					brError.close();
				} catch (Exception ex) {
					Logger.w(TAG, ex.getLocalizedMessage(), ex);
				}
			}
			
			destroyProcess(process);
		}
		Logger.i("SU-TAG", "CommandUtil.java command() 555 Comand exec 【" + (ret ? "success" : "faild") + "】 in SU mode!", true);
		return ret;
	}
	
	/**
	 * Runs the command directly, without su. Runtime.exec(String) splits the command on whitespace
	 * and does no shell parsing, so pipes, redirects and quotes reach the program as plain
	 * arguments. Returns true only for exit status 0 with no stderr text.
	 */
	public static boolean commandCommondNoSU(String command) {
		boolean ret = false;
		Process process = null;
		DataOutputStream os = null;
		BufferedReader brError = null;
		try {
			Runtime runTime = Runtime.getRuntime();
			process = runTime.exec(command);
			
			StreamReader readerError = new StreamReader(process.getErrorStream(), "Error");
			StreamReader readerInput = new StreamReader(process.getInputStream(), "Input");
			readerError.start();
			readerInput.start();
			readerError.join();
			readerInput.join();
			
			int waitRet = process.waitFor();
			if (waitRet == 0) {
				ret = true;
			}
			
			// Any stderr text fails the call even when the exit status is 0, and the early return
			// still runs the finally block.
			String errline = readerError.readErrorStreamResult;
			Logger.i(TAG, "command error message = " + errline, true);
			if (errline != null && errline.length() > 0) {
				ret = false;
				return ret;
			}
			
		} catch (Exception ex) {
			Logger.w(TAG, ex.getLocalizedMessage(), ex);
			ret = false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception ex) {
					Logger.w(TAG, ex.getLocalizedMessage(), ex);
				}
			}
			
			if (brError != null) {
				try {
					brError.close();
				} catch (Exception ex) {
					Logger.w(TAG, ex.getLocalizedMessage(), ex);
				}
			}
			destroyProcess(process);
		}
		return ret;
	}
	
	/**
	 * Reads ro.product.cpu.abi and returns X86ABI if the value contains "x86" in any letter case,
	 * otherwise ARMABI. For example, "x86_64" gives x86 and "arm64-v8a" gives arm. An empty value
	 * or any exception also gives arm.
	 */
	public static String getOSABI() {
		String osabi = ARMABI;
		Process process = null;
		try {
        	Log.d("TAG", "startProjection-->ro.product.cpu.abi=======runTime");
			process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
        	Log.d("TAG", "getOSABI-->ro.product.cpu.abi================");
        	StreamReader readerError = new StreamReader(process.getErrorStream(), "Error");
			StreamReader readerInput = new StreamReader(process.getInputStream(), "Input");
			readerError.start();
			readerInput.start();
			readerError.join();
			readerInput.join();
			String output = readerInput.readInputStreamResult;
        	Log.d("TAG", "getOSABI-->ro.product.cpu.abi readLine================" + output);
			
			if (output != null && !output.equals("")) {
				if (output.toLowerCase(Locale.getDefault()).contains("x86")) {
					osabi = X86ABI;
				}
			}
        	Log.d("TAG", "ro.product.cpu.abi================" + osabi);
		} catch (Exception e) {
			e.printStackTrace();
		}
		destroyProcess(process);
		return osabi;
	}
	
	/**
	 * Returns the ro.product.brand value as read, or the built-in default name when the output is
	 * empty or the query fails.
	 */
	public static String getOSBRAND() {
		String osbrand = "zalbera";
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("getprop ro.product.brand");
			
			StreamReader readerError = new StreamReader(process.getErrorStream(), "Error");
			StreamReader readerInput = new StreamReader(process.getInputStream(), "Input");
			readerError.start();
			readerInput.start();
			readerError.join();
			readerInput.join();
			String output = readerInput.readInputStreamResult;
			
			
			if (output != null && !output.equals("")) {
				osbrand = output;
			}
        	Log.d("TAG", "ro.product.brand================" + osbrand);
		} catch (Exception e) {
			e.printStackTrace();
		}
		destroyProcess(process);
		return osbrand;
	}

	/**
	 * Builds an id of the form brand_serial. The serial comes from ro.serialno, or from the
	 * Android ID setting when the property is empty or contains "123456789" or "0000". On an
	 * exception, the value reached so far is returned without the brand prefix.
	 */
	public static String getOSSERIAL(Context context) {
		String osserial = "";
		Process process = null;
		try {
			String osbrand = getOSBRAND();
			process = Runtime.getRuntime().exec("getprop ro.serialno");
			
			StreamReader readerError = new StreamReader(process.getErrorStream(), "Error");
			StreamReader readerInput = new StreamReader(process.getInputStream(), "Input");
			readerError.start();
			readerInput.start();
			readerError.join();
			readerInput.join();
			String output = readerInput.readInputStreamResult;
			
			
			if (output == null || output.equals("") || output.contains("123456789") || output.contains("0000")) {
				osserial = Settings.Secure.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
			} else {
				osserial = output;
			}
			// Values shorter than 16 characters are right-padded with '0'; for example, "abc123"
			// (6 characters) becomes "abc1230000000000". Longer values are kept whole.
			if (osserial.length() < 16) {
				while (osserial.length() < 16) {
					osserial += "0";
				}
			}
			osserial = osbrand + "_" + osserial;
        	Log.d("TAG", "ro.serialno================" + osserial);
		} catch (Exception e) {
			e.printStackTrace();
		}
		destroyProcess(process);
		return osserial;
	}

	/**
	 * Runs the command without su and returns its stdout text. The result is an empty string when
	 * there is no output or an exception occurs, and stderr and the exit status are ignored.
	 */
	public static String executeCommand(String command) {
		String result = "";
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(command);
			
			StreamReader readerError = new StreamReader(process.getErrorStream(), "Error");
			StreamReader readerInput = new StreamReader(process.getInputStream(), "Input");
			readerError.start();
			readerInput.start();
			readerError.join();
			readerInput.join();
			String output = readerInput.readInputStreamResult;
			if (output != null && !output.equals("")) {
				result = output;
			}
        	Log.d("TAG", "getprop ro.product.model ="  + result);
		} catch (Exception ex) {
			Logger.w(TAG, ex.getLocalizedMessage(), ex);
		}
		destroyProcess(process);
		return result;
	}
	/**
	 * 获取机器型号
	 * @return
	 */
	public static String getDeviceModel() {
		// The model text comes from executeCommand, so an empty string means the query gave no
		// output or failed.
		return executeCommand("getprop ro.product.model");
	}

	/**
	 * exitValue throws while the process is still running, so only a live process is destroyed;
	 * the stdin pipe is closed either way.
	 */
	private static void destroyProcess(Process process) {
		if (process != null) {
			try {
				process.getOutputStream().close();
			} catch (IOException e) {
				Logger.w(TAG, e.getLocalizedMessage(), e);
			}
			try {
				process.exitValue();
			} catch (IllegalThreadStateException e) {
				process.destroy();
			}
		}
	}
}
