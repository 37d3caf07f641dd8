/*
 * Checks the notice list and the workflow pages reached from the main screen. open taps a main
 * tile and returns the screen it starts. Each notice row is read through DoneOrderTest.texts
 * together with its type colour in hex, and one row is then opened and its detail checked. Each
 * workflow entry opens a WebView screen, whose title and last loaded URL are compared.
 */
package com.example.auto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.auto.ui.AutoMainActivity;
import com.example.auto.ui.GetInfoActivity;
import com.example.auto.ui.InfoDetailActivity;
import com.example.auto.ui.WebViewActivity;
import com.example.auto.ui.WorkFlowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoTest extends Stand.Case {

	/** Taps the main screen's tile and builds the screen it opens. */
	private static Activity open(int tile) throws Exception {
		AutoMainActivity main = Robolectric.buildActivity(AutoMainActivity.class).setup().get();
		MainScreenTest.tap(main.findViewById(tile));
		return Stand.next(main);
	}

	@Test
	public void noticesAreListedInTheirTypeColourAndOpen() throws Exception {
		GetInfoActivity info = (GetInfoActivity) open(R.id.main_LL_info);
		ListView list = (ListView) info.findViewById(R.id.info_lv);
		// Rows can be read only once the notices have loaded and the adapter is set.
		Stand.until(() -> list.getAdapter() != null);
		String rows = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView type = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.info_type);
			// toHexString drops leading zeros but keeps the ff alpha byte, and the two notice
			// types show two colours.
			rows += DoneOrderTest.texts(list.getAdapter().getView(i, null, list)) + Integer.toHexString(type.getCurrentTextColor()) + "\n";
		}
		assertEquals("【政策公告】|2024-05-06 09:00|关于调整取送车服务补贴标准的通知|ff319c1f\n"
				+ "【政策公告】|2024-04-28 14:30|五一假期值班安排|ff319c1f\n"
				+ "【工作提醒】|2024-05-09 08:15|GPS设备安装规范提醒|ffff9844\n"
				+ "【工作提醒】|2024-05-08 17:40|本周服务好评表扬|ffff9844\n", rows);

		// Row 2 is the third notice in list order.
		list.getAdapter().getView(2, null, list).performClick();
		InfoDetailActivity detail = (InfoDetailActivity) Stand.next(info);
		// Title and body are joined so that one string covers the whole detail screen.
		assertEquals("信息中心|GPS设备安装规范提醒|【工作提醒】|2024-05-09 08:15|安装有线设备后请拍摄接线照片，无线设备须注明安装位置，照片不全的订单不予结算。|",
				DoneOrderTest.texts(detail, R.id.menu_bar_title) + DoneOrderTest.texts(detail, R.id.base_content));
		assertEquals(0xFFFF9844, ((TextView) detail.findViewById(R.id.finfo_type)).getCurrentTextColor());
	}

	@Test
	public void noticesShowNetworkError() throws Exception {
		// Stopping the server before opening makes the notice load fail with a toast.
		mServer.stop();
		open(R.id.main_LL_info);
		Stand.until(() -> "网络出错".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void workFlowEntriesOpenTheirPages() throws Exception {
		WorkFlowActivity flow = (WorkFlowActivity) open(R.id.main_LL_workflow);
		int[] entries = { R.id.workflow_LL01, R.id.workflow_LL02 };
		String[] pages = { "取送车服务流程 http://wx.carservice.example/SERVICE_WEIXIN/service/carbook.jsp",
				"GPS安装服务流程 http://wx.carservice.example/SERVICE_WEIXIN/service/gpsbook.jsp" };
		for (int i = 0; i < entries.length; i++) {
			flow.findViewById(entries[i]).performClick();
			WebViewActivity web = (WebViewActivity) Stand.next(flow);
			// The WebView shadow reports the last URL passed to loadUrl.
			assertEquals(pages[i], ((TextView) web.findViewById(R.id.menu_bar_title)).getText() + " "
					+ shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		}
	}
}
