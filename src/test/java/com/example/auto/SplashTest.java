package com.example.auto;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.example.auto.ui.AutoMainActivity;
import com.example.auto.ui.LoginActivity;
import com.example.auto.ui.Welcome_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
