/*
 * Stand-in for the school server, which cannot be had here: a small working replacement on
 * 127.0.0.1 built on the JDK's HTTP server, reachable as http://127.0.0.1:PORT/EnglishEval.
 * It issues log ids with the server time, decrypts the 3DES login fields with the time key of
 * an issued log id (its own code, same scheme as the app) and checks them against
 * stubs/server/users.properties. It serves the exercise page (loginIF/ssi) that calls the app's
 * JavaScript bridge, and takes recordings at FileStorage/httpUploadFile, serving them back. It
 * offers the update package named in stubs/server/update.properties to older app versions and
 * serves it with Range support. For push messages it names the XMPP server (xmppPort, set by
 * whoever runs one on 127.0.0.1) and keeps the devices that report themselves (savemac), the
 * online states derived from them and the receipts it gets.
 */
package com.zalbera.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SchoolServer implements HttpHandler {

	public static final String CONTEXT = "/EnglishEval";
	public static final String OK = "200";
	public static final String LOGIN_FAILED = "100001";
	public static final String BAD_LOG_ID = "100002";
	public static final String BAD_UPLOAD = "100003";
	public static final String BAD_APP_ID = "100004";
	/** The app's update id (AppConstants.APPLICATION_UPDATA_ID). */
	public static final String APP_ID = "391000000001";

	/** Issued log ids and the server time that came with each. */
	final Map<String, String> logIds = new ConcurrentHashMap<String, String>();
	/** Session tokens and their login names. */
	final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	final Properties users = new Properties();
	/** The newest version held and its package file. */
	public String updateVersion;
	public File updatePackage;
	/** Port of the XMPP server on 127.0.0.1, when one runs. */
	public volatile int xmppPort;
	/** Devices reported by user id (savemac); a user with a device counts as online. */
	public final Map<String, String> devices = new ConcurrentHashMap<String, String>();
	/** Online states set from outside, in place of the derived ones. */
	public final Map<String, Integer> onlineStates = new ConcurrentHashMap<String, Integer>();
	/** Message ids of the receipts received. */
	public final List<String> receipts = new CopyOnWriteArrayList<String>();
	/** Uploaded files by name. */
	final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final HttpServer server;

	public SchoolServer(int port, File usersFile) throws IOException {
		InputStream in = new FileInputStream(usersFile);
		try {
			users.load(in);
		} finally {
			in.close();
		}
		Properties update = new Properties();
		File updateFile = new File(usersFile.getParentFile(), "update.properties");
		InputStream updateIn = new FileInputStream(updateFile);
		try {
			update.load(updateIn);
		} finally {
			updateIn.close();
		}
		updateVersion = update.getProperty("versionNo");
		updatePackage = new File(usersFile.getParentFile(), update.getProperty("package"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(CONTEXT, this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + getPort() + CONTEXT;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
			byte[] body = IOUtils.toByteArray(exchange.getRequestBody());
			if (path.equals("/loginIF/ssi")) {
				byte[] page = exercisePage(exchange.getRequestURI().getQuery());
				send(exchange, page == null ? 403 : 200, "text/html;charset=UTF-8", page == null ? new byte[0] : page);
				return;
			} else if (path.equals("/FileStorage/httpUploadFile")) {
				String name = store(exchange.getRequestHeaders().getFirst("Content-Type"), body);
				JSONObject reply = name == null ? result(BAD_UPLOAD) : result(OK).fluentPut("filePath", baseUrl() + "/files/" + name);
				send(exchange, name == null ? 400 : 200, "application/json;charset=UTF-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
				return;
			} else if (path.equals("/package/" + updatePackage.getName())) {
				sendRange(exchange, updatePackage);
				return;
			} else if (path.startsWith("/files/")) {
				byte[] file = files.get(path.substring("/files/".length()));
				send(exchange, file == null ? 404 : 200, "audio/wav", file == null ? new byte[0] : file);
				return;
			}
			JSONObject request = body.length == 0 ? new JSONObject() : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
			JSONObject reply;
			if (path.equals("/ClientApi/getCurrentTime")) {
				reply = result(OK).fluentPut("currentTime", now());
			} else if (path.equals("/ClientApi/getLoginLogId")) {
				String logId = UUID.randomUUID().toString().replace("-", "");
				String time = now();
				logIds.put(logId, time);
				reply = result(OK).fluentPut("currentTime", time).fluentPut("logId", logId);
			} else if (path.equals("/ClientApi/getXmppInfo")) {
				reply = result(OK).fluentPut("xmppIp", "127.0.0.1").fluentPut("xmppPort", String.valueOf(xmppPort))
						.fluentPut("xmppUser", "push").fluentPut("xmppPassword", "push").fluentPut("xmppUrl", baseUrl() + "/xmpp/");
			} else if (path.equals("/xmpp/online")) {
				JSONObject userMap = new JSONObject();
				JSONObject macMap = new JSONObject();
				for (Object user : request.getJSONArray("userIdList")) {
					String mac = devices.get(String.valueOf(user));
					Integer state = onlineStates.get(String.valueOf(user));
					userMap.put(String.valueOf(user), state != null ? state : mac != null ? 1 : 2);
					if (mac != null) {
						macMap.put(String.valueOf(user), mac);
					}
				}
				reply = result(OK).fluentPut("userMap", userMap).fluentPut("macMap", macMap);
			} else if (path.equals("/xmpp/savemac")) {
				devices.put(request.getString("userId"), request.getString("mac"));
				reply = result(OK);
			} else if (path.equals("/xmpp/receipt")) {
				receipts.add(request.getString("messageId"));
				reply = result(OK);
			} else if (path.equals("/ClientApi/getUpgradeInfo")) {
				reply = upgradeInfo(request);
			} else if (path.equals("/ClientApi/login")) {
				reply = login(request);
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			send(exchange, 200, "application/json;charset=UTF-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject login(JSONObject request) {
		String[] credentials = decryptCredentials(request.getString("loginId"), request.getString("staticPassword"),
				request.getString("logId"));
		if (credentials == null) {
			return result(BAD_LOG_ID);
		}
		String account = users.getProperty(credentials[0]);
		if (account == null || !account.split(",")[0].equals(credentials[1])) {
			return result(LOGIN_FAILED);
		}
		String token = UUID.randomUUID().toString();
		sessions.put(token, credentials[0]);
		return result(OK).fluentPut("token", token).fluentPut("userAccount", credentials[0])
				.fluentPut("loginId", credentials[0]).fluentPut("userName", account.split(",", 2)[1])
				.fluentPut("BJXS_appKey", "stub-app-" + credentials[0]).fluentPut("BJXS_secretKey", "stub-secret")
				.fluentPut("mainUrl", baseUrl() + "/");
	}

	/** The package fields only when the held version is newer than the request's. */
	private JSONObject upgradeInfo(JSONObject request) {
		if (!APP_ID.equals(request.getString("appId"))) {
			return result(BAD_APP_ID);
		}
		JSONObject reply = result(OK);
		if (compareVersions(updateVersion, request.getString("versionNo")) > 0 && updatePackage.isFile()) {
			reply.fluentPut("versionNo", updateVersion)
					.fluentPut("packagePath", baseUrl() + "/package/" + updatePackage.getName())
					.fluentPut("relativePath", "/package/" + updatePackage.getName())
					.fluentPut("packageSize", String.valueOf(updatePackage.length()));
		}
		return reply;
	}

	/** Compares dotted version numbers part by part; a missing version is the oldest. */
	static int compareVersions(String a, String b) {
		String[] left = String.valueOf(a).split("\\.");
		String[] right = String.valueOf(b).split("\\.");
		for (int i = 0; i < Math.max(left.length, right.length); i++) {
			int l = i < left.length && left[i].matches("\\d+") ? Integer.parseInt(left[i]) : 0;
			int r = i < right.length && right[i].matches("\\d+") ? Integer.parseInt(right[i]) : 0;
			if (l != r) {
				return l < r ? -1 : 1;
			}
		}
		return 0;
	}

	/** Sends a file, or its tail with 206 when the request asks for "bytes=N-". */
	private static void sendRange(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		byte[] data = FileUtils.readFileToByteArray(file);
		String range = exchange.getRequestHeaders().getFirst("Range");
		int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
		if (from >= data.length && range != null) {
			send(exchange, 416, "text/plain", new byte[0]);
			return;
		}
		if (range != null) {
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
		}
		send(exchange, range == null ? 200 : 206, "application/vnd.android.package-archive",
				Arrays.copyOfRange(data, from, data.length));
	}

	/** The exercise page for a valid token and credentials, null otherwise. */
	private byte[] exercisePage(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : String.valueOf(query).split("&")) {
			String[] keyValue = pair.split("=", 2);
			params.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
		}
		String user = sessions.get(String.valueOf(params.get("token")));
		String[] credentials = decryptCredentials(params.get("loginId"), params.get("staticPassword"), params.get("logId"));
		if (user == null || credentials == null || !user.equals(credentials[0])
				|| !users.getProperty(user).split(",")[0].equals(credentials[1])) {
			return null;
		}
		return FileUtils.readFileToString(new File("stubs/server/exercise.html"), StandardCharsets.UTF_8).replace("${user}", user)
				.replace("${uploadUrl}", baseUrl()).getBytes(StandardCharsets.UTF_8);
	}

	/** Keeps the "file" part of a multipart upload that has a dirType; its stored name, or null. */
	private String store(String contentType, byte[] body) {
		if (contentType == null || !contentType.contains("boundary=")) {
			return null;
		}
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0];
		String text = new String(body, StandardCharsets.ISO_8859_1);
		byte[] file = null;
		String fileName = null;
		boolean dirType = false;
		for (String part : text.split(Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0 || !part.endsWith("\r\n")) {
				continue;
			}
			String headers = part.substring(0, split);
			String content = part.substring(split + 4, part.length() - 2);
			if (headers.contains("name=\"dirType\"")) {
				dirType = content.length() > 0;
			} else if (headers.contains("name=\"file\"")) {
				file = content.getBytes(StandardCharsets.ISO_8859_1);
				Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
				fileName = name.find() ? name.group(1) : "upload";
			}
		}
		if (file == null || !dirType) {
			return null;
		}
		String stored = UUID.randomUUID().toString().substring(0, 8) + "-" + new File(fileName).getName();
		files.put(stored, file);
		return stored;
	}

	/**
	 * Finds the issued log id that the encrypted one decrypts to and decrypts the name and the
	 * password with its time key; an issued log id stays valid. Null when none matches.
	 */
	String[] decryptCredentials(String loginId, String password, String encryptedLogId) {
		for (Map.Entry<String, String> issued : logIds.entrySet()) {
			String key = issued.getValue().substring(11).replace(":", "");
			if (issued.getKey().equals(decrypt(key, encryptedLogId))) {
				return new String[] {decrypt(key, loginId), decrypt(key, password)};
			}
		}
		return null;
	}

	/** DESede/ECB/PKCS5Padding, the key string's bytes repeated to 24, hex text; null when it fails. */
	static String decrypt(String key, String hex) {
		try {
			byte[] keyBytes = new byte[24];
			byte[] source = key.getBytes(StandardCharsets.UTF_8);
			for (int i = 0; i < keyBytes.length; i++) {
				keyBytes[i] = source[i % source.length];
			}
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "DESede"));
			return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static JSONObject result(String code) {
		return new JSONObject().fluentPut("serverResult",
				new JSONObject().fluentPut("resultCode", code).fluentPut("resultMessage", OK.equals(code) ? "ok" : "failed"));
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
