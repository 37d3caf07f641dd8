package com.example.auto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.example.auto.stub.StubServer;
import com.example.auto.util.Pref;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Test helper: the stand-in server on a free port, the app pointed at it, and looper idling. */
public final class Stand {

	/** Base of the tests against the stand-in: started for each test, with 13800138001 logged in. */
	public abstract static class Case {

		protected StubServer mServer;

		@Before
		public void startStandIn() throws Exception {
			mServer = start();
			login("13800138001", "ST001");
		}

		@After
		public void stopStandIn() throws InterruptedException {
			settle();
			mServer.stop();
		}
	}

	public static StubServer start() throws Exception {
		StubServer server = StubServer.start(0);
		Pref.putString(app(), "SERVER", server.url());
		return server;
	}

	/** Logs the user in the way LoginActivity stores it. */
	public static void login(String phone, String stfid) {
		Pref.putString(app(), "NO", "YES");
		Pref.putString(app(), "PHONE", phone);
		Pref.putString(app(), "STFID", stfid);
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds, failing after ten seconds. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
	}

	/**
	 * Idles the main looper until no other thread has been in the app's or the HTTP library's code
	 * for 100 ms, so that no reply of this test reaches the next one.
	 */
	public static void settle() throws InterruptedException {
		long[] quietSince = { System.currentTimeMillis() };
		until(() -> {
			if (busy()) {
				quietSince[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - quietSince[0] >= 100;
		});
	}

	private static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : thread.getValue()) {
				String name = frame.getClassName();
				if (name.startsWith("com.loopj.") || name.startsWith("com.example.auto.") && !name.startsWith("com.example.auto.stub.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Waits for the activity to start another screen, and builds that screen. */
	public static Activity next(Activity from) throws Exception {
		Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return build(started[0]);
	}

	@SuppressWarnings("unchecked")
	public static Activity build(Intent intent) throws Exception {
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Answers the photo request the activity started last, as the camera (writing a JPEG to its
	 * EXTRA_OUTPUT) or the gallery (returning a JPEG's uri) would, and takes the request off the
	 * started list so that next() sees the screen opened after it.
	 */
	public static void answerWithPhoto(Activity activity) throws Exception {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).getNextStartedActivity();
		Intent result = new Intent();
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
			Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			writeJpeg(new File(output.getPath()));
		} else {
			File picked = new File(app().getCacheDir(), "picked" + System.nanoTime() + ".jpg");
			writeJpeg(picked);
			result.setData(Uri.fromFile(picked));
		}
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
	}

	private static void writeJpeg(File file) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}
}
