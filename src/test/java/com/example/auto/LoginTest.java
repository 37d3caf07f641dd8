/*
 * Drives LoginActivity against a fresh StubServer for each test: login() types a phone and a
 * password and presses the button, and the tests then check which screen opened, which toast
 * showed and what Pref holds. setUp calls Stand.start, which stores the server's url in Pref,
 * before it builds the activity. tearDown runs Stand.settle before it stops the server, so that a
 * reply still on its way cannot reach the next test.
 */
package com.example.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Toast;

import com.example.auto.stub.StubServer;
import com.example.auto.ui.AutoMainActivity;
import com.example.auto.ui.LoginActivity;
import com.example.auto.util.Pref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private StubServer mServer;
	private LoginActivity mLogin;

	@Before
	public void setUp() throws Exception {
		mServer = Stand.start();
		mLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@After
	public void tearDown() throws InterruptedException {
		Stand.settle();
		mServer.stop();
	}

	private void login(String phone, String password) {
		((EditText) mLogin.findViewById(R.id.login_ET_phone)).setText(phone);
		((EditText) mLogin.findViewById(R.id.login_ET_password)).setText(password);
		mLogin.findViewById(R.id.login_Btn_login).performClick();
	}

	@Test
	public void goodPasswordOpensMainScreenAndStoresTheUser() throws Exception {
		login("13800138001", "123456");
		// Stand.next waits until the login screen starts another activity, then builds that
		// activity from its intent.
		assertEquals(AutoMainActivity.class, Stand.next(mLogin).getClass());
		// The key "NO" holds the logged-in flag, and "NO" is also the default, so this passes only
		// if login wrote "YES" there.
		assertEquals("YES", Pref.getString(mLogin, "NO", "NO"));
		assertEquals("13800138001", Pref.getString(mLogin, "PHONE", null));
		assertEquals("ST001", Pref.getString(mLogin, "STFID", null));
		// The USERID key holds the name from the stub server's login reply, not an id.
		assertEquals("王建国", Pref.getString(mLogin, "USERID", null));
	}

	@Test
	public void badInputShowsItsToastAndStays() throws Exception {
		login("", "123456");
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		login("13800138001", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// This password is wrong, so the check needs the server and the toast comes back
		// asynchronously; that is why the test uses until rather than a plain assert.
		login("13800138001", "654321");
		Stand.until(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		// With the server stopped, even the right password fails, this time at the network level.
		mServer.stop();
		login("13800138001", "123456");
		Stand.until(() -> "网络出错".equals(ShadowToast.getTextOfLatestToast()));
		// None of the four failures may leave the screen, start another one or set the logged-in
		// flag.
		assertFalse(mLogin.isFinishing());
		assertNull(shadowOf(mLogin).getNextStartedActivity());
		assertEquals("NO", Pref.getString(mLogin, "NO", "NO"));
	}
}
