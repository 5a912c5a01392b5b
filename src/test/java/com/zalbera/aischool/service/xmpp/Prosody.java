/*
 * Starts a real prosody XMPP server for tests and controls it. The constructor picks a free local
 * port and writes a config and data folder named after that port. It hands the folder to the
 * prosody user, launches the server as that user, and returns only once the port accepts
 * connections. register() adds accounts through prosodyctl against the same config. stop() ends
 * the process and anything else started with that config path.
 */
package com.zalbera.aischool.service.xmpp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Debian's prosody on a free port of 127.0.0.1, run as the prosody user from a config and data
 * folder of its own: plain legacy login, no TLS, no s2s, one VirtualHost per host name.
 */
public class Prosody {

	public final int port;
	private final File dir;
	private final File config;
	private final Process process;

	public Prosody(String... hosts) throws Exception {
		// Binding port 0 makes the OS hand out an unused port. The socket is closed right away so
		// prosody can bind that port itself.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		// The folder name carries the port, so two servers started in the same run get separate
		// pid, log and data files.
		dir = new File("target/prosody-" + port).getAbsoluteFile();
		new File(dir, "data").mkdirs();
		config = new File(dir, "prosody.cfg.lua");
		StringBuilder text = new StringBuilder()
				.append("pidfile = \"").append(dir).append("/prosody.pid\"\n")
				.append("data_path = \"").append(dir).append("/data\"\n")
				.append("log = \"").append(dir).append("/prosody.log\"\n")
				.append("c2s_ports = { ").append(port).append(" }\n")
				.append("c2s_interfaces = { \"127.0.0.1\" }\n")
				.append("s2s_ports = { }\n")
				.append("modules_enabled = { \"roster\"; \"saslauth\"; \"legacyauth\"; \"disco\"; \"posix\" }\n")
				.append("modules_disabled = { \"s2s\"; \"tls\" }\n")
				.append("authentication = \"internal_plain\"\n")
				.append("c2s_require_encryption = false\n")
				.append("allow_unencrypted_plain_auth = true\n");
		// Each host name becomes its own VirtualHost, so accounts can be registered under any of
		// these domains.
		for (String host : hosts) {
			text.append("VirtualHost \"").append(host).append("\"\n");
		}
		FileWriter writer = new FileWriter(config);
		writer.write(text.toString());
		writer.close();
		// The server runs as the prosody user, so that user must own the config and data folder
		// before launch.
		run("chown", "-R", "prosody", dir.getPath());
		process = new ProcessBuilder("runuser", "-u", "prosody", "--", "prosody", "--config", config.getPath())
				.redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
		// Polls for readiness up to 100 times. Each try is a connect with a 200 ms timeout,
		// followed by a 100 ms pause when it fails. The first accepted connection ends the
		// constructor.
		for (int i = 0; i < 100; i++) {
			try {
				new Socket().connect(new InetSocketAddress("127.0.0.1", port), 200);
				return;
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		// Cleans up the half-started server before reporting that the port never opened.
		stop();
		throw new IllegalStateException("prosody did not open port " + port);
	}

	public void register(String user, String host, String password) throws Exception {
		run("prosodyctl", "--config", config.getPath(), "register", user, host, password);
	}

	/**
	 * Runs a helper command to completion with stderr merged into stdout. All output is read
	 * before waitFor so a full pipe cannot stall the child. Any non-zero exit becomes an
	 * IllegalStateException naming the command.
	 */
	private static void run(String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		if (p.waitFor() != 0) {
			throw new IllegalStateException("failed: " + String.join(" ", command));
		}
	}

	public void stop() throws Exception {
		process.destroy();
		// Matches on the config path, which is unique per instance. This reaches the prosody
		// process started under runuser as well as the direct child.
		run("pkill", "-f", config.getPath());
		process.waitFor();
	}
}
