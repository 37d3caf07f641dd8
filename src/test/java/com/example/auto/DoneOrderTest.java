/*
 * Drives the finished-orders screen under Robolectric. It opens the list from the main screen and
 * checks how the type filter and the sort dialog reorder the rows. It then follows rows into the
 * three detail screens and their photo links, and finally checks the full-size photo viewer.
 * Screens are read as strings so that one assertEquals covers a whole layout: texts flattens every
 * visible TextView under a view into pipe-separated text, and cars joins the car type of each row.
 * The type filter and the sort both go through the same select dialog, and choose waits for a new
 * adapter before the next read.
 */
package com.example.auto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.auto.qike.ImgView;
import com.example.auto.ui.AutoMainActivity;
import com.example.auto.ui.CarDoneDetail;
import com.example.auto.ui.DoneDoingActivity;
import com.example.auto.ui.GPSDoneDetail;
import com.example.auto.ui.OwnDone_Detail;
import com.example.auto.util.ViewFullImg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DoneOrderTest extends Stand.Case {

	/** Opens 已完成 from the main screen. */
	private static DoneDoingActivity openDone() throws Exception {
		// setup() takes the activity through create, start and resume, so the main screen's tiles
		// exist before one is tapped.
		AutoMainActivity main = Robolectric.buildActivity(AutoMainActivity.class).setup().get();
		MainScreenTest.tap(main.findViewById(R.id.main_LL_donedoing));
		// The cast fails with ClassCastException if the tile started some other screen.
		return (DoneDoingActivity) Stand.next(main);
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.LV);
	}

	private static View row(Activity screen, int i) {
		// Passing no view to reuse makes the adapter build the row itself, so rows can be read and
		// clicked even though the ListView has not laid any out.
		return list(screen).getAdapter().getView(i, null, list(screen));
	}

	/** The car type shown in each row, in list order. */
	private static String cars(Activity screen) {
		// Each car type gets a trailing space, and trim drops the last one, so three rows give "a
		// b c" and an empty list gives "".
		String s = "";
		for (int i = 0; i < list(screen).getAdapter().getCount(); i++) {
			s += ((TextView) row(screen, i).findViewById(R.id.Txt_CarType)).getText() + " ";
		}
		return s.trim();
	}

	/** Taps a choice of the dialog shown last and waits for the list it loads. */
	private static void choose(Activity screen, int choice) throws Exception {
		// The wait below compares adapters by identity, so it depends on every reload setting a
		// new adapter object.
		ListAdapter before = list(screen).getAdapter();
		// getLatestDialog is the dialog shown most recently, so the sort or type dialog must be
		// opened just before this call.
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		Stand.until(() -> list(screen).getAdapter() != before);
	}

	/** The texts of the shown text views under the view, each followed by "|". */
	static String texts(View view) {
		// A hidden view (INVISIBLE or GONE) contributes nothing, and neither does its subtree, so
		// text that the layout hides never reaches the expected strings.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			// An empty but visible field still yields a lone "|", which is where the "||" in the
			// expected strings comes from.
			return ((TextView) view).getText() + "|";
		}
		String s = "";
		// Putting instanceof in the loop condition makes a plain View, one that is neither text
		// nor a group, return "".
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			s += texts(((ViewGroup) view).getChildAt(i));
		}
		return s;
	}

	static String texts(Activity screen, int id) {
		return texts(screen.findViewById(id));
	}

	private static int color(Activity screen, int id) {
		// getCurrentTextColor gives a full ARGB int, which is why the expected colours carry the
		// FF alpha byte.
		return ((TextView) screen.findViewById(id)).getCurrentTextColor();
	}

	/** Taps the photo link and gives the photos of the viewer it opens. */
	private static String photos(Activity screen, int link) {
		screen.findViewById(link).performClick();
		// getNextStartedActivity consumes the intent, so successive calls check successive starts
		// in order.
		Intent viewer = shadowOf(screen).getNextStartedActivity();
		assertEquals(ViewFullImg.class.getName(), viewer.getComponent().getClassName());
		// location is the 1-based page the viewer opens on; the viewer test shows "2" landing on
		// pager item 1.
		assertEquals("1", viewer.getStringExtra("location"));
		// The url extra may hold several photo URLs joined by '#'.
		return viewer.getStringExtra("url");
	}

	@Test
	public void listsTheThreeKindsAndSortsThem() throws Exception {
		DoneDoingActivity done = openDone();
		// The adapter is set only once the list has loaded, so counting rows before that would
		// fail.
		Stand.until(() -> list(done).getAdapter() != null);
		assertEquals("宝马3系 福特蒙迪欧 马自达6", cars(done));
		View sort = done.findViewById(R.id.menu_bar_common_btn);
		assertEquals("排序|", texts(sort));
		sort.performClick();
		// getRootView climbs from one option to the dialog's root, so texts lists all three
		// options in their order.
		assertEquals("默认排序|降序排序|最近时间|", texts(ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_Txt01).getRootView()));
		// Txt02 of the sort dialog reverses the default order, as the next assertion shows.
		choose(done, R.id.select_dialog_Txt02);
		assertEquals("马自达6 福特蒙迪欧 宝马3系", cars(done));

		// The type dialog reuses the select_dialog ids, so here Txt02 selects the second order
		// type rather than a sort.
		done.findViewById(R.id.LL_TypeSelect).performClick();
		choose(done, R.id.select_dialog_Txt02);
		assertEquals("GPS安装|", texts(done, R.id.Txt_TypeSelect));
		assertEquals("丰田凯美瑞 本田雅阁 别克君威", cars(done));
		sort.performClick();
		choose(done, R.id.select_dialog_Txt03);
		assertEquals("本田雅阁 丰田凯美瑞 别克君威", cars(done));

		done.findViewById(R.id.LL_TypeSelect).performClick();
		choose(done, R.id.select_dialog_Txt03);
		assertEquals("车管家服务|", texts(done, R.id.Txt_TypeSelect));
		sort.performClick();
		choose(done, R.id.select_dialog_Txt02);
		assertEquals("福特蒙迪欧 宝马3系 奥迪A4L", cars(done));
		// Choosing Txt01 after Txt02 shows that the default order comes back rather than the list
		// only being reloaded.
		sort.performClick();
		choose(done, R.id.select_dialog_Txt01);
		assertEquals("奥迪A4L 宝马3系 福特蒙迪欧", cars(done));
	}

	@Test
	public void rowsOpenTheirDetailsAndPhotos() throws Exception {
		DoneDoingActivity done = openDone();
		Stand.until(() -> list(done).getAdapter() != null);
		// Row 1 is the second row in default order; the kind of the row decides which detail
		// screen starts.
		row(done, 1).performClick();
		CarDoneDetail car = (CarDoneDetail) Stand.next(done);
		assertEquals("订单编号：QS240501008|", texts(car, R.id.menu_bar_title));
		assertEquals("还车服务|还车时间|2024-05-17 14:30||沪A7F903|福特蒙迪欧|浦东新区|世纪大道100号|黄浦区|人民广场停车场|郑凯|13912345678|"
				+ "赵敏|13912345674||4/8|31233|50|20|0|30|15|外观照片|还车外观照片|内饰照片|还车内饰照片|油量及公里照片|还车油量及公里照片|",
				texts(car, R.id.base_content));
		// This return order's type is drawn in 0xFF319C1F, while the pickup order in a later test
		// uses 0xFFFF9844.
		assertEquals(0xFF319C1F, color(car, R.id.Txt_Type));
		assertEquals("http://img.example/seed_car_1.jpg", photos(car, R.id.img_waiguan));
		// The second exterior link joins two URLs with '#', so the viewer gets both of them.
		assertEquals("http://img.example/seed_car_4.jpg#http://img.example/seed_car_1.jpg", photos(car, R.id.img_waiguan1));
		assertEquals("http://img.example/seed_car_3.jpg", photos(car, R.id.img_oilkm1));

		done.findViewById(R.id.LL_TypeSelect).performClick();
		choose(done, R.id.select_dialog_Txt02);
		row(done, 0).performClick();
		GPSDoneDetail gps = (GPSDoneDetail) Stand.next(done);
		assertEquals("订单编号：GP240501007|", texts(gps, R.id.menu_bar_title));
		assertEquals("安装|2024-05-18 10:00|A+C|沪B53142|丰田凯美瑞|2.0T 豪华型|LSVAU2A37N1236493|2019|168000|2019-05-12|冯雪|13912345679|上海|"
				+ "宝山区友谊路1号||安装-完成|途强GT06N|868120145233117|1064812345678|2025-12-31||||||博实结BSJ-A6|862011033557799|"
				+ "1064833445566|2026-03-31|副驾驶座椅下|维修照片|安装照片|", texts(gps, R.id.base_content));
		gps.findViewById(R.id.img_weixiu).performClick();
		// When there is no photo, the link shows a toast instead of starting the viewer.
		assertEquals("未上传照片", ShadowToast.getTextOfLatestToast());
		assertEquals("http://images.example/seed_gps_2.jpg", photos(gps, R.id.img_anzhuang));

		done.findViewById(R.id.LL_TypeSelect).performClick();
		choose(done, R.id.select_dialog_Txt03);
		row(done, 0).performClick();
		OwnDone_Detail own = (OwnDone_Detail) Stand.next(done);
		// pic_02 becomes visible only after a further load, so the screen is read only once it
		// shows.
		Stand.until(() -> own.findViewById(R.id.pic_02).getVisibility() == View.VISIBLE);
		assertEquals("订单编号：GJ240501007|", texts(own, R.id.menu_bar_title));
		assertEquals("陈浩|2024-05-20 09:00|陈浩|13912345672|浦东新区|浦东新区世纪大道100号|奥迪A4L|2024-05-19 08:30|"
				+ "车主要求上午联系\n车辆停在地下车库B2|无|车辆信息照片|车辆外观照片|", texts(own, R.id.base_content));
		// For this kind of order the expected photo URLs are built from mServer's address plus
		// this path.
		String store = mServer.url() + "/HRM3_WEB_AOTU/";
		assertEquals(store + "seed_own_1.jpg", photos(own, R.id.img_carinfo));
		assertEquals(store + "seed_own_2.jpg#" + store + "seed_own_1.jpg", photos(own, R.id.img_waiguan));
		assertEquals(store + "seed_own_1.jpg", photos(own, R.id.pic_01));
	}

	@Test
	public void missingPhotosAreSaidAndPickupsHideTheReturnLinks() throws Exception {
		Intent intent = new Intent(Stand.app(), CarDoneDetail.class);
		// The screen is driven by the json extra alone; the three photo fields are empty strings.
		intent.putExtra("json", "{\"type\":\"取车服务\",\"imga\":\"\",\"imgb\":\"\",\"imgc\":\"\"}");
		CarDoneDetail pickup = (CarDoneDetail) Stand.build(intent);
		// The twenty empty fields each add a bare "|". A pickup lists three photo links where the
		// return order lists six.
		assertEquals("取车服务|取车时间|" + "|".repeat(20) + "外观照片|内饰照片|油量及公里照片|", texts(pickup, R.id.base_content));
		assertEquals(0xFFFF9844, color(pickup, R.id.Txt_Type));
		pickup.findViewById(R.id.img_oilkm).performClick();
		assertEquals("未上传照片", ShadowToast.getTextOfLatestToast());

		// imga holds nothing before '@' and one URL after it. The first link then shows the toast,
		// and the return link opens that URL.
		intent.putExtra("json", "{\"type\":\"还车服务\",\"imga\":\"@http://img.example/seed_car_4.jpg\"}");
		CarDoneDetail back = (CarDoneDetail) Stand.build(intent);
		// Clearing the earlier toast means the next assertion can pass only on a toast raised by
		// this tap.
		ShadowToast.reset();
		back.findViewById(R.id.img_waiguan).performClick();
		assertEquals("未上传照片", ShadowToast.getTextOfLatestToast());
		assertEquals("http://img.example/seed_car_4.jpg", photos(back, R.id.img_waiguan1));

		intent = new Intent(Stand.app(), OwnDone_Detail.class);
		intent.putExtra("json", "{\"name\":\"刘洋\"}");
		intent.putExtra("billid", "FLW3008");
		OwnDone_Detail own = (OwnDone_Detail) Stand.build(intent);
		// No visible change marks the end of this load, so the test waits a fixed half second
		// before checking that both picture areas stay hidden.
		long until = System.currentTimeMillis() + 500;
		Stand.until(() -> System.currentTimeMillis() > until);
		assertEquals("", texts(own, R.id.pic_01) + texts(own, R.id.pic_02));
		own.findViewById(R.id.img_carinfo).performClick();
		assertEquals("图片未上传", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listShowsNetworkError() throws Exception {
		// Stopping the server before the screen opens makes the list request fail.
		mServer.stop();
		openDone();
		Stand.until(() -> "网络出错".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Each marker: - hidden, o shown, x checked. */
	private static String markers(Activity viewer) {
		// Only four marker ids are read.
		int[] ids = { R.id.img1, R.id.img2, R.id.img3, R.id.img4 };
		String s = "";
		for (int id : ids) {
			ImageView marker = (ImageView) viewer.findViewById(id);
			s += marker.getVisibility() != View.VISIBLE ? "-"
					: shadowOf(marker.getDrawable()).getCreatedFromResId() == R.drawable.img_checked_flag ? "x" : "o";
		}
		return s;
	}

	private static ViewFullImg view(String urls, String location) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// ImgView starts the viewer from any host, so a bare Activity is enough here.
		new ImgView(host, urls, location).viewimg();
		return (ViewFullImg) Stand.next(host);
	}

	@Test
	public void viewerShowsEachPhotoAndMarksThePage() throws Exception {
		ViewFullImg viewer = view("http://img.example/seed_car_1.jpg#http://img.example/seed_car_2.jpg#http://img.example/seed_car_4.jpg", "2");
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.iv);
		assertEquals(1, pager.getCurrentItem());
		// Three photos show three markers with the second one checked; the fourth marker is
		// hidden.
		assertEquals("oxo-", markers(viewer));
		// The page images arrive asynchronously, so paging waits until all three pages hold a
		// drawable.
		Stand.until(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				// Each page is a ViewGroup whose first child is the ImageView.
				if (((ImageView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0)).getDrawable() == null) {
					return false;
				}
			}
			return pager.getChildCount() == 3;
		});
		pager.setCurrentItem(0);
		assertEquals("xoo-", markers(viewer));
		pager.setCurrentItem(2);
		assertEquals("oox-", markers(viewer));

		// With a single photo every marker stays hidden.
		assertEquals("----", markers(view("http://img.example/seed_car_1.jpg", "1")));
	}
}
