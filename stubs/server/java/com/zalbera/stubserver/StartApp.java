/*
 * Starts the program as its host does: the stand-in school server on 127.0.0.1, then the
 * Application and its launcher LoginActivity in Robolectric, and prints what the login screen
 * shows. Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.zalbera.stubserver;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalbera.voiceevaluation.ui.app.VoiceEvaluationAppplication;
import com.zalbera.voiceevaluation.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		SchoolServer server = new SchoolServer(Integer.getInteger("port", 0), new File("stubs/server/users.properties"));
		System.out.println("School server: " + server.baseUrl());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		((VoiceEvaluationAppplication) RuntimeEnvironment.getApplication()).onCreate();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		System.out.println("Login screen:");
		print(activity.getWindow().getDecorView());
		server.stop();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString()
					: "[" + text.getHint() + "]";
			System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
