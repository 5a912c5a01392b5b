/*
 * Drives the HTTP layer against a local test server whose reply, status and recorded request are
 * set per path. The tests cover JSON requests and the error codes each failure maps to, custom
 * headers and method, a read timeout, raw byte replies, multipart and resumable uploads, and 3DES
 * transport encryption. Every callback pushes its result or error code onto one blocking queue.
 * next() waits up to 20 seconds for that queue, so each request is checked only after its callback
 * has fired.
 */
package com.zalbera.service.net.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalbera.service.encrypt.ThreeDESUtil;
import com.zalbera.service.entity.BaseEntity;
import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.net.http.core.HttpException;
import com.zalbera.service.net.http.core.callable.HttpTask;
import com.zalbera.service.net.http.core.entity.HttpPoolParameter;
import com.zalbera.service.net.http.core.entity.RequestHolder;
import com.zalbera.service.net.http.core.entity.RequestParamHolder;
import com.zalbera.service.net.http.core.entity.RequestType;
import com.zalbera.service.net.http.core.service.DefaultHttpService;
import com.zalbera.service.net.http.expand.ArrayByteHttpCallable;
import com.zalbera.service.net.http.expand.json.ICustomHttpCallable;
import com.zalbera.service.net.http.expand.json.IJsonCallable;
import com.zalbera.service.net.http.upload.interfaces.IUploadCallable;
import com.zalbera.service.net.http.upload.interfaces.IUploadResumeCallable;
import com.zalbera.service.utils.plug.FieldValueNotNull;
import com.zalbera.voiceevaluation.logic.common.http.entity.UploadResult;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpJobsTest {

	/**
	 * The token field must not be null in a parsed reply. A reply without it ends in the
	 * field-is-null error code.
	 */
	public static class Echo extends BaseEntity<Echo> {
		private static final long serialVersionUID = 1L;
		public String name;
		@FieldValueNotNull
		public String token;

		public String getToken() {
			return token;
		}
	}

	private LocalServer server;
	/**
	 * Holds up to 10 callback results: parsed objects, byte arrays, exceptions or integer error
	 * codes.
	 */
	private final BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(10);

	@Before
	public void start() throws Exception {
		server = new LocalServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	private Object next() throws InterruptedException {
		Object result = results.poll(20, TimeUnit.SECONDS);
		if (result == null) {
			throw new AssertionError("no callback");
		}
		return result;
	}

	private Echo echo() throws InterruptedException {
		Object result = next();
		if (!(result instanceof Echo)) {
			// A failed request puts an error code or exception here, and that value is shown in
			// the assertion message.
			throw new AssertionError("failed with " + result);
		}
		return (Echo) result;
	}

	private IJsonCallable<Echo> jsonCallable() {
		return new IJsonCallable<Echo>() {
			@Override
			public void onSuccess(Echo echo) {
				results.add(echo);
			}

			@Override
			public void onFailed(int errorCode, String msg) {
				results.add(errorCode);
			}
		};
	}

	@Test
	public void jsonRequestReachesSuccessOrItsErrorCode() throws Exception {
		// The reply name is non-ASCII, so the first assert also checks that the body is decoded as
		// UTF-8.
		server.reply("/api", 200, "{\"name\":\"\u4f60\u597d\",\"token\":\"t\"}");
		Echo request = new Echo();
		request.name = "req";
		HttpUtil.sendRequest(request, server.url("/api"), Echo.class, jsonCallable());
		assertEquals("\u4f60\u597d", echo().name);
		// Only non-null fields are sent, so the request body holds name but not token.
		assertEquals("{\"name\":\"req\"}", new String(server.bodies.get("/api"), "UTF-8"));

		server.reply("/api", 500, "oops");
		HttpUtil.sendRequest(server.url("/api"), Echo.class, jsonCallable());
		// A non-200 status reaches onFailed with the status itself as the code.
		assertEquals(500, next());

		server.reply("/api", 200, "");
		HttpUtil.sendRequest(server.url("/api"), Echo.class, jsonCallable());
		// An empty body gives the JSON-parse error code, while malformed JSON gives the default
		// HTTP error code.
		assertEquals(ServiceExceptionCode.jsonParseExceptionCode.getCodeValue(), next());

		server.reply("/api", 200, "{not json");
		HttpUtil.sendRequest(server.url("/api"), Echo.class, jsonCallable());
		assertEquals(ServiceExceptionCode.httpDefaultErrorCode.getCodeValue(), next());

		server.reply("/api", 200, "{\"name\":\"no token\"}");
		HttpUtil.sendRequest(server.url("/api"), Echo.class, jsonCallable());
		assertEquals(ServiceExceptionCode.fieldIsNullExceptionCode.getCodeValue(), next());

		String closed = server.url("/api");
		server.stop();
		// With the server stopped, the connection fails and some non-200 code is reported.
		HttpUtil.sendRequest(closed, Echo.class, jsonCallable());
		assertTrue((Integer) next() != 200);
	}

	@Test
	public void customHeadersAndRequestParametersAreSent() throws Exception {
		server.reply("/custom", 200, "{\"name\":\"ok\",\"token\":\"t\"}");
		HttpUtil.sendRequest(server.url("/custom"), Echo.class, new ICustomHttpCallable<Echo>() {
			@Override
			public void addHttpHeader(Map<String, String> headerFields) {
				headerFields.put("X-Test", "yes");
			}

			@Override
			public void setRequestParam(RequestParamHolder requestParamHolder) {
				// The callable can switch the request to GET. The server's record of the exchange
				// confirms the method and the extra header.
				requestParamHolder.setRequestType(RequestType.Get);
			}

			@Override
			public void onFailed(int errorCode, String msg) {
				results.add(errorCode);
			}

			@Override
			public void onSuccess(Echo echo) {
				results.add(echo);
			}
		});
		assertEquals("ok", echo().name);
		assertEquals("GET", server.exchanges.get("/custom").getRequestMethod());
		assertEquals("yes", server.exchanges.get("/custom").getRequestHeaders().getFirst("X-Test"));

		// a read timeout given through the setter applies to the request
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		DefaultHttpService service = new DefaultHttpService();
		service.setUrl("http://127.0.0.1:" + silent.getLocalPort() + "/");
		service.setReadTimeout(500);
		long start = System.currentTimeMillis();
		try {
			service.execute();
			fail("no timeout");
		} catch (HttpException e) {
			assertEquals(ServiceExceptionCode.socketTimeout.getCodeValue(), e.getErrorCode());
		}
		// The 500 ms timeout must take effect well under 10 seconds, instead of some longer
		// default.
		assertTrue(System.currentTimeMillis() - start < 10000);
		silent.close();
	}

	@Test
	public void rawBytesReplyIsHandedOn() throws Exception {
		server.reply("/bytes", 200, "abc");
		RequestHolder<Echo> holder = new RequestHolder<Echo>();
		holder.setUrl(server.url("/bytes"));
		holder.setHttpCallable(new ArrayByteHttpCallable() {
			@Override
			public void onHandleResponseData(byte[] datas) {
				results.add(datas);
			}

			@Override
			public void onHttpResponseError(int responseCode) {
				results.add(responseCode);
			}

			@Override
			public void onHttpError(HttpException httpException) {
				results.add(httpException);
			}
		});
		// The task is started directly with the HTTP pool parameter, bypassing HttpUtil. The byte
		// callback gets the reply body unchanged.
		new HttpTask<Echo>(HttpPoolParameter.getInstance(), holder).start();
		assertArrayEquals("abc".getBytes(), (byte[]) next());
	}

	private File wav(String content) throws Exception {
		// Every call rewrites the same a.wav with new content.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.wav");
		FileUtils.writeStringToFile(file, content, "UTF-8");
		return file;
	}

	private IUploadCallable<UploadResult> uploadCallable() {
		return new IUploadCallable<UploadResult>() {
			@Override
			public void onSuccess(UploadResult res, String msg) {
				results.add(res);
			}

			@Override
			public void onFailed(int error, String msg, String content) {
				results.add(error);
			}
		};
	}

	@Test
	public void uploadSendsTheFileAndParameters() throws Exception {
		server.reply("/up", 200, "{\"filePath\":\"http://127.0.0.1/f/a.wav\"}");
		Map<String, String> params = new HashMap<String, String>();
		params.put("dirType", "2");
		HttpUtil.upload(server.url("/up"), wav("RIFF-data"), params, UploadResult.class, uploadCallable());
		assertEquals("http://127.0.0.1/f/a.wav", ((UploadResult) next()).getFilePath());
		String body = new String(server.bodies.get("/up"), "UTF-8");
		// The multipart body carries the extra form field, a part named file, and the file's
		// bytes.
		assertTrue(body.contains("name=\"dirType\"") && body.contains("RIFF-data") && body.contains("name=\"file\""));

		server.reply("/up", 404, "");
		HttpUtil.upload(server.url("/up"), wav("x"), UploadResult.class, uploadCallable());
		// A 404 reply reaches onFailed with 404 as the error.
		assertEquals(404, next());
	}

	@Test
	public void resumableUploadSendsTheRestWithProgress() throws Exception {
		server.reply("/resume", 200, "{\"filePath\":\"p\"}");
		final long[] progress = new long[1];
		// Starting at offset 6 of "0123456789" sends only "6789". The body check looks for it
		// framed by CRLFs and confirms the first six bytes are absent.
		HttpUtil.uploadRandomAccessFile(server.url("/resume"), wav("0123456789"), null, UploadResult.class,
				new IUploadResumeCallable<UploadResult>() {
					@Override
					public void onSizeChange(long sizeChanged) {
						progress[0] = sizeChanged;
					}

					@Override
					public void onSuccess(UploadResult res, String msg) {
						results.add(res);
					}

					@Override
					public void onFailed(int error, String msg, String content) {
						results.add(error);
					}
				}, 6);
		assertEquals("p", ((UploadResult) next()).getFilePath());
		String body = new String(server.bodies.get("/resume"), "UTF-8");
		assertTrue(body.contains("\r\n\r\n6789\r\n") && !body.contains("012345"));
		// The last progress value reported equals the full length of the request body the server
		// received.
		assertEquals(server.bodies.get("/resume").length, progress[0]);
	}

	@Test
	public void threeDesEncryptsToHexWithTheTimeKey() throws Exception {
		// The key is a six-digit time string in HHmmss form.
		ThreeDESUtil.setTransportKey("083015");
		String hex = ThreeDESUtil.getEncryptString(ThreeDESUtil.getTransportKey(), "student1");
		assertTrue(hex.matches("[0-9a-f]+"));
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		// The six-digit key repeated four times makes the 24-byte DESede key the test decrypts
		// with. Decryption succeeds only if the utility uses the same key, ECB and PKCS5 padding.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("083015083015083015083015".getBytes(), "DESede"));
		byte[] bytes = new byte[hex.length() / 2];
		// Each pair of lower-case hex digits becomes one byte of ciphertext.
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		assertEquals("student1", new String(cipher.doFinal(bytes), "UTF-8"));
	}
}
