/*
 * Drives the orders-in-hand flow under Robolectric against mServer from Stand.Case. It covers
 * listing and switching order kinds, marking a car picked up, taking, uploading and deleting
 * photos, the form's checks in order, submitting readings, and sending the fees that finish an
 * order. Helpers open screens by tapping and building the started activity, and wait with
 * Stand.until for server replies. Bill ids, plates, readings and photo addresses come from the
 * server's data, and several tests rely on the state that earlier steps leave there.
 */
package com.example.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.auto.ui.AutoMainActivity;
import com.example.auto.ui.DoneDoingActivity;
import com.example.auto.ui.GetCarInfoActivity01;
import com.example.auto.ui.GetCarInfoActivity02;
import com.example.auto.ui.GetCarSubmitActivity;
import com.example.auto.ui.GetCarSubmitActivity02;
import com.example.auto.ui.WaitDoingActivity;
import com.example.auto.ui.WaitTakeInActivity;
import com.example.auto.util.ViewFullImg;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Car orders in hand (待处理): the list, the pickup, its photos and readings, then the fees. */
@RunWith(RobolectricTestRunner.class)
public class CarOrderTest extends Stand.Case {

	/** Opens a tile of the main screen and waits for its list. */
	private static Activity fromMain(int tile) throws Exception {
		// setup() runs create, start and resume, so the tiles are wired before the tap.
		AutoMainActivity main = Robolectric.buildActivity(AutoMainActivity.class).setup().get();
		MainScreenTest.tap(main.findViewById(tile));
		Activity screen = Stand.next(main);
		// Waiting for a non-null adapter gives the list reply time to arrive before rows are read.
		Stand.until(() -> list(screen).getAdapter() != null);
		return screen;
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.LV);
	}

	/** Taps the list's row and builds the screen it opens. */
	private static Activity row(Activity screen, int position) throws Exception {
		// The row view is built fresh and is not attached to the list. performClick therefore runs
		// only a listener set on the row view itself, not the ListView's item listener.
		list(screen).getAdapter().getView(position, null, list(screen)).performClick();
		return Stand.next(screen);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	/** The photo form of the accepted car order in the row, reached through 已取车. */
	private static GetCarSubmitActivity form(int position) throws Exception {
		// The row must lead to a screen whose getcar_Txt_getcated button opens
		// GetCarSubmitActivity, or the cast fails.
		Activity info = row(fromMain(R.id.main_LL_waitdoing), position);
		info.findViewById(R.id.getcar_Txt_getcated).performClick();
		return (GetCarSubmitActivity) Stand.next(info);
	}

	/** Taps a photo tile, picks camera (0) or gallery (1), answers with a photo and waits for the upload. */
	private static void photo(Activity form, int tile, int source, int label, String state) throws Exception {
		// The tile tap shows a choice dialog, and item 0 or 1 picks the source.
		// Stand.answerWithPhoto then feeds back a photo result. The wait ends when the label reads
		// the given state: 删除 after a stored upload, or 上传失败 when the server is down.
		form.findViewById(tile).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		Stand.answerWithPhoto(form);
		Stand.until(() -> state.equals(text(form, label)));
	}

	/** Submits a form that fails a check: its toast shows and no screen opens. */
	private static void submit(Activity form, String toast) throws Exception {
		// Clearing first keeps a screen started earlier from being mistaken for one started by
		// this submit.
		shadowOf(form).clearNextStartedActivities();
		form.findViewById(R.id.TxtSubmit).performClick();
		// Waits for this exact text, so a check that shows a different message never ends the
		// wait.
		Stand.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	/** The url list of the viewer that the link opens. */
	private static String viewer(Activity screen, int link) {
		screen.findViewById(link).performClick();
		Intent viewer = shadowOf(screen).getNextStartedActivity();
		// The link must open ViewFullImg at position 1, matching ImgView's 1-based location.
		assertEquals(ViewFullImg.class.getName(), viewer.getComponent().getClassName());
		assertEquals("1", viewer.getStringExtra("location"));
		return viewer.getStringExtra("url");
	}

	/** The file that the tile's picture was read from. */
	private static String thumbnail(Activity form, int tile) {
		// getCreatedFromPath is Robolectric's record of the file a bitmap was decoded from, so
		// this checks that the tile shows the _c thumbnail rather than the full photo.
		return shadowOf(((BitmapDrawable) ((ImageView) form.findViewById(tile)).getDrawable()).getBitmap()).getCreatedFromPath();
	}

	/** The answer of the stand-in's photo store for the key. */
	private int stored(String key) throws Exception {
		// The tests below expect 200 for a stored key and 404 once it has been deleted.
		return ((HttpURLConnection) new URL(mServer.url() + "/" + key).openConnection()).getResponseCode();
	}

	/** Hands the closed screen's result back to the screen that started it. */
	private static void back(Activity parent, Activity child) {
		// Robolectric does not pass results between activities itself. This hands the child's
		// result code and intent to the parent's onActivityResult.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	@Test
	public void listsAcceptedCarOrdersOpensTheirStageAndSwitchesKinds() throws Exception {
		Activity waitDoing = fromMain(R.id.main_LL_waitdoing);
		// The list opens on the car pickup kind, with four orders.
		assertEquals("取送车服务", text(waitDoing, R.id.Txt_TypeSelect));
		assertEquals(4, list(waitDoing).getCount());
		// Row 0 is still at pickup and opens GetCarInfoActivity01; row 2 is past pickup and opens
		// GetCarInfoActivity02 with its billid.
		Activity first = row(waitDoing, 0);
		assertEquals(GetCarInfoActivity01.class, first.getClass());
		assertEquals("沪A3M520", text(first, R.id.Txt_Carnum));
		Activity third = row(waitDoing, 2);
		assertEquals(GetCarInfoActivity02.class, third.getClass());
		assertEquals("1005", third.getIntent().getStringExtra("billid"));

		String[] kinds = { "GPS安装", "车管家服务", "取送车服务" };
		int[] choices = { R.id.select_dialog_Txt02, R.id.select_dialog_Txt03, R.id.select_dialog_Txt01 };
		String[] firstBills = { "2003", "3003", "1003" };
		// Each pass opens the kind selector and picks one choice. It then checks that the dialog
		// closed, the header changed, four rows came back and the first row's billid belongs to
		// that kind. The last pass returns to 取送车服务, where 1003 comes first.
		for (int i = 0; i < kinds.length; i++) {
			waitDoing.findViewById(R.id.LL_TypeSelect).performClick();
			Dialog selector = ShadowDialog.getLatestDialog();
			selector.findViewById(choices[i]).performClick();
			assertFalse(selector.isShowing());
			String kind = kinds[i];
			Stand.until(() -> kind.equals(text(waitDoing, R.id.Txt_TypeSelect)));
			assertEquals(4, list(waitDoing).getCount());
			// The item is compared through its JSON, so the test does not depend on the item
			// class.
			assertTrue(JSON.toJSONString(list(waitDoing).getAdapter().getItem(0))
					.contains("\"billid\":\"" + firstBills[i] + "\""));
		}
	}

	@Test
	public void pickedUpRecordsTheTimeAndOpensThePhotoForm() throws Exception {
		GetCarSubmitActivity form = form(0);
		assertEquals("1003", form.getIntent().getStringExtra("billid"));
		// Only the date is compared, so the minutes between the tap and the check do not matter.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Reopening the list fetches the order again, so qtime shows what the server stored when
		// 已取车 was tapped.
		Activity waitDoing = fromMain(R.id.main_LL_waitdoing);
		assertTrue(((WaitDoingActivity.Item) list(waitDoing).getAdapter().getItem(0)).qtime.startsWith(today));
	}

	@Test
	public void photosAreSavedShownUploadedAndDeleted() throws Exception {
		GetCarSubmitActivity form = form(0);
		// The first camera photo fills slot 1. compressAndAddWatermark writes tempimg1.jpg and
		// tempimg1_c.jpg, the tile shows the thumbnail and the second tile appears, while row LL01
		// stays hidden until the second photo.
		photo(form, R.id.getcar_submit_Img01_a, 0, R.id.getcar_submit_TxtDel01_a, "删除");
		assertTrue(new File(GetCarSubmitActivity.PATH_IMAGE, "tempimg1.jpg").exists());
		assertTrue(new File(GetCarSubmitActivity.PATH_IMAGE, "tempimg1_c.jpg").exists());
		assertEquals(new File(GetCarSubmitActivity.PATH_IMAGE, "tempimg1_c.jpg").getPath(), thumbnail(form, R.id.getcar_submit_Img01_a));
		assertEquals(View.VISIBLE, form.findViewById(R.id.getcar_submit_RL01_b).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.getcar_submit_LL01).getVisibility());

		photo(form, R.id.getcar_submit_Img01_b, 1, R.id.getcar_submit_TxtDel01_b, "删除");
		assertEquals(View.VISIBLE, form.findViewById(R.id.getcar_submit_LL01).getVisibility());
		// Upload keys join createTime, the group letter and the 0-based slot, so group A's first
		// slot is createTime_A_0.
		long time = ReflectionHelpers.getField(form, "createTime");
		assertEquals(200, stored(time + "_A_0"));
		assertEquals(200, stored(time + "_A_1"));

		TextView label = (TextView) form.findViewById(R.id.getcar_submit_TxtDel01_b);
		// Deleting asks 确定删除？ first. Confirming removes the slot file and the stored key, hides
		// the label and restores the add-photo image.
		label.performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定删除？", ((TextView) ask.findViewById(R.id.dialog_content)).getText().toString());
		ask.findViewById(R.id.del_per_dia_sure).performClick();
		File slot = new File(GetCarSubmitActivity.PATH_IMAGE, "tempimg2.jpg");
		Stand.until(() -> label.getVisibility() == View.GONE && !slot.exists());
		ImageView tile = (ImageView) form.findViewById(R.id.getcar_submit_Img01_b);
		assertEquals(R.drawable.talk_post_add_photo, shadowOf(tile.getDrawable()).getCreatedFromResId());
		assertEquals(404, stored(time + "_A_1"));
		// Deleting slot 2 leaves slot 1's stored photo in place.
		assertEquals(200, stored(time + "_A_0"));

		// the next photo goes back into the freed slot
		photo(form, R.id.getcar_submit_Img01_b, 0, R.id.getcar_submit_TxtDel01_b, "删除");
		// firstEmpty finds tempimg2.jpg missing, so the new photo reuses that name and key _A_1.
		assertTrue(slot.exists());
		assertEquals(200, stored(time + "_A_1"));

		// with three filled and the first deleted, two more photos refill it and then take the fourth slot
		photo(form, R.id.getcar_submit_Img01_c, 0, R.id.getcar_submit_TxtDel01_c, "删除");
		TextView first = (TextView) form.findViewById(R.id.getcar_submit_TxtDel01_a);
		first.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.del_per_dia_sure).performClick();
		Stand.until(() -> first.getVisibility() == View.GONE);
		// firstEmpty refills slot 1 first. The next photo then goes to the fourth slot, which is
		// tempimg4.jpg with 0-based key _A_3.
		photo(form, R.id.getcar_submit_Img01_a, 1, R.id.getcar_submit_TxtDel01_a, "删除");
		photo(form, R.id.getcar_submit_Img01_d, 1, R.id.getcar_submit_TxtDel01_d, "删除");
		assertTrue(new File(GetCarSubmitActivity.PATH_IMAGE, "tempimg4.jpg").exists());
		assertEquals(200, stored(time + "_A_3"));
	}

	@Test
	public void returnPhotoLinkSaysSoWhenOnlyThePickupPhotosExist() throws Exception {
		// Built straight from an intent for bill 1026, which has only pickup photos. The km
		// reading showing 29011 means the order reply has arrived.
		Activity order = Stand.build(new Intent(Stand.app(), GetCarInfoActivity02.class).putExtra("billid", "1026"));
		Stand.until(() -> "29011".equals(text(order, R.id.Txt_Km)));
		// With no return interior photos, the link toasts 未上传照片 instead of opening the viewer.
		order.findViewById(R.id.img_neishi1).performClick();
		assertEquals("未上传照片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void submitChecksUploadsReadingsAndEachGroupInOrder() throws Exception {
		GetCarSubmitActivity form = form(0);
		// Waiting for img_quche to hide also lets the form's first reply arrive before any check
		// runs.
		Stand.until(() -> form.findViewById(R.id.img_quche).getVisibility() == View.GONE);
		// Checks run in a fixed order: oil, km, then the exterior (01), interior (02) and
		// oil-and-km (03) photo groups. Each fix moves the form on to the next message.
		submit(form, "请输入油量信息");
		type(form, R.id.findcar_get_oil, "3/8");
		submit(form, "请输入公里数信息");
		type(form, R.id.findcar_get_km, "27000");
		submit(form, "请至少上传一张车辆外观照片");
		photo(form, R.id.getcar_submit_Img01_a, 0, R.id.getcar_submit_TxtDel01_a, "删除");
		submit(form, "请至少上传一张车辆内饰照片");
		photo(form, R.id.getcar_submit_Img02_a, 1, R.id.getcar_submit_TxtDel02_a, "删除");
		submit(form, "请至少上传一张车油量及公里观照片");
		// With the server stopped, the next upload fails and its label reads 上传失败.
		mServer.stop();
		photo(form, R.id.getcar_submit_Img03_a, 0, R.id.getcar_submit_TxtDel03_a, "上传失败");
		// Oil is cleared again to show that the failed-upload check comes before the field checks.
		type(form, R.id.findcar_get_oil, "");
		submit(form, "有图片未上传成功,请查看");
		// deleting the photo that failed lifts the upload check
		form.findViewById(R.id.getcar_submit_TxtDel03_a).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.del_per_dia_sure).performClick();
		Stand.until(() -> form.findViewById(R.id.getcar_submit_TxtDel03_a).getVisibility() == View.GONE);
		// With the failed photo gone, the first check, oil, is the one that fails again.
		submit(form, "请输入油量信息");
	}

	@Test
	public void submitSendsReadingsAndPhotosThenOpensTheOrder() throws Exception {
		GetCarSubmitActivity form = form(1);
		photo(form, R.id.getcar_submit_Img01_a, 0, R.id.getcar_submit_TxtDel01_a, "删除");
		photo(form, R.id.getcar_submit_Img01_b, 1, R.id.getcar_submit_TxtDel01_b, "删除");
		photo(form, R.id.getcar_submit_Img02_a, 0, R.id.getcar_submit_TxtDel02_a, "删除");
		photo(form, R.id.getcar_submit_Img03_a, 1, R.id.getcar_submit_TxtDel03_a, "删除");
		// With photos in place, img_quche shows, and its exterior link opens the order's existing
		// pickup photo.
		assertEquals(View.VISIBLE, form.findViewById(R.id.img_quche).getVisibility());
		assertEquals("http://img.example/seed_car_1.jpg", viewer(form, R.id.img_waiguan));
		type(form, R.id.findcar_get_oil, "5/8");
		type(form, R.id.findcar_get_km, "30100");
		// A valid submit opens the order at its next stage, GetCarInfoActivity02, which shows the
		// readings just sent.
		form.findViewById(R.id.TxtSubmit).performClick();
		Activity order = Stand.next(form);
		assertEquals(GetCarInfoActivity02.class, order.getClass());
		Stand.until(() -> "30100".equals(text(order, R.id.Txt_Km)));
		assertEquals("5/8", text(order, R.id.Txt_Oil));
		assertEquals("http://img.example/seed_car_1.jpg", viewer(order, R.id.img_waiguan));
		// img_waiguan1 lists the two new exterior photos joined by #. The last path part of each
		// url is its store key, and each key must answer 200.
		String[] photos = viewer(order, R.id.img_waiguan1).split("#");
		assertEquals(2, photos.length);
		for (String url : photos) {
			assertEquals(200, stored(url.substring(url.lastIndexOf('/') + 1)));
		}
	}

	@Test
	public void finishingSendsTheFeesClosesBothScreensAndTheOrderIsDone() throws Exception {
		Activity waitDoing = fromMain(R.id.main_LL_waitdoing);
		Activity order = row(waitDoing, 3);
		Stand.until(() -> "29011".equals(text(order, R.id.Txt_Km)));
		assertEquals("http://img.example/seed_car_1.jpg", viewer(order, R.id.img_waiguan));
		// Several photos arrive joined by #, the form that ImgView passes on.
		assertEquals("http://img.example/seed_car_4.jpg#http://img.example/seed_car_1.jpg", viewer(order, R.id.img_waiguan1));
		assertEquals("http://img.example/seed_car_2.jpg", viewer(order, R.id.img_neishi1));

		order.findViewById(R.id.getcar_Txt_getcated).performClick();
		Activity fees = Stand.next(order);
		assertEquals(GetCarSubmitActivity02.class, fees.getClass());
		// Only two fees are typed, and the blank ones reach the done list as 0.
		type(fees, R.id.getcar_submit02_ET_01, "50");
		type(fees, R.id.getcar_submit02_ET_03, "12.5");
		fees.findViewById(R.id.getcar_submit02_TxtSubmit).performClick();
		Stand.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// Success finishes the fee screen. Handing its result back makes the order screen finish
		// too, and handing the order's result back makes the list reload without bill 1006.
		assertTrue(fees.isFinishing());
		back(order, fees);
		assertTrue(order.isFinishing());
		back(waitDoing, order);
		// Three rows, one fewer than the four at the start.
		Stand.until(() -> list(waitDoing).getCount() == 3);

		Activity done = fromMain(R.id.main_LL_donedoing);
		WaitTakeInActivity.Item item = null;
		// Scans every finished row and keeps the one with billid 1006.
		for (int i = 0; i < list(done).getCount(); i++) {
			WaitTakeInActivity.Item it = (WaitTakeInActivity.Item) list(done).getAdapter().getItem(i);
			item = "1006".equals(it.billid) ? it : item;
		}
		// jy, tc, jt, xc and lq follow the fee fields in order, and the untyped fields read 0.
		assertEquals("50 0 12.5 0 0", item.jy + " " + item.tc + " " + item.jt + " " + item.xc + " " + item.lq);
	}

	@Test
	public void finishingRefusedOrUnreachableKeepsTheScreen() throws Exception {
		Activity order = row(fromMain(R.id.main_LL_waitdoing), 2);
		// Tapping twice starts two fee screens for the same order before either one submits.
		order.findViewById(R.id.getcar_Txt_getcated).performClick();
		order.findViewById(R.id.getcar_Txt_getcated).performClick();
		Activity fees = Stand.next(order), again = Stand.next(order);
		fees.findViewById(R.id.getcar_submit02_TxtSubmit).performClick();
		Stand.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// A second submit for an order that is already finished is refused: it shows the retry
		// toast and the screen stays open.
		again.findViewById(R.id.getcar_submit02_TxtSubmit).performClick();
		Stand.until(() -> "提交失败，请重新操作！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		// With the server stopped, the request fails with 未请求到数据！, and the screen still stays
		// open.
		mServer.stop();
		again.findViewById(R.id.getcar_submit02_TxtSubmit).performClick();
		Stand.until(() -> "未请求到数据！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		// Rebuilding the order screen with no server reachable shows 网络出错 from its own load.
		Stand.build(order.getIntent());
		Stand.until(() -> "网络出错".equals(ShadowToast.getTextOfLatestToast()));
	}
}
