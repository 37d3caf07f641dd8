/*
 * Runs the app once under Robolectric to check start-up. It starts StubServer, saves its address
 * as SERVER so requests built through Pref.url go there, and opens the launcher activity, printing
 * its class, title and visible texts. It then idles the main looper for up to ten seconds until
 * that screen starts another activity, prints that one too, and stops the server.
 */
package com.example.auto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.auto.stub.StubServer;
import com.example.auto.util.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the stand-in server, points the app at it, opens the launcher activity under
 * Robolectric and prints each screen it reaches. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(0);
		Application app = RuntimeEnvironment.getApplication();
		// This has to be stored before any activity is built, because Pref.url reads SERVER each
		// time an address is built.
		Pref.putString(app, "SERVER", server.url());
		System.out.println("stand-in server: " + server.url());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = open(launch);
		Intent next = null;
		long deadline = System.currentTimeMillis() + 10000;
		// Polls every 100 ms. Each pass idles the main looper so posted work such as reply
		// callbacks runs, then checks for a started activity. After 10 s with none, only the first
		// screen is printed.
		while (next == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(screen).getNextStartedActivity();
		}
		if (next != null) {
			open(next);
		}
		server.stop();
	}

	private Activity open(Intent intent) throws Exception {
		Activity activity = Stand.build(intent);
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("screen: " + activity.getClass().getName());
		TextView title = (TextView) activity.findViewById(R.id.menu_bar_title);
		// Screens built on Base with a title bar show menu_bar_title; other screens fall back to
		// the activity title.
		System.out.println("  title: " + (title != null ? title.getText() : activity.getTitle()));
		System.out.println("  shown:" + texts);
		return activity;
	}

	private void collect(View view, StringBuilder texts) {
		// A hidden or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			// Empty text falls back to the hint, marked (hint); empty text with no hint adds
			// nothing. EditText is a TextView, so typed contents count here too.
			if (text.length() > 0) {
				texts.append(" [").append(text).append(']');
			} else if (hint != null) {
				texts.append(" [").append(hint).append(" (hint)]");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
