/*
 * Follows car-keeper orders (the 车管家服务 kind) from the main screen's lists through
 * OwnerInfoActivity01 or OwnerInfoActivity02, the feedback screen OnwSubmitActivity and the photo
 * screen OnwSubmitActivity02. Each test runs against the StubServer and logged-in user that
 * Stand.Case sets up. Screens are reached either by navigating (keeperList, then tapRow) or by
 * building them straight from an intent with string extras (build). Photo requests are answered
 * with Stand.answerWithPhoto, and ownPhotos and links read back what the server stored. Tests that
 * stop mServer and then need the server again assign it a new one from Stand.start, so that the
 * teardown in Stand.Case stops the server that is running.
 */
package com.example.auto;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.auto.ui.AutoMainActivity;
import com.example.auto.ui.OnwSubmitActivity;
import com.example.auto.ui.OnwSubmitActivity02;
import com.example.auto.ui.OwnerInfoActivity01;
import com.example.auto.ui.OwnerInfoActivity02;
import com.example.auto.util.ViewFullImg;

import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Car-keeper orders in hand: the feedback (OnwSubmitActivity), then the photos (OnwSubmitActivity02). */
@RunWith(RobolectricTestRunner.class)
public class OwnerOrderTest extends Stand.Case {

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Opens the main screen's tile and switches its list to 车管家服务. */
	private static Activity keeperList(int tile) throws Exception {
		AutoMainActivity main = Robolectric.buildActivity(AutoMainActivity.class).setup().get();
		MainScreenTest.tap(main.findViewById(tile));
		Activity list = Stand.next(main);
		// The list loads asynchronously, so this waits for an adapter before it switches kind;
		// otherwise the first load could overwrite the switch.
		Stand.until(() -> ((ListView) list.findViewById(R.id.LV)).getAdapter() != null);
		list.findViewById(R.id.LL_TypeSelect).performClick();
		// select_dialog_Txt03 is the third entry of the selector, the one that WaitTakeInTest
		// pairs with 车管家服务.
		ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_Txt03).performClick();
		Stand.until(() -> "车管家服务".equals(text(list, R.id.Txt_TypeSelect)));
		return list;
	}

	private static List<String> billids(Activity list) {
		ListView lv = (ListView) list.findViewById(R.id.LV);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each item is serialized and then parsed again with fastjson, so "billid" can be read
			// whatever class the adapter holds.
			ids.add(JSON.parseObject(JSON.toJSONString(lv.getAdapter().getItem(i))).getString("billid"));
		}
		return ids;
	}

	private static Activity tapRow(Activity list, String billid) throws Exception {
		ListView lv = (ListView) list.findViewById(R.id.LV);
		// The row view is inflated anew, with no view to reuse, at the position where billids
		// finds the given id.
		lv.getAdapter().getView(billids(list).indexOf(billid), null, lv).performClick();
		return Stand.next(list);
	}

	/** Taps the view and picks the item of the list dialog it opens. */
	private static void choose(Activity a, int id, int item) {
		a.findViewById(id).performClick();
		// clickOnItem picks by index among the items of the latest AlertDialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static void addPhoto(Activity a, int tile, int cameraOrGallery) throws Exception {
		choose(a, tile, cameraOrGallery);
		Stand.answerWithPhoto(a);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static Activity build(Class<?> screen, String... extras) throws Exception {
		Intent intent = new Intent(Stand.app(), screen);
		// Extras come in key and value pairs, for example ("flwid", "FLW3005") gives one extra; an
		// odd count throws an ArrayIndexOutOfBoundsException at extras[i + 1].
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Stand.build(intent);
	}

	/** The photo links that OnwSubmitActivity02 shows for the order, as the viewer gets them. */
	private static String[] links(String flwid, int link) throws Exception {
		Activity photos = build(OnwSubmitActivity02.class, "flwid", flwid);
		// The two link views show only after the order's photo data has loaded.
		Stand.until(() -> shown(photos, R.id.pic_01) && shown(photos, R.id.pic_02));
		photos.findViewById(link).performClick();
		Intent viewer = shadowOf(photos).getNextStartedActivity();
		assertEquals(ViewFullImg.class.getName(), viewer.getComponent().getClassName());
		// The viewer gets every link in one "url" extra joined by '#', so the number of parts is
		// the number of photos.
		return viewer.getStringExtra("url").split("#");
	}

	private String ownPhotos() {
		try {
			// Posts the form body flwid=FLW3005 to the stub server's own_photo service and returns
			// the raw reply. Any failure is rethrown as an AssertionError, because the lambdas
			// passed to until cannot throw checked exceptions.
			HttpURLConnection c = (HttpURLConnection) new URL(mServer.url() + "/axis2/services/At_Action/own_photo")
					.openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write("flwid=FLW3005".getBytes(UTF_8));
			return new String(c.getInputStream().readAllBytes(), UTF_8);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void keeperRowOpensTheScreenOfItsFlag() throws Exception {
		Activity list = keeperList(R.id.main_LL_waitdoing);
		// These are the keeper orders waiting for this user, in the order the server sends them.
		assertEquals(Arrays.asList("3003", "3004", "3005", "3006"), billids(list));
		Activity first = tapRow(list, "3003");
		assertEquals(OwnerInfoActivity01.class, first.getClass());
		assertEquals("订单编号：GJ240501003", text(first, R.id.menu_bar_title));
		assertEquals("吴芳", text(first, R.id.Txt_Type));
		assertEquals("车主要求上午联系\n车辆停在地下车库B2", text(first, R.id.Txt_payTime));
		// Each row's order decides which info screen it opens: 3003 opens OwnerInfoActivity01,
		// while 3005 opens OwnerInfoActivity02.
		assertEquals(OwnerInfoActivity02.class, tapRow(list, "3005").getClass());
	}

	@Test
	public void feedbackWithCompletePhotosGoesOnToThePhotoStep() throws Exception {
		Activity info = tapRow(keeperList(R.id.main_LL_waitdoing), "3003");
		info.findViewById(R.id.getcar_Txt_getcated).performClick();
		Activity feedback = Stand.next(info);
		// Item 12 of the reason list fills in the result 完成, as
		// everyReasonHasItsResultAndItsOwnCode shows for every index.
		choose(feedback, R.id.gps_submit02_ET01, 12);
		assertEquals("完成", text(feedback, R.id.gps_submit02_ET02));
		choose(feedback, R.id.gps_submit02_ET03, 0);
		feedback.findViewById(R.id.TxtSubmit).performClick();
		// After a 完成 feedback the screen goes straight on to the photo-step screen, and that
		// screen loads the saved result from the server.
		Activity next = Stand.next(feedback);
		assertEquals(OwnerInfoActivity02.class, next.getClass());
		Stand.until(() -> "完成".equals(text(next, R.id.Txt_CancelState)));
		assertEquals("照片资料齐全", text(next, R.id.Txt_CancelReason));
	}

	@Test
	public void feedbackNeedsReasonAndAnswerAndOtherResultsClose() throws Exception {
		Activity feedback = build(OnwSubmitActivity.class, "billid", "3004");
		// Submit checks the reason first and the upload answer second; each check stops at its own
		// toast, before any request is sent.
		feedback.findViewById(R.id.TxtSubmit).performClick();
		assertEquals("请选择改约及取消原因", toast());
		choose(feedback, R.id.gps_submit02_ET01, 9);
		feedback.findViewById(R.id.TxtSubmit).performClick();
		assertEquals("请选择车辆信息是否在APP端上传成功", toast());
		choose(feedback, R.id.gps_submit02_ET03, 1);
		// With the server stopped, the request fails with 未请求到数据！ and the screen stays open.
		mServer.stop();
		feedback.findViewById(R.id.TxtSubmit).performClick();
		Stand.until(() -> "未请求到数据！".equals(toast()));
		// mServer is reassigned so that Stand.Case's teardown stops this new server, not the one
		// already stopped.
		mServer = Stand.start();
		feedback.findViewById(R.id.TxtSubmit).performClick();
		// A result other than 完成 closes the screen with RESULT_OK and opens nothing further, and
		// order 3004 then drops out of the waiting list.
		Stand.until(feedback::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
		assertNull(shadowOf(feedback).getNextStartedActivity());
		assertEquals(Arrays.asList("3003", "3005", "3006"), billids(keeperList(R.id.main_LL_waitdoing)));

		// Order 3008 is one that the stub server refuses, so the submit fails with a toast and the
		// screen stays open.
		Activity refused = build(OnwSubmitActivity.class, "billid", "3008");
		choose(refused, R.id.gps_submit02_ET01, 9);
		choose(refused, R.id.gps_submit02_ET03, 1);
		refused.findViewById(R.id.TxtSubmit).performClick();
		Stand.until(() -> "提交失败，请重新操作！".equals(toast()));
		assertFalse(refused.isFinishing());
	}

	@Test
	public void everyReasonHasItsResultAndItsOwnCode() throws Exception {
		Activity feedback = build(OnwSubmitActivity.class, "billid", "3004");
		// work_01 has fifteen entries, judging by the fifteen results asserted below.
		String[] reasons = feedback.getResources().getStringArray(R.array.work_01);
		// SelectNameFromVal is private, so it is reached through reflection to read the code that
		// the submit would send.
		Method code = OnwSubmitActivity.class.getDeclaredMethod("SelectNameFromVal", String.class);
		code.setAccessible(true);
		String results = "", codes = "";
		for (int i = 0; i < reasons.length; i++) {
			choose(feedback, R.id.gps_submit02_ET01, i);
			results += text(feedback, R.id.gps_submit02_ET02) + " ";
			// substring(13) drops the first 13 characters of the returned string and keeps the
			// two-digit code at its end.
			codes += ((String) code.invoke(feedback, text(feedback, R.id.gps_submit02_ET01))).substring(13) + " ";
		}
		// The codes do not follow the index. Index 8 gives 车管家改约 with code 10, no reason has 09,
		// and index 11 gives code 16, before 13 at index 12.
		assertEquals("车主原因取消 车主原因取消 车主原因取消 车主原因取消 车主原因取消 车主原因取消 车主原因取消 车主原因取消 "
				+ "车管家改约 车主改约 车管家改约 车管家原因取消 完成 缺资料 车主原因取消 ", results);
		assertEquals("01 02 03 04 05 06 07 08 10 11 12 16 13 14 15 ", codes);
	}

	@Test
	public void photoStepShowsTheOrderAndOpensThePhotoScreen() throws Exception {
		Activity info = tapRow(keeperList(R.id.main_LL_waitdoing), "3005");
		// OwnerInfoActivity02 loads the saved feedback asynchronously, so the test waits for the
		// reason text.
		Stand.until(() -> "照片资料齐全".equals(text(info, R.id.Txt_CancelReason)));
		assertEquals("完成", text(info, R.id.Txt_CancelState));
		assertEquals("冯雪", text(info, R.id.Txt_Type));
		info.findViewById(R.id.getcar_Txt_getcated).performClick();
		Intent photos = shadowOf(info).getNextStartedActivity();
		assertEquals(OnwSubmitActivity02.class.getName(), photos.getComponent().getClassName());
		assertEquals("3005 FLW3005 0", photos.getStringExtra("billid") + " " + photos.getStringExtra("flwid") + " "
				+ photos.getStringExtra("typ"));

		// When the order cannot be loaded, the screen shows 网络出错 and its button starts nothing,
		// because no flwid is known.
		mServer.stop();
		Activity offline = build(OwnerInfoActivity02.class, "billid", "3005");
		Stand.until(() -> "网络出错".equals(toast()));
		offline.findViewById(R.id.getcar_Txt_getcated).performClick();
		assertNull(shadowOf(offline).getNextStartedActivity());
	}

	@Test
	public void photosOfBothGroupsUploadAndSubmitFinishesTheOrder() throws Exception {
		Activity list = keeperList(R.id.main_LL_waitdoing);
		Activity info = tapRow(list, "3005");
		Stand.until(() -> text(info, R.id.Txt_CancelState).length() > 0);
		info.findViewById(R.id.getcar_Txt_getcated).performClick();
		Activity photos = Stand.next(info);
		// The photo screen is ready once pic_02 shows, that is, after the order's photo data has
		// loaded.
		Stand.until(() -> shown(photos, R.id.pic_02));
		((EditText) photos.findViewById(R.id.gps_submit_Txt01)).setText("沪A12345");
		((EditText) photos.findViewById(R.id.gps_submit_Txt02)).setText("13912345679");
		int[] tiles = { R.id.gps_submit_RL01, R.id.gps_submit_RL02, R.id.gps_submit_RL03, R.id.gps_submit_RL04,
				R.id.gps_submit_RL05 };
		// i % 2 switches between the two items of the photo dialog: tiles 1, 3 and 5 take item 0,
		// and tiles 2 and 4 take item 1.
		for (int i = 0; i < tiles.length; i++) {
			addPhoto(photos, tiles[i], i % 2);
		}
		// Filling tile 2 shows its delete label and the extra tile RL02C, and filling tile 5 does
		// the same for 05C_01.
		assertTrue(shown(photos, R.id.gps_submit_TxtDel02) && shown(photos, R.id.gps_submit_RL02C));
		assertTrue(shown(photos, R.id.gps_submit_TxtDel05) && shown(photos, R.id.getgps_submit_05C_01));
		assertTrue(((ImageView) photos.findViewById(R.id.gps_submit_Img03)).getDrawable() instanceof BitmapDrawable);
		assertTrue(new File(OnwSubmitActivity02.PATH_IMAGE, "own_B2_c.jpg").exists());
		// Uploads run in the background. A reply holding five paths under ownimg/FLW3005/ splits
		// into six parts, so the test waits until all five have reached the server.
		Stand.until(() -> ownPhotos().split("ownimg/FLW3005/").length == 6);
		photos.findViewById(R.id.TxtSubmit).performClick();
		Stand.until(() -> "提交完成".equals(toast()));
		assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
		// Results are handed back by hand because Robolectric does not deliver them; info must
		// finish on receiving one, and the list must then refresh.
		shadowOf(info).receiveResult(photos.getIntent(), Activity.RESULT_OK, null);
		assertTrue(info.isFinishing());
		shadowOf(list).receiveResult(info.getIntent(), Activity.RESULT_OK, null);
		Stand.until(() -> !billids(list).contains("3005"));
		assertTrue(billids(keeperList(R.id.main_LL_donedoing)).contains("3005"));
		// The info-group link carries three photos and the exterior-group link five, as counted
		// from the parts joined by '#'.
		assertEquals(3, links("FLW3005", R.id.img_carinfo).length);
		String[] outside = links("FLW3005", R.id.img_waiguan);
		assertEquals(5, outside.length);
		byte[] jpeg = new URL(outside[4]).openStream().readAllBytes();
		// The first two bytes, 0xFF then 0xD8, read low byte first make 0xd8ff, the JPEG
		// start-of-image marker, so the served file is a JPEG.
		assertEquals(0xd8ff, (jpeg[0] & 0xff) | (jpeg[1] & 0xff) << 8);
	}

	@Test
	public void photosNeedThePlateAndSubmitChecksTheGroupsByTyp() throws Exception {
		Activity photos = build(OnwSubmitActivity02.class, "billid", "3005", "flwid", "FLW3005", "typ", "0");
		// With no plate number, both an exterior tile and an info tile only show a toast and open
		// no dialog. The reset makes sure the second toast is new.
		photos.findViewById(R.id.gps_submit_RL03).performClick();
		assertEquals("请先填写车牌号", toast());
		ShadowToast.reset();
		photos.findViewById(R.id.gps_submit_RL01).performClick();
		assertEquals("请先填写车牌号", toast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Submit checks the info group before the exterior group.
		photos.findViewById(R.id.TxtSubmit).performClick();
		assertEquals("请至少上传一张车辆信息照片", toast());
		((EditText) photos.findViewById(R.id.gps_submit_Txt01)).setText("沪A12345");
		addPhoto(photos, R.id.gps_submit_RL01, 0);
		photos.findViewById(R.id.TxtSubmit).performClick();
		assertEquals("请至少上传一张车辆外观照片", toast());
		// Deleting the only info photo hides its label, and submit goes back to asking for an info
		// photo.
		photos.findViewById(R.id.gps_submit_TxtDel01).performClick();
		assertTrue(!shown(photos, R.id.gps_submit_TxtDel01));
		photos.findViewById(R.id.TxtSubmit).performClick();
		assertEquals("请至少上传一张车辆信息照片", toast());
		// The photo added from tile 2 fills the emptied first slot instead: TxtDel01 shows again
		// and TxtDel02 stays hidden.
		addPhoto(photos, R.id.gps_submit_RL02, 1);
		assertTrue(shown(photos, R.id.gps_submit_TxtDel01) && !shown(photos, R.id.gps_submit_TxtDel02));

		// With typ "1", submit reaches the server even though no photo has been added, and the
		// stub server refuses order 3008.
		Activity finished = build(OnwSubmitActivity02.class, "billid", "3008", "flwid", "FLW3008", "typ", "1");
		finished.findViewById(R.id.TxtSubmit).performClick();
		Stand.until(() -> "提交失败，请重新操作！".equals(toast()));
		mServer.stop();
		finished.findViewById(R.id.TxtSubmit).performClick();
		Stand.until(() -> "未请求到数据！".equals(toast()));
	}

	@Test
	public void photosAddedAfterADeleteRefillItAndKeepTheLaterOnes() throws Exception {
		Activity photos = build(OnwSubmitActivity02.class, "billid", "3005", "flwid", "FLW3005", "typ", "0");
		((EditText) photos.findViewById(R.id.gps_submit_Txt01)).setText("沪A12345");
		int[][] groups = { { R.id.gps_submit_RL01, R.id.gps_submit_RL02, R.id.gps_submit_RL02C, R.id.getgps_submit_02C_01 },
				{ R.id.gps_submit_RL03, R.id.gps_submit_RL04, R.id.gps_submit_RL05, R.id.getgps_submit_05C_01 } };
		int[] firstLabels = { R.id.gps_submit_TxtDel01, R.id.gps_submit_TxtDel03 };
		int[] fourthLabels = { R.id.getgps_submit_TxtDel02C_01_01, R.id.getgps_submit_TxtDel05C_01_01 };
		// For each group, three photos are added, the first is deleted, and a new one refills the
		// first slot. The photo from the fourth tile then lands in the fourth slot, written as
		// own_A4.jpg or own_B4.jpg, and the labels of the first and fourth slots both show.
		for (int g = 0; g < 2; g++) {
			for (int i = 0; i < 3; i++) {
				addPhoto(photos, groups[g][i], 0);
			}
			photos.findViewById(firstLabels[g]).performClick();
			addPhoto(photos, groups[g][0], 0);
			addPhoto(photos, groups[g][3], 1);
			assertTrue(new File(OnwSubmitActivity02.PATH_IMAGE, (g == 0 ? "own_A4" : "own_B4") + ".jpg").exists());
			assertTrue(shown(photos, firstLabels[g]) && shown(photos, fourthLabels[g]));
		}
	}

	@Test
	public void aPhotoTheServerNeverGotDoesNotCount() throws Exception {
		// With the server stopped, the photo is saved on the device but its upload fails, and
		// submit still finds no info photo.
		mServer.stop();
		Activity photos = build(OnwSubmitActivity02.class, "billid", "3005", "flwid", "FLW3005", "typ", "0");
		((EditText) photos.findViewById(R.id.gps_submit_Txt01)).setText("沪A12345");
		addPhoto(photos, R.id.gps_submit_RL01, 0);
		Stand.until(() -> "上传失败".equals(toast()));
		photos.findViewById(R.id.TxtSubmit).performClick();
		assertEquals("请至少上传一张车辆信息照片", toast());
	}
}
