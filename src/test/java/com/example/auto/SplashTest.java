/*
 * Checks where Welcome_Activity leads: to LoginActivity without the logged-in flag, and to
 * AutoMainActivity once Stand.login has written it to Pref. It also checks that a splash stopped
 * before its delay opens nothing until it resumes. No server is started here; Stand.login only
 * writes Pref.
 */
package com.example.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.example.auto.ui.AutoMainActivity;
import com.example.auto.ui.LoginActivity;
import com.example.auto.ui.Welcome_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void opensLoginUnlessLoggedIn() throws Exception {
		Activity splash = Robolectric.buildActivity(Welcome_Activity.class).setup().get();
		assertEquals(LoginActivity.class, Stand.next(splash).getClass());
	}

	@Test
	public void opensMainScreenWhenLoggedIn() throws Exception {
		Stand.login("13800000001", "1");
		Activity splash = Robolectric.buildActivity(Welcome_Activity.class).setup().get();
		assertEquals(AutoMainActivity.class, Stand.next(splash).getClass());
	}

	@Test
	public void leavingWithinThreeSecondsOpensNothingUntilItComesBack() throws Exception {
		ActivityController<Welcome_Activity> splash = Robolectric.buildActivity(Welcome_Activity.class).setup();
		splash.pause().stop();
		// The test sleeps half a second past the three seconds named in its title, so any timer
		// left running would have fired by now.
		Thread.sleep(3500);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		// After restart and resume, the splash goes on to the login screen.
		splash.restart().resume();
		assertEquals(LoginActivity.class, Stand.next(splash.get()).getClass());
	}
}
