/*
 * Exercises the GPS orders of the pending-orders screen against the server at mServer. It covers
 * listing, opening the screen that matches an order's stage, filling the first submit screen
 * (time, feedback and photos) and the device-data screen, and checking what the server then holds.
 * Screens are reached in two ways: gpsList, open and submitScreen tap through from the main
 * screen, while screen builds one directly from an intent shaped like the one the list sends. post
 * reads an order back through the same Parser the app uses, so tests assert on server state as
 * well as on the UI. closesBack delivers a finished screen's result to its opener by hand, which
 * the tests need before the opener can close in turn.
 */
package com.example.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.auto.ui.AutoMainActivity;
import com.example.auto.ui.GPSInfoActivity01;
import com.example.auto.ui.GPSInfoActivity02;
import com.example.auto.ui.GPSSubmitActivity;
import com.example.auto.ui.GPSSubmitActivity02;
import com.example.auto.ui.WaitDoingActivity;
import com.example.auto.util.Parser;
import com.example.auto.util.Pref;
import com.example.auto.util.ViewFullImg;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GpsOrderTest extends Stand.Case {

	private static String text(Activity screen, int id) {
		// toString makes assertEquals compare Strings rather than a CharSequence held by the view.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** 待处理 opened from the main screen and switched to its GPS list. */
	private WaitDoingActivity gpsList() throws Exception {
		AutoMainActivity main = Robolectric.buildActivity(AutoMainActivity.class).setup().get();
		MainScreenTest.tap(main.findViewById(R.id.main_LL_waitdoing));
		WaitDoingActivity list = (WaitDoingActivity) Stand.next(main);
		ListView lv = list.findViewById(R.id.LV);
		Stand.until(() -> lv.getAdapter() != null);
		list.findViewById(R.id.LL_TypeSelect).performClick();
		// Txt02 of the type dialog switches the list to GPS orders.
		ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_Txt02).performClick();
		// Waiting for a GPSItem in row 0, and not just for any rows, keeps the test from reading
		// the previous type's items before they are replaced.
		Stand.until(() -> lv.getAdapter().getCount() > 0 && lv.getAdapter().getItem(0) instanceof WaitDoingActivity.GPSItem);
		return list;
	}

	/** Taps the order's row and builds the screen it opens. */
	private static Activity open(WaitDoingActivity list, String billid) throws Exception {
		ListView lv = list.findViewById(R.id.LV);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// The cast relies on gpsList having switched to GPS items. The billid must be on the
			// list, or nothing is clicked.
			if (billid.equals(((WaitDoingActivity.GPSItem) lv.getAdapter().getItem(i)).billid)) {
				lv.getAdapter().getView(i, null, lv).performClick();
			}
		}
		return Stand.next(list);
	}

	/** Hands the closed screen's result back to the screen that opened it; true when that one closes too. */
	private static boolean closesBack(Activity closed, Activity opener) {
		// receiveResult runs the opener's onActivityResult with the closed screen's intent and
		// result code and no data, and the opener then decides whether to finish.
		shadowOf(opener).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), null);
		return opener.isFinishing();
	}

	private static int rows(Activity list) {
		return ((ListView) list.findViewById(R.id.LV)).getAdapter().getCount();
	}

	/** The submit screen of an accepted order, reached through 已到达 on its order screen. */
	private Activity submitScreen(String billid) throws Exception {
		Activity info = open(gpsList(), billid);
		info.findViewById(R.id.getcar_Txt_getcated).performClick();
		return Stand.next(info);
	}

	/** A screen built for an order as the list hands it on. */
	private static Activity screen(Class<?> type, String billid, String opt, String flag, String carnum) throws Exception {
		// Only the fields these screens read are set, and the same time goes into both the json
		// and the time extra.
		JSONObject order = new JSONObject();
		order.put("billid", billid);
		order.put("opt", opt);
		order.put("flag", flag);
		order.put("carnum", carnum);
		order.put("ytime", "2024-05-14 10:00");
		return Stand.build(new Intent(Stand.app(), type).putExtra("billid", billid).putExtra("code", "GP1")
				.putExtra("time", "2024-05-14 10:00").putExtra("json", order.toJSONString()));
	}

	/** Taps the tile, takes a photo from the camera (0) or the gallery (1) and waits for its label. */
	private static TextView photo(Activity screen, int tile, int source, int label, String state) throws Exception {
		screen.findViewById(tile).performClick();
		// Item 0 of the chooser takes a photo from the camera and item 1 takes one from the
		// gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		Stand.answerWithPhoto(screen);
		TextView del = screen.findViewById(label);
		// The label changes once the upload settles: "删除" after a success, "上传失败" after the failed
		// upload in a later test.
		Stand.until(() -> state.equals(del.getText().toString()));
		return del;
	}

	/** Picks the feedback option of select_dialog_num4. */
	private static void feedback(Activity screen, int option) {
		screen.findViewById(R.id.gps_submit_Txt02).performClick();
		ShadowDialog.getLatestDialog().findViewById(option).performClick();
	}

	/** The stand-in's reply to an op, as the app reads it. */
	private String post(String op, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(mServer.url() + "/axis2/services/" + op).openConnection();
		// setDoOutput makes the request a POST that carries the form body.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		// The reply is run through Parser.parse, so callers get the same JSON text the app would
		// work from.
		return Parser.parse(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	private static int status(String url) throws Exception {
		// Pref.url turns a stored photo path into a full URL from the app's preferences; the
		// response code tells whether the server holds that file.
		return ((HttpURLConnection) new URL(Pref.url(Stand.app(), url)).openConnection()).getResponseCode();
	}

	@Test
	public void gpsRowOpensTheScreenOfItsStage() throws Exception {
		WaitDoingActivity list = gpsList();
		assertEquals(4, rows(list));
		// An order at the first stage opens GPSInfoActivity01, while 2005, further along, opens
		// GPSInfoActivity02.
		assertEquals(GPSInfoActivity01.class, open(list, "2003").getClass());
		assertEquals(GPSInfoActivity02.class, open(list, "2005").getClass());
	}

	@Test
	public void arrivedOpensSubmitWithTheOrder() throws Exception {
		Activity submit = submitScreen("2003");
		assertEquals("2003", submit.getIntent().getStringExtra("billid"));
		assertEquals("2024-05-14 10:00", text(submit, R.id.gps_submit_Txt01));
		assertEquals("订单编号：GP240501003", text(submit, R.id.menu_bar_title));
	}

	@Test
	public void installOrderSendsTimeFeedbackAndPhotosThenOpensSecondInfoScreen() throws Exception {
		Activity submit = submitScreen("2003");
		submit.findViewById(R.id.gps_submit_Txt01).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup pickers = (ViewGroup) shadowOf(picker).getView();
		// The picker dialog holds a DatePicker followed by a TimePicker.
		DatePicker date = (DatePicker) pickers.getChildAt(0);
		TimePicker time = (TimePicker) pickers.getChildAt(1);
		// DatePicker.getMonth is zero-based, so the month in this string is one lower than the one
		// in the text field, and minutes are padded to two digits.
		assertEquals("2024-4-14 10:00", date.getYear() + "-" + date.getMonth() + "-" + date.getDayOfMonth() + " "
				+ time.getCurrentHour() + ":" + String.format("%02d", time.getCurrentMinute()));
		// updateDate also takes a zero-based month, so 5 means the sixth month, which the field
		// then shows with zero padding.
		date.updateDate(2024, 5, 1);
		time.setCurrentHour(9);
		time.setCurrentMinute(30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stand.until(() -> "2024-06-01 09:30".equals(text(submit, R.id.gps_submit_Txt01)));

		feedback(submit, R.id.select_dialog_Txt03);
		assertEquals("安装-完成", text(submit, R.id.gps_submit_Txt02));
		photo(submit, R.id.gps_submit_RL03, 0, R.id.gps_submit_TxtDel03, "删除");
		photo(submit, R.id.gps_submit_RL04, 1, R.id.gps_submit_TxtDel04, "删除");
		TextView third = photo(submit, R.id.gps_submit_RL05, 0, R.id.gps_submit_TxtDel05, "删除");
		// Filling the third tile reveals the extra photo row 05C_01.
		assertEquals(View.VISIBLE, submit.findViewById(R.id.getgps_submit_05C_01).getVisibility());
		ImageView shown = submit.findViewById(R.id.gps_submit_Img05);
		assertNotEquals(R.drawable.talk_post_add_photo, shadowOf(shown.getDrawable()).getCreatedFromResId());
		// Taking the third photo leaves a file named with _c in PATH_IMAGE.
		assertTrue(new File(GPSSubmitActivity.PATH_IMAGE + "/gps_B3_c.jpg").exists());
		// Deleting the third photo hides its label, removes gps_B3.jpg and puts the add-photo
		// drawable back on the tile.
		third.performClick();
		File slot = new File(GPSSubmitActivity.PATH_IMAGE + "/gps_B3.jpg");
		Stand.until(() -> third.getVisibility() == View.GONE && !slot.exists());
		assertEquals(R.drawable.talk_post_add_photo, shadowOf(shown.getDrawable()).getCreatedFromResId());

		submit.findViewById(R.id.TxtSubmit).performClick();
		// Submitting an install order moves on to GPSInfoActivity02.
		GPSInfoActivity02 info = (GPSInfoActivity02) Stand.next(submit);
		Stand.until(() -> "安装-完成".equals(text(info, R.id.Txt_fk)));
		assertEquals("2024-06-01 09:30", text(info, R.id.Txt_Time));
		info.findViewById(R.id.gps_info02_Txt_anzhuang).performClick();
		Intent viewer = shadowOf(info).getNextStartedActivity();
		assertEquals(ViewFullImg.class.getName(), viewer.getComponent().getClassName());
		String[] urls = viewer.getStringExtra("url").split("#");
		// Only two photos remain because the third was deleted before submitting.
		assertEquals(2, urls.length);
		assertEquals(200, status(urls[0]));
		assertEquals(200, status(urls[1]));
		// Swapping _GPSB_0 for _GPSB_2 names the third photo slot, which holds nothing on the
		// server.
		assertEquals(404, status(urls[0].replace("_GPSB_0", "_GPSB_2")));
	}

	@Test
	public void photosAddedAfterDeletingTheMiddleOneKeepTheLaterOnes() throws Exception {
		Activity install = screen(GPSSubmitActivity.class, "2003", "安装", "A", "沪A1");
		photo(install, R.id.gps_submit_RL03, 0, R.id.gps_submit_TxtDel03, "删除");
		TextView middle = photo(install, R.id.gps_submit_RL04, 0, R.id.gps_submit_TxtDel04, "删除");
		photo(install, R.id.gps_submit_RL05, 0, R.id.gps_submit_TxtDel05, "删除");
		// Deleting the middle photo frees gps_B2.jpg while the first and third photos stay.
		middle.performClick();
		Stand.until(() -> middle.getVisibility() == View.GONE && !new File(GPSSubmitActivity.PATH_IMAGE + "/gps_B2.jpg").exists());
		photo(install, R.id.gps_submit_RL04, 1, R.id.gps_submit_TxtDel04, "删除");
		photo(install, R.id.getgps_submit_05C_01, 1, R.id.getgps_submit_TxtDel05C_01_01, "删除");
		// The photo added through 05C_01 is saved as gps_B4.jpg, so refilling the freed middle
		// slot did not renumber the later photos.
		assertTrue(new File(GPSSubmitActivity.PATH_IMAGE + "/gps_B4.jpg").exists());
	}

	@Test
	public void leavingTheOrderBeforeItLoadsClosesTheWaitDialog() throws Exception {
		// Port 0 picks a free port, and a socket that never accepts leaves the screen's request
		// hanging, so its wait dialog stays up.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Pref.putString(Stand.app(), "SERVER", "http://127.0.0.1:" + silent.getLocalPort());
			ActivityController<GPSInfoActivity02> info = Robolectric.buildActivity(GPSInfoActivity02.class,
					new Intent(Stand.app(), GPSInfoActivity02.class).putExtra("billid", "2005").putExtra("json", "{}")).setup();
			Dialog wait = ShadowDialog.getLatestDialog();
			assertTrue(wait.isShowing());
			// Destroying the screen while the load is still pending must dismiss the dialog.
			info.pause().stop().destroy();
			assertFalse(wait.isShowing());
		}
	}

	@Test
	public void repairOrderWithFirstFeedbackClosesFinished() throws Exception {
		WaitDoingActivity list = gpsList();
		Activity info = open(list, "2004");
		info.findViewById(R.id.getcar_Txt_getcated).performClick();
		Activity submit = Stand.next(info);
		// For a repair order the repair tiles take the two photos.
		photo(submit, R.id.gps_submit_RL01, 0, R.id.gps_submit_TxtDel01, "删除");
		photo(submit, R.id.gps_submit_RL02, 1, R.id.gps_submit_TxtDel02, "删除");
		// With feedback Txt01 the order finishes straight from this screen, without the
		// device-data step.
		feedback(submit, R.id.select_dialog_Txt01);
		submit.findViewById(R.id.TxtSubmit).performClick();
		Stand.until(submit::isFinishing);
		// The order screen finishes as well once it receives the submit screen's result.
		assertTrue(closesBack(submit, info));
		closesBack(info, list);
		// Handing the result on to the list makes it reload, dropping from four rows to three.
		Stand.until(() -> rows(list) == 3);
		JSONObject order = JSON.parseObject(post("At_Bill/sigpsbill", "billid=2004"));
		// The server copy records the state, the feedback text and two photo URLs joined by '#'.
		assertEquals("3", order.getString("state"));
		assertEquals("维修-完成未更换设备", order.getString("fk"));
		assertEquals(2, order.getString("imga").split("#").length);
	}

	@Test
	public void secondInfoScreenLoadsOrderOpensPhotosAndDeviceStep() throws Exception {
		GPSInfoActivity02 info = (GPSInfoActivity02) open(gpsList(), "2005");
		Stand.until(() -> "维修-完成".equals(text(info, R.id.Txt_fk)));
		info.findViewById(R.id.gps_info02_Txt_weixiu).performClick();
		Intent viewer = shadowOf(info).getNextStartedActivity();
		assertEquals(ViewFullImg.class.getName(), viewer.getComponent().getClassName());
		// The repair link has one photo URL, while the install link has none and shows a toast.
		assertEquals("http://images.example/seed_gps_1.jpg", viewer.getStringExtra("url"));
		info.findViewById(R.id.gps_info02_Txt_anzhuang).performClick();
		assertEquals("未上传照片", ShadowToast.getTextOfLatestToast());
		info.findViewById(R.id.gps_info02_Txt_getcated).performClick();
		assertEquals(GPSSubmitActivity02.class, Stand.next(info).getClass());
	}

	/** Picks the date in the date picker the field opens, after checking where it starts. */
	private static void pickDate(Activity screen, int field, String start, String picked) throws Exception {
		screen.findViewById(field).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker date = dialog.getDatePicker();
		// The starting date is checked unpadded and with the month shifted to 1-based.
		assertEquals(start, date.getYear() + "-" + (date.getMonth() + 1) + "-" + date.getDayOfMonth());
		String[] ymd = picked.split("-");
		// A picked month of 6 is passed as 5 because updateDate takes zero-based months.
		date.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stand.until(() -> picked.equals(text(screen, field)));
	}

	private static void type(Activity screen, int[] fields, String value) {
		for (int field : fields) {
			((TextView) screen.findViewById(field)).setText(value + field);
		}
	}

	private boolean done(String billid) throws Exception {
		// donegps lists the finished GPS orders for the phone, and done reports whether billid is
		// among them.
		for (Object order : JSON.parseArray(post("At_Action/donegps", "phone=13800138001"))) {
			if (billid.equals(((JSONObject) order).getString("billid"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void repairDeviceDataIsPrefilledByPlateAndFinishesTheOrder() throws Exception {
		WaitDoingActivity list = gpsList();
		Activity info = open(list, "2005");
		info.findViewById(R.id.gps_info02_Txt_getcated).performClick();
		Activity device = Stand.next(info);
		// The device data is looked up by plate once the screen opens, so the test waits for the
		// lookup to fill ET02.
		Stand.until(() -> "868120145233148".equals(text(device, R.id.gps_submit02_ET02)));
		assertEquals("副驾驶座椅下", text(device, R.id.gps_c5));
		// The second device group stays hidden for this order.
		assertEquals(View.GONE, device.findViewById(R.id.gps_B).getVisibility());
		// The picker opens on the prefilled expiry date.
		pickDate(device, R.id.gps_submit02_ET04, "2025-12-31", "2026-06-30");
		device.findViewById(R.id.TxtSubmit).performClick();
		Stand.until(device::isFinishing);
		assertEquals("提交完成", ShadowToast.getTextOfLatestToast());
		assertTrue(closesBack(device, info));
		closesBack(info, list);
		Stand.until(() -> rows(list) == 3);
		JSONObject order = JSON.parseObject(post("At_Bill/sigpsbill", "billid=2005"));
		// The server keeps both the date picked here and the prefilled data of the second device
		// group.
		assertEquals("2026-06-30", order.getString("gps_d"));
		assertEquals("博实结BSJ-A6", order.getString("gpsc_1"));
		assertTrue(done("2005"));
	}

	@Test
	public void installDeviceDataTakesTypedFieldsAndPickedDates() throws Exception {
		Activity info = open(gpsList(), "2006");
		info.findViewById(R.id.gps_info02_Txt_getcated).performClick();
		Activity device = Stand.next(info);
		// This order hides the first device group.
		assertEquals(View.GONE, device.findViewById(R.id.gps_A).getVisibility());
		type(device, new int[] { R.id.gps_submit02_ET05, R.id.gps_submit02_ET06, R.id.gps_submit02_ET07,
				R.id.gps_submit02_ET09, R.id.gps_c1 }, "x");
		Calendar today = Calendar.getInstance();
		// An empty date field opens its picker on today, formatted the same way as in pickDate.
		String now = today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH);
		pickDate(device, R.id.gps_submit02_ET08, now, "2026-01-15");
		pickDate(device, R.id.gps_c4, now, "2027-02-28");
		device.findViewById(R.id.TxtSubmit).performClick();
		Stand.until(device::isFinishing);
		JSONObject order = JSON.parseObject(post("At_Bill/sigpsbill", "billid=2006"));
		// gps_f took the text typed into ET06.
		assertEquals("x" + R.id.gps_submit02_ET06, order.getString("gps_f"));
		assertEquals("2026-01-15", order.getString("gps_h"));
		assertEquals("2027-02-28", order.getString("gpsc_4"));
		assertTrue(done("2006"));
	}

	@Test
	public void orderTypeDecidesFeedbackChoicesAndPhotoTiles() throws Exception {
		String[] opts = { "安装", "维修", "拆除" };
		String[] shown = { "356", "1256", "456" };
		// Index 0 is filler so that n maps to Txt0n.
		int[] options = { 0, R.id.select_dialog_Txt01, R.id.select_dialog_Txt02, R.id.select_dialog_Txt03,
				R.id.select_dialog_Txt04, R.id.select_dialog_Txt05, R.id.select_dialog_Txt06 };
		for (int i = 0; i < opts.length; i++) {
			Activity submit = screen(GPSSubmitActivity.class, "2003", opts[i], "A", "沪A1");
			submit.findViewById(R.id.gps_submit_Txt02).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			String visible = "";
			for (int n = 1; n <= 6; n++) {
				// visible collects the index of each option shown, for example "356" when options
				// 3, 5 and 6 are visible.
				visible += dialog.findViewById(options[n]).getVisibility() == View.VISIBLE ? n : "";
			}
			assertEquals(opts[i], shown[i], visible);
			// Subtracting '0' turns the first shown digit into an index, for example '3' to Txt03.
			dialog.findViewById(options[shown[i].charAt(0) - '0']).performClick();
			assertFalse(dialog.isShowing());

			// After the reset, getLatestAlertDialog is null unless the next tap shows a dialog.
			ShadowAlertDialog.reset();
			submit.findViewById(R.id.gps_submit_RL01).performClick();
			// Only repair orders may add repair photos, and only install orders may add install
			// photos.
			assertEquals("维修".equals(opts[i]), ShadowAlertDialog.getLatestAlertDialog() != null);
			if (!"维修".equals(opts[i])) {
				assertEquals("非维修操作类型不能上传维修照片", ShadowToast.getTextOfLatestToast());
			}
			ShadowAlertDialog.reset();
			submit.findViewById(R.id.gps_submit_RL03).performClick();
			assertEquals("安装".equals(opts[i]), ShadowAlertDialog.getLatestAlertDialog() != null);
			if (!"安装".equals(opts[i])) {
				assertEquals("非安装操作类型不能上传安装照片", ShadowToast.getTextOfLatestToast());
			}
		}
	}

	@Test
	public void submitChecksFeedbackRequiredPhotoUploadsAndTheReply() throws Exception {
		Activity repair = screen(GPSSubmitActivity.class, "2004", "维修", "A", "沪A1");
		// Picking feedback without any repair photo must still block the submit.
		feedback(repair, R.id.select_dialog_Txt02);
		repair.findViewById(R.id.TxtSubmit).performClick();
		assertEquals("请至少上传一张维修照片", ShadowToast.getTextOfLatestToast());

		Activity install = screen(GPSSubmitActivity.class, "2007", "安装", "A", "沪A1");
		install.findViewById(R.id.TxtSubmit).performClick();
		assertEquals("请填写反馈类别！", ShadowToast.getTextOfLatestToast());
		feedback(install, R.id.select_dialog_Txt03);
		install.findViewById(R.id.TxtSubmit).performClick();
		assertEquals("请至少上传一张安装照片", ShadowToast.getTextOfLatestToast());
		photo(install, R.id.gps_submit_RL03, 0, R.id.gps_submit_TxtDel03, "删除");
		install.findViewById(R.id.TxtSubmit).performClick();
		// Order 2007 gets a reply that the screen treats as a failed submit.
		Stand.until(() -> "提交失败，请重新操作！".equals(ShadowToast.getTextOfLatestToast()));
		mServer.stop();
		install.findViewById(R.id.TxtSubmit).performClick();
		// With the server stopped, the submit reports that no data came back.
		Stand.until(() -> "未请求到数据！".equals(ShadowToast.getTextOfLatestToast()));
		// With the server down the upload fails, so the label ends on the failure text instead of
		// "删除".
		photo(install, R.id.gps_submit_RL04, 1, R.id.gps_submit_TxtDel04, "上传失败");
		install.findViewById(R.id.TxtSubmit).performClick();
		// A photo that failed to upload blocks the submit, and the screen stays open.
		assertEquals("有图片未上传成功,请查看", ShadowToast.getTextOfLatestToast());
		assertFalse(install.isFinishing());
	}

	@Test
	public void deviceGroupsAndRequiredFieldsFollowTheFlag() throws Exception {
		String[] flags = { "A", "B", "C", "A+B", "A+C", "B+C" };
		String[] groups = { "A", "B", "C", "AB", "AC", "BC" };
		// Each entry is the count of fields needed before the required-fields toast stops: 4 for
		// A, 5 for B, 9 for A+B, and none whenever C is in the flag.
		int[] required = { 4, 5, 0, 9, 0, 0 };
		int[] fields = { R.id.gps_submit02_ET01, R.id.gps_submit02_ET02, R.id.gps_submit02_ET03, R.id.gps_submit02_ET04,
				R.id.gps_submit02_ET05, R.id.gps_submit02_ET06, R.id.gps_submit02_ET07, R.id.gps_submit02_ET08,
				R.id.gps_submit02_ET09 };
		for (int i = 0; i < flags.length; i++) {
			Activity device = screen(GPSSubmitActivity02.class, "2004", "安装", flags[i], "沪A1");
			String visible = "";
			for (String group : new String[] { "A", "B", "C" }) {
				int id = group.equals("A") ? R.id.gps_A : group.equals("B") ? R.id.gps_B : R.id.gps_C;
				visible += device.findViewById(id).getVisibility() == View.VISIBLE ? group : "";
			}
			assertEquals(flags[i], groups[i], visible);
			// Group B fields start at ET05, so a flag beginning with B fills from index 4.
			int from = flags[i].startsWith("B") ? 4 : 0;
			// Each submit while a required field is empty raises the toast, after which one more
			// field is filled; with A+B that means ET01 to ET09 in order.
			for (int n = 0; n < required[i]; n++) {
				ShadowToast.reset();
				device.findViewById(R.id.TxtSubmit).performClick();
				assertEquals(flags[i] + n, "请填写完成GPS信息", ShadowToast.getTextOfLatestToast());
				((TextView) device.findViewById(fields[from + n])).setText("1");
			}
			ShadowToast.reset();
			device.findViewById(R.id.TxtSubmit).performClick();
			assertNotEquals(flags[i], "请填写完成GPS信息", ShadowToast.getTextOfLatestToast());
		}
		// A removal order with flag B submits with every field empty, even though an install with
		// flag B needs five.
		Activity removal = screen(GPSSubmitActivity02.class, "2024", "拆除", "B", "沪B63121");
		removal.findViewById(R.id.TxtSubmit).performClick();
		Stand.until(removal::isFinishing);
		assertEquals("3", JSON.parseObject(post("At_Bill/sigpsbill", "billid=2024")).getString("state"));

		// For a plate the server does not know, the screen reports that no device data was found.
		screen(GPSSubmitActivity02.class, "2004", "维修", "A", "沪A00000");
		Stand.until(() -> ShadowToast.showedToast("未获取后台GPS信息"));
		// a plate the server knows but holds no device data for
		ShadowToast.reset();
		screen(GPSSubmitActivity02.class, "2022", "维修", "B", "沪B63107");
		Stand.until(() -> ShadowToast.showedToast("未获取后台GPS信息"));
	}
}
