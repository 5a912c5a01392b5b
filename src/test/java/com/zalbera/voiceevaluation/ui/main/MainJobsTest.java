/*
 * Exercises the main screen after a real login. It covers the page load and the reload after a
 * WebView error, the scoring-engine progress dialog, recording with scoring and upload, playback,
 * the logout kinds and the back-key exit dialog. The page side is the object registered as
 * "webaischool". The app answers by loading "javascript:" URLs, which tests read from the WebView
 * shadow with awaitScript. Microphone input comes from a ShadowAudioRecord source, which
 * clearSource removes after each test.
 */
package com.zalbera.voiceevaluation.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.voiceevaluation.R;
import com.zalbera.voiceevaluation.logic.common.init.InternalStorageFileDirectory;
import com.zalbera.voiceevaluation.logic.media.AudioRecoder;
import com.zalbera.voiceevaluation.ui.AppTestSupport;
import com.zalbera.voiceevaluation.ui.app.AppSharedPreferencesConfigUtil;
import com.zalbera.voiceevaluation.ui.login.LoginActivity;
import com.zalbera.voiceevaluation.ui.web.ITwVoiceEvauationCallback;
import com.zalbera.voiceevaluation.ui.widget.CommonCustDialog;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainJobsTest extends AppTestSupport {

	/**
	 * Without this, the sine source set by the recording test would stay in ShadowAudioRecord's
	 * static state for later tests.
	 */
	@After
	public void clearSource() {
		ShadowAudioRecord.clearSource();
	}

	/**
	 * Returns the object the activity added under the name the page calls, cast to the callback
	 * interface whose methods the page invokes.
	 */
	private ITwVoiceEvauationCallback bridge() {
		return (ITwVoiceEvauationCallback) shadowOf(webView).getJavascriptInterface("webaischool");
	}

	/**
	 * String.valueOf turns a still-null URL into "null", so the check fails instead of throwing.
	 * Callers load about:blank first whenever an earlier answer with the same prefix could match.
	 */
	private String awaitScript(final String prefix) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith(prefix);
			}
		});
		return shadowOf(webView).getLastLoadedUrl();
	}

	private void open() throws Exception {
		// Version "1.0" keeps the update dialog closed, as UpdateJobsTest shows, so it cannot
		// cover the dialogs these tests read.
		server.updateVersion = "1.0";
		openMain();
	}

	@Test
	public void mainPageLoadsTheExercisePageAndReloadsAfterAnError() throws Exception {
		open();
		String url = shadowOf(webView).getLastLoadedUrl();
		// The page URL carries a login token, and the page the server returns calls the bridge's
		// endRecoder.
		assertTrue(url.startsWith(server.baseUrl() + "/loginIF/ssi?token="));
		assertTrue(IOUtils.toString(new URL(url), "UTF-8").contains("window.webaischool.endRecoder"));

		// Reporting an error for the loaded URL must swap the WebView for the error layout.
		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "unreachable", url);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.webview_error_layout).getVisibility());
		// Loading a blank page first proves that the reload button loads the page URL again rather
		// than leaving the old one in place.
		webView.loadUrl("about:blank");
		click(activity.findViewById(R.id.wrong_reload_bt));
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		assertTrue(IOUtils.toString(new URL(url), "UTF-8").contains("window.webaischool.endRecoder"));
	}

	@Test
	public void scoringEngineDialogShowsUntilTheEngineIsReady() throws Exception {
		open();
		// The first dialog shown is the engine's progress dialog. It stays until the engine
		// reports ready, which SingEngine.newEngine does at once when an app key was configured.
		final ProgressDialog dialog = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !dialog.isShowing();
			}
		});
	}

	@Test
	public void recordingIsScoredUploadedAndReported() throws Exception {
		open();
		// Fills each read with 16-bit little-endian samples of a sine of amplitude 4000. Its RMS
		// is about 4000/√2 ≈ 2828, which SingEngine.stop maps to an overall score of round(2828 ×
		// 100 / 8192) = 35, so the recording is never silent.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				for (int i = 0; i + 1 < sizeInBytes; i += 2) {
					short sample = (short) (4000 * Math.sin(i / 10.0));
					audioData[offsetInBytes + i] = (byte) sample;
					audioData[offsetInBytes + i + 1] = (byte) (sample >> 8);
				}
				return sizeInBytes;
			}
		});
		// Indexed by singType - 1: singType 1 expects en.word.score and singType 5 expects
		// en.pict.score.
		String[] coreTypes = {"en.word.score", "en.sent.score", "en.pred.score", "en.pqan.score", "en.pict.score"};
		for (int singType = 1; singType <= 5; singType++) {
			// Clears the last URL so awaitScript cannot match the previous round's callback.
			webView.loadUrl("about:blank");
			bridge().startRecoder("{\"singType\":" + singType + ",\"content\":\"good|morning\",\"key\":\"good\",\"userId\":\"student1\"}");
			// Gives the recorder thread about 200 ms of audio, some 3200 samples at 16000 Hz.
			Thread.sleep(200);
			bridge().endRecoder(server.baseUrl(), "onRecordResult");
			String script = awaitScript("javascript: onRecordResult(201,");
			// The limit of 5 keeps commas inside the trailing JSON in the last part. The parts are
			// 201, the quoted file URL, the quoted local path, a number, and then the JSON
			// followed by the closing parenthesis that the substring drops.
			String[] parts = script.split(",", 5);
			String fileUrl = parts[1].replace("\"", "");
			String localPath = parts[2].replace("\"", "");
			assertTrue(localPath.startsWith(InternalStorageFileDirectory.recorder.getValue()));
			assertTrue(Float.parseFloat(parts[3]) > 0);
			JSONObject result = new JSONObject(parts[4].substring(0, parts[4].length() - 1));
			assertEquals(coreTypes[singType - 1], result.getJSONObject("result").getString("coreType"));
			// The uploaded copy fetched from the returned URL must have as many bytes as the local
			// recording.
			assertTrue(IOUtils.toByteArray(new URL(fileUrl)).length == new File(localPath).length());
		}

		// Uploading to a path the server does not serve ends with 202. A second end without a new
		// start, when no recording is running, ends with 203.
		bridge().startRecoder("{\"singType\":2,\"content\":\"hello\"}");
		bridge().endRecoder(server.baseUrl() + "/nowhere", "onRecordResult");
		assertEquals("javascript: onRecordResult(202,\"\",\"\")", awaitScript("javascript: onRecordResult(202"));
		bridge().endRecoder(server.baseUrl(), "onRecordResult");
		assertEquals("javascript: onRecordResult(203,\"\",\"\")", awaitScript("javascript: onRecordResult(203"));
	}

	@Test
	public void playbackPlaysStopsAndReportsTheEnd() throws Exception {
		open();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// without storage there is nothing to record into, and nothing breaks
		AudioRecoder.getInstance().startRecoder();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File local = new File(InternalStorageFileDirectory.recorder.getValue(), "played.wav");
		FileUtils.writeStringToFile(local, "RIFF", "UTF-8");
		// MediaInfo(100, 0) gives a 100 ms duration and no preparation delay, so 500 ms of looper
		// time lets playback finish.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(100, 0));
		// Playing a missing file first must not stop the play that follows; the existing file is
		// deleted once it has played out.
		bridge().startPlay(new File(local.getParent(), "gone.wav").getPath());
		bridge().startPlay(local.getPath());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertFalse(local.exists());

		String remote = server.baseUrl() + "/files/remote.wav";
		// The media lasts 1000 ms. Stopping at once and idling 2 s must produce no end callback,
		// while playing it through ends with code 205.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(remote), new ShadowMediaPlayer.MediaInfo(1000, 0));
		bridge().startRecoder2(remote, "onPlayEnd");
		bridge().stopPlayVideo();
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertFalse(String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith("javascript: onPlayEnd"));
		bridge().startRecoder2(remote, "onPlayEnd");
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertEquals("javascript: onPlayEnd(205)", awaitScript("javascript: onPlayEnd"));

		webView.loadUrl("about:blank");
		// A source registered with no media info ends with the same 205 callback.
		bridge().startRecoder2(server.baseUrl() + "/files/unknown.wav", "onPlayEnd");
		assertEquals("javascript: onPlayEnd(205)", awaitScript("javascript: onPlayEnd"));
	}

	@Test
	public void logoutFromThePageReturnsToLogin() throws Exception {
		open();
		// Kind "3" opens the login screen from the activity and clears the auto-login flag and the
		// stored password.
		bridge().logout("3");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		AppSharedPreferencesConfigUtil config = SingletonFactory.getInstance(AppSharedPreferencesConfigUtil.class);
		assertEquals(0, config.getAutoLoginFlag());
		assertEquals("", config.getPassword());

		// no screen is listed any more: the application itself opens the login screen
		bridge().logout("3");
		next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void forcedAndTimedOutLogoutAskToLogInAgainOrExit() throws Exception {
		open();
		// Kind "1" shows the forced-logout dialog, whose OK opens the login screen. Kind "2" shows
		// the timeout dialog, whose Cancel exits the app after dismissing the dialog.
		bridge().logout("1");
		Dialog forced = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.force_logout_tip),
				((TextView) forced.findViewById(R.id.tv_mid_content_text)).getText().toString());
		click(forced.findViewById(R.id.button_ExitOK));
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// A fresh login is needed because the first logout left the activity for the login screen.
		open();
		bridge().logout("2");
		Dialog timedOut = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.force_logtimeout_tip),
				((TextView) timedOut.findViewById(R.id.tv_mid_content_text)).getText().toString());
		try {
			click(timedOut.findViewById(R.id.button_Cancel));
			fail("the app did not exit");
		} catch (ExitTrapped expected) {
			assertFalse(timedOut.isShowing());
		}
	}

	@Test
	public void backKeyAsksBeforeExiting() throws Exception {
		open();
		// A CommonCustDialog built with just the activity closes on OK without exiting.
		CommonCustDialog plain = new CommonCustDialog(activity);
		plain.show();
		click(plain.findViewById(R.id.button_ExitOK));
		assertFalse(plain.isShowing());

		// The first back key only asks. Cancel closes the question and leaves the activity
		// running, while OK on the second question exits with the activity finishing.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.voice_exit_confrim_content),
				((TextView) exit.findViewById(R.id.tv_mid_content_text)).getText().toString());
		click(exit.findViewById(R.id.button_Cancel));
		assertFalse(exit.isShowing());
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		try {
			click(ShadowDialog.getLatestDialog().findViewById(R.id.button_ExitOK));
			fail("the app did not exit");
		} catch (ExitTrapped expected) {
			assertTrue(activity.isFinishing());
		}
	}
}
