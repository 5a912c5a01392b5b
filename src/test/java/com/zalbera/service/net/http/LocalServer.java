/*
 * Runs a loopback HTTP server for tests. It answers each request path with the status and body
 * registered for it through reply(), and keeps the last request body and exchange per path for
 * later asserts. This object is the handler for the root context, so every path reaches handle().
 * The port is chosen when the constructor starts the server, which is why addresses must be built
 * with url().
 */
package com.zalbera.service.net.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A test HTTP server on 127.0.0.1: each path answers a fixed status and body, and the last
 * request body and headers of each path are kept.
 */
public class LocalServer implements HttpHandler {

	/**
	 * Each value holds the status as an Integer in slot 0 and the body String in slot 1; handle()
	 * casts them back in that order.
	 */
	public final Map<String, Object[]> replies = new ConcurrentHashMap<String, Object[]>();
	public final Map<String, byte[]> bodies = new ConcurrentHashMap<String, byte[]>();
	public final Map<String, HttpExchange> exchanges = new ConcurrentHashMap<String, HttpExchange>();
	private final HttpServer server;

	public LocalServer() throws IOException {
		// Port 0 lets the system pick a free port, and backlog 0 takes the default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void reply(String path, int status, String body) {
		replies.put(path, new Object[] {status, body});
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// A later request to the same path overwrites both this body and the stored exchange.
		bodies.put(path, IOUtils.toByteArray(exchange.getRequestBody()));
		exchanges.put(path, exchange);
		Object[] reply = replies.get(path);
		byte[] body = reply == null ? new byte[0] : ((String) reply[1]).getBytes("UTF-8");
		exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
		// Length -1 means no response body. An unregistered path therefore gets a 404 with nothing
		// sent, and a registered empty body keeps its status but also sends none.
		exchange.sendResponseHeaders(reply == null ? 404 : (Integer) reply[0], body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
