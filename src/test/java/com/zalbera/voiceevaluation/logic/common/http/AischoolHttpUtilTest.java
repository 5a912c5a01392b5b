/*
 * Exercises the request helpers of AischoolHttpUtil against LocalServer. Before each test the base
 * address in the app's preference config is pointed at the server, and replies are registered per
 * path so parsing and error handling can be checked. Asynchronous results land on one queue:
 * successes as the parsed object, failures as the Integer code, so next() plus a type check tells
 * which callback fired. The stored exchanges and bodies show which headers and multipart fields
 * were sent.
 */
package com.zalbera.voiceevaluation.logic.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbera.aischool.service.entity.DefaultReseponse;
import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.net.http.LocalServer;
import com.zalbera.voiceevaluation.logic.common.GlobalParameterManager;
import com.zalbera.voiceevaluation.logic.common.http.entity.UploadResult;
import com.zalbera.voiceevaluation.logic.login.model.UserInfo;
import com.zalbera.voiceevaluation.logic.login.rsp.GetCurrentTimeRsp;
import com.zalbera.voiceevaluation.ui.app.AppSharedPreferencesConfigUtil;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AischoolHttpUtilTest {

	private LocalServer server;
	private final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

	@Before
	public void start() throws Exception {
		// Dropping cached singletons makes the config below a fresh instance, so a base address
		// holding an earlier server's port does not linger.
		SingletonFactory.releaseCache();
		server = new LocalServer();
		// Relative calls are resolved against this base, so "/ClientApi/getCurrentTime" is
		// requested as "/EnglishEval/ClientApi/getCurrentTime".
		SingletonFactory.getInstance(AppSharedPreferencesConfigUtil.class).setIp(server.url("/EnglishEval"));
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Generic so each call site fixes the response type; onSuccess queues the message and onFailed
	 * queues only the code, boxed to Integer.
	 */
	private <M> ISimpleJsonCallable<M> callable() {
		return new ISimpleJsonCallable<M>() {
			public void onSuccess(M jsonMessage) {
				results.add(jsonMessage);
			}

			public void onFailed(int errorCode, String errorMsg) {
				results.add(errorCode);
			}
		};
	}

	private Object next() throws InterruptedException {
		Object result = results.poll(20, TimeUnit.SECONDS);
		assertTrue("no callback", result != null);
		return result;
	}

	@Test
	public void platformCallsCheckTheResultCode() throws Exception {
		String ok = "{\"serverResult\":{\"resultCode\":\"200\",\"resultMessage\":\"ok\"},\"currentTime\":\"2026-12-13 08:30:15\"}";
		server.reply("/EnglishEval/ClientApi/getCurrentTime", 200, ok);
		// A serverResult resultCode of "200" counts as success, so the parsed GetCurrentTimeRsp is
		// queued.
		AischoolHttpUtil.callInterface(null, "/ClientApi/getCurrentTime", GetCurrentTimeRsp.class, this.<GetCurrentTimeRsp>callable());
		assertEquals("2026-12-13 08:30:15", ((GetCurrentTimeRsp) next()).getCurrentTime());
		// The exchange kept by LocalServer lets the request headers be read after the reply was
		// sent.
		assertEquals("391000000000", server.exchanges.get("/EnglishEval/ClientApi/getCurrentTime").getRequestHeaders().getFirst("X-Application-ID"));

		server.reply("/abs", 200, "{\"serverResult\":{\"resultCode\":\"100001\",\"resultMessage\":\"bad\"}}");
		// callAllInterface takes an absolute URL and skips the configured base; a resultCode other
		// than "200" comes back through onFailed as that number, here 100001.
		AischoolHttpUtil.callAllInterface(null, server.url("/abs"), GetCurrentTimeRsp.class, this.<GetCurrentTimeRsp>callable());
		assertEquals(100001, next());
		// An empty reply makes LocalServer send no content, and the helper reports code 19 for it.
		server.reply("/abs", 200, "");
		AischoolHttpUtil.callAllInterface(null, server.url("/abs"), GetCurrentTimeRsp.class, this.<GetCurrentTimeRsp>callable());
		assertEquals(19, next());
	}

	@Test
	public void headedCallsSendTheUserAndReportAuthFailure() throws Exception {
		UserInfo user = new UserInfo();
		user.setUserAccount("student1");
		user.setToken("tok");
		// The current user supplies the token that the headed calls send.
		GlobalParameterManager.getInstance().setCurrentUser(user);
		server.reply("/EnglishEval/ClientApi/x", 200, "{\"serverResult\":{\"resultCode\":\"200\"}}");
		AischoolHttpUtil.callInterfaceAddHead(null, "/ClientApi/x", DefaultReseponse.class, this.<DefaultReseponse>callable());
		assertTrue(next() instanceof DefaultReseponse);
		assertEquals("tok", server.exchanges.get("/EnglishEval/ClientApi/x").getRequestHeaders().getFirst("X-User-Token"));
		assertEquals("2", server.exchanges.get("/EnglishEval/ClientApi/x").getRequestHeaders().getFirst("X-Device-Type"));

		// reply() overwrites the earlier entry for the same path, and the absolute-URL headed
		// variant hands 172001 to onFailed.
		server.reply("/EnglishEval/ClientApi/x", 200, "{\"serverResult\":{\"resultCode\":\"172001\"}}");
		AischoolHttpUtil.callInterfaceAddHeadWithAbsUrl(null, server.url("/EnglishEval/ClientApi/x"), DefaultReseponse.class, this.<DefaultReseponse>callable());
		assertEquals(172001, next());
	}

	@Test
	public void uploadAddsTheDirTypeAndPath() throws Exception {
		// The upload goes to the given address with "/FileStorage/httpUploadFile" appended, which
		// is why the reply is registered there.
		server.reply("/up/FileStorage/httpUploadFile", 200, "{\"filePath\":\"http://127.0.0.1/files/r.wav\"}");
		File wav = new File(RuntimeEnvironment.getApplication().getFilesDir(), "r.wav");
		// The content only needs to exist; the server never checks it.
		FileUtils.writeStringToFile(wav, "wav", "UTF-8");
		IHttpUploadCallable callable = new IHttpUploadCallable() {
			public void onSuccess(UploadResult data) {
				results.add(data);
			}

			public void onFailed(int errorCode, String errorMsg, String filePath) {
				results.add(errorCode + " " + filePath);
			}
		};
		// Even with an empty extra-parameter map, the body carries a dirType multipart field with
		// value 2, as the check below finds.
		AischoolHttpUtil.upload(server.url("/up"), wav, new HashMap<String, String>(), callable);
		assertEquals("http://127.0.0.1/files/r.wav", ((UploadResult) next()).getFilePath());
		assertTrue(new String(server.bodies.get("/up/FileStorage/httpUploadFile"), "UTF-8").contains("name=\"dirType\"\r\n\r\n2\r\n"));

		// Nothing is registered under "/missing", so LocalServer answers 404 and onFailed gets
		// that status with the uploaded file's path.
		AischoolHttpUtil.upload(server.url("/missing"), wav, new HashMap<String, String>(), callable);
		assertEquals("404 " + wav.getPath(), next());
	}
}
