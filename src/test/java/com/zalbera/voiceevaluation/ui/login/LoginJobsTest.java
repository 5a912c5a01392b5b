/*
 * Exercises the login screen against the SchoolServer. It covers the folders made at application
 * start, the server address dialog, the order of input checks, a failed login, and a successful
 * one with auto-login and a remembered account. It also covers leaving by the back key. Each test
 * builds a fresh LoginActivity through start and waits on background work with idleUntil or
 * waitForNextActivity; exits are caught as ExitTrapped from the base class.
 */
package com.zalbera.voiceevaluation.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.voiceevaluation.R;
import com.zalbera.voiceevaluation.logic.common.GlobalParameterManager;
import com.zalbera.voiceevaluation.logic.common.appprocess.ApplicationProcessFactory;
import com.zalbera.voiceevaluation.logic.common.init.InternalStorageFileDirectory;
import com.zalbera.voiceevaluation.ui.AppTestSupport;
import com.zalbera.voiceevaluation.ui.app.AppSharedPreferencesConfigUtil;
import com.zalbera.voiceevaluation.ui.app.VoiceEvaluationAppplication;
import com.zalbera.voiceevaluation.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends AppTestSupport {

	/**
	 * setup drives the activity through create, start, resume and visible, so its views are laid
	 * out and its listeners set.
	 */
	private LoginActivity start() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static String notice(LoginActivity activity) {
		return ((TextView) activity.findViewById(R.id.login_notice_text)).getText().toString();
	}

	private static void type(LoginActivity activity, String name, String password) {
		((EditText) activity.findViewById(R.id.login_main_count_edit)).setText(name);
		((EditText) activity.findViewById(R.id.login_main_password_edit)).setText(password);
	}

	/**
	 * The one-element array carries the intent out of the anonymous Callable, which can only
	 * capture final locals. If no activity is started within 20 seconds, idleUntil throws.
	 */
	private static Intent waitForNextActivity(final LoginActivity activity) throws Exception {
		final Intent[] next = new Intent[1];
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	@Test
	public void appStartMakesTheFoldersAndShowsTheLoginScreen() {
		((VoiceEvaluationAppplication) RuntimeEnvironment.getApplication()).onCreate();
		assertTrue(new File(InternalStorageFileDirectory.recorder.getValue()).isDirectory());
		assertTrue(new File(InternalStorageFileDirectory.updata.getValue()).isDirectory());
		LoginActivity activity = start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login_button).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.relativelayoutLoading).getVisibility());

		// Recreating the activity checks that the process's activity list drops the destroyed
		// instance and holds the new one, so a rotation leaves no stale entry.
		ActivityController<LoginActivity> rotated = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity before = rotated.get();
		rotated.recreate();
		assertFalse(ApplicationProcessFactory.getIApplicationProcess().getActivityList().contains(before));
		assertTrue(ApplicationProcessFactory.getIApplicationProcess().getActivityList().contains(rotated.get()));
	}

	@Test
	public void serverDialogChecksAndSavesTheAddress() throws Exception {
		LoginActivity activity = start();
		click(activity.findViewById(R.id.imageViewSetting));
		final Dialog dialog = ShadowDialog.getLatestDialog();
		EditText ip = (EditText) dialog.findViewById(R.id.ipset_service_input);
		EditText port = (EditText) dialog.findViewById(R.id.ipset_port_input);

		// With both fields empty, confirming shows the empty-input toast and keeps the dialog
		// open.
		click(dialog.findViewById(R.id.ipset_bottom_yes));
		assertTrue(toastLines().contains(activity.getString(R.string.interaction_exercise_request_data_empty)));
		// A valid port with a malformed address yields the address-verification toast, so the
		// address format is checked on its own.
		ip.setText("_127.0.0.1");
		port.setText(String.valueOf(server.getPort()));
		click(dialog.findViewById(R.id.ipset_bottom_yes));
		assertTrue(toastLines().contains(activity.getString(R.string.systemset_portal_url_verification)));

		// A valid address stores a value equal to server.baseUrl(), which is built from the
		// address and port fields.
		ip.setText("127.0.0.1");
		click(dialog.findViewById(R.id.ipset_bottom_yes));
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !dialog.isShowing();
			}
		});
		assertEquals(server.baseUrl(), SingletonFactory.getInstance(AppSharedPreferencesConfigUtil.class).getIp());

		// The reopened dialog is prefilled with the saved address; confirming it unchanged closes
		// the dialog with the unchanged toast.
		click(activity.findViewById(R.id.imageViewSetting));
		final Dialog again = ShadowDialog.getLatestDialog();
		assertEquals("127.0.0.1", ((EditText) again.findViewById(R.id.ipset_service_input)).getText().toString());
		click(again.findViewById(R.id.ipset_bottom_yes));
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !again.isShowing();
			}
		});
		assertTrue(toastLines().contains(activity.getString(R.string.systemset_portal_check_unchange)));

		click(activity.findViewById(R.id.imageViewSetting));
		Dialog closed = ShadowDialog.getLatestDialog();
		((EditText) closed.findViewById(R.id.ipset_port_input)).setText("1");
		// Closing with the top button drops the edited port, so the stored address stays as it
		// was.
		click(closed.findViewById(R.id.ipset_top_xx));
		assertFalse(closed.isShowing());
		assertEquals(server.baseUrl(), SingletonFactory.getInstance(AppSharedPreferencesConfigUtil.class).getIp());
	}

	@Test
	public void loginChecksItsInputAndRefusesAWrongPassword() throws Exception {
		final LoginActivity activity = start();
		// The checks run in a fixed order: missing server address, then empty account, then empty
		// password, each shown only after the previous check passes.
		click(activity.findViewById(R.id.login_button));
		assertEquals("请先设置服务器", notice(activity));
		useServer();
		click(activity.findViewById(R.id.login_button));
		assertEquals("账号不能为空", notice(activity));
		type(activity, "student1", "");
		click(activity.findViewById(R.id.login_button));
		assertEquals("密码不能为空", notice(activity));

		// After a wrong password the test waits for the failure notice. The loading overlay must
		// then be hidden again, and no next screen may have started.
		type(activity, "student1", "wrong");
		click(activity.findViewById(R.id.login_button));
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "登录失败,请检查账号和网络".equals(notice(activity));
			}
		});
		assertEquals(View.GONE, activity.findViewById(R.id.relativelayoutLoading).getVisibility());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void loginOpensTheMainScreenAndRemembersTheAccount() throws Exception {
		useServer();
		LoginActivity activity = start();
		type(activity, "student1", "123456");
		((CheckBox) activity.findViewById(R.id.checkBoxAutoLogin)).setChecked(true);
		click(activity.findViewById(R.id.login_button));
		assertEquals(MainActivity.class.getName(), waitForNextActivity(activity).getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// After login, the current user's app key is tied to the account name, and the main URL is
		// the base address with a trailing slash.
		assertEquals("stub-app-student1", GlobalParameterManager.getInstance().getCurrentUser().getBJXS_appKey());
		assertEquals(server.baseUrl() + "/", GlobalParameterManager.getInstance().getMainUrl());
		AppSharedPreferencesConfigUtil config = SingletonFactory.getInstance(AppSharedPreferencesConfigUtil.class);
		assertEquals("student1", config.getLoginName());
		assertEquals(1, config.getAutoLoginFlag());

		// A new login screen with flag 1 logs in by itself without any input.
		LoginActivity auto = start();
		assertEquals(MainActivity.class.getName(), waitForNextActivity(auto).getComponent().getClassName());

		// With the flag cleared, typing a prefix of the saved account offers that account as a
		// suggestion. The adapter fills asynchronously, hence the wait.
		config.setAutoLoginFlag(0);
		LoginActivity offered = start();
		AutoCompleteTextView account = (AutoCompleteTextView) offered.findViewById(R.id.login_main_count_edit);
		account.setText("stu");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return account.getAdapter().getCount() > 0;
			}
		});
		assertEquals("student1", account.getAdapter().getItem(0));
	}

	@Test
	public void backKeyOnTheLoginScreenExits() {
		LoginActivity activity = start();
		try {
			// ACTION_UP of the back key triggers System.exit, which the base class turns into
			// ExitTrapped; the activity is already finishing when it is thrown.
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			fail("the app did not exit");
		} catch (ExitTrapped expected) {
			assertTrue(activity.isFinishing());
		}
	}
}
