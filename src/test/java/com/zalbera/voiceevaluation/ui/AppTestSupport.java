/*
 * Base for the Robolectric app tests. Before each test it marks external storage mounted, clears
 * the singleton cache, resets the exit counter, starts a SchoolServer and installs a security
 * manager that turns System.exit into ExitTrapped. After each test it removes that manager and
 * stops the server. Subclasses log in with openMain, which fills the activity and webView fields.
 * They drive asynchronous work with idleUntil, which alternates main-looper idling with short
 * sleeps, and use click and toastLines to press views and read the toast shown last.
 */
package com.zalbera.voiceevaluation.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.stubserver.SchoolServer;
import com.zalbera.voiceevaluation.R;
import com.zalbera.voiceevaluation.ui.app.AppSharedPreferencesConfigUtil;
import com.zalbera.voiceevaluation.ui.common.listener.ClickEffectUtil;
import com.zalbera.voiceevaluation.ui.login.LoginActivity;
import com.zalbera.voiceevaluation.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Starts the stand-in school server, mounts the storage and traps System.exit for app tests. */
public abstract class AppTestSupport {

	/** Thrown in place of System.exit. */
	public static class ExitTrapped extends SecurityException {
		private static final long serialVersionUID = 1L;
	}

	/** How often System.exit was called since the test started, from any thread. */
	protected static volatile int exitCalls;

	/**
	 * Created fresh in startServer and stopped in stopServer; tests change its updateVersion and
	 * updatePackage to steer the update check.
	 */
	protected SchoolServer server;
	protected MainActivity activity;
	protected WebView webView;

	@Before
	public void startServer() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SingletonFactory.releaseCache();
		exitCalls = 0;
		// Port 0 is passed here, and tests never assume a fixed port: they read it back through
		// getPort and baseUrl.
		server = new SchoolServer(0, new File("stubs/server/users.properties"));
		// The empty checkPermission lets every other permission check pass, so only exits are
		// affected. checkExit throws, so System.exit unwinds back into the calling code as
		// ExitTrapped instead of ending the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitCalls++;
				throw new ExitTrapped();
			}
		});
	}

	@After
	public void stopServer() {
		// Cleared before stopping the server so that later tests, and JUnit itself, can exit
		// normally.
		System.setSecurityManager(null);
		server.stop();
	}

	/** Logs in through the login screen and opens the main screen it starts. */
	protected void openMain() throws Exception {
		// The address must be stored before the login screen is built, since the login click reads
		// it.
		useServer();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_main_count_edit)).setText("student1");
		((EditText) login.findViewById(R.id.login_main_password_edit)).setText("123456");
		click(login.findViewById(R.id.login_button));
		final Intent[] next = new Intent[1];
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(login).getNextStartedActivity();
				return next[0] != null;
			}
		});
		// Building MainActivity from the captured intent hands it whatever the login screen put
		// into that intent.
		activity = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		webView = (WebView) activity.findViewById(R.id.main_webView);
		// Waits for the first page load so callers can read the loaded URL at once.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(webView).getLastLoadedUrl() != null;
			}
		});
	}

	protected void useServer() {
		SingletonFactory.getInstance(AppSharedPreferencesConfigUtil.class).setIp(server.baseUrl());
	}

	protected static void click(View view) {
		// Zeroes the stored last-click time before every click, so each of a test's rapid
		// back-to-back clicks is handled.
		ClickEffectUtil.getInstance().setLastOnClickTime(0);
		view.performClick();
	}

	/** Runs the main looper until the condition holds, for 20 seconds at most. */
	protected static void idleUntil(Callable<Boolean> condition) throws Exception {
		// 400 rounds with 50 ms sleeps give the 20 seconds. The condition is checked after each
		// idle, so work posted to the main thread by the server or worker threads runs before it
		// is judged.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not reached");
	}

	/** The lines of the stacked message toast that ToastManager shows last. */
	protected static List<String> toastLines() {
		// Idling first runs any pending show of a toast.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> lines = new ArrayList<String>();
		Toast toast = ShadowToast.getLatestToast();
		// Returns an empty list when no toast was shown or its view is not a ViewGroup; list items
		// come before the text line.
		if (toast != null && toast.getView() instanceof ViewGroup) {
			ListView list = (ListView) toast.getView().findViewById(com.zalbera.voiceevaluation.R.id.list);
			for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
				lines.add(String.valueOf(list.getAdapter().getItem(i)));
			}
			TextView text = (TextView) toast.getView().findViewById(com.zalbera.voiceevaluation.R.id.toast_text);
			if (text != null) {
				lines.add(text.getText().toString());
			}
		}
		return lines;
	}
}
