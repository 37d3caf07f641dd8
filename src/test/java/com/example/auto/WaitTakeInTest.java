/*
 * Tests WaitTakeInActivity, the list of orders waiting to be taken, over its three kinds. Each
 * test starts on that list, reached from the main screen's tile, with Stand.Case's server and
 * logged-in user. KINDS, SCREENS, PHONES and TITLES are parallel: index k is one kind, its order
 * screen, the view that calls from it, and the title shown once it is selected. Because rows load
 * asynchronously, select and rows wait for both the title and the row count. Finished order
 * screens hand their result back to the list through back.
 */
package com.example.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.auto.ui.AutoMainActivity;
import com.example.auto.ui.GPSInfoActivity;
import com.example.auto.ui.GetCarInfoActivity;
import com.example.auto.ui.OwnerInfoActivity;
import com.example.auto.ui.WaitTakeInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WaitTakeInTest extends Stand.Case {

	/** select_dialog's entries for the three kinds, the screen each row opens, and the phone view it calls from */
	private static final int[] KINDS = { R.id.select_dialog_Txt01, R.id.select_dialog_Txt02, R.id.select_dialog_Txt03 };
	/**
	 * SCREENS[k] is the screen a row of kind k opens.
	 */
	private static final Class<?>[] SCREENS = { GetCarInfoActivity.class, GPSInfoActivity.class, OwnerInfoActivity.class };
	/**
	 * PHONES[k] is the view that starts a call on that screen.
	 */
	private static final int[] PHONES = { R.id.Txt_OPhone, R.id.Txt_OPhone, R.id.Txt_CarPhone };
	/**
	 * TITLES[k] is the text Txt_TypeSelect shows once kind k is selected.
	 */
	private static final String[] TITLES = { "取送车服务", "GPS安装", "车管家服务" };

	private WaitTakeInActivity mList;

	@Before
	public void setUp() throws Exception {
		AutoMainActivity main = Robolectric.buildActivity(AutoMainActivity.class).setup().get();
		MainScreenTest.tap(main.findViewById(R.id.main_LL_waittakein));
		// The list built from the main screen's intent is the one every helper works on.
		mList = (WaitTakeInActivity) Stand.next(main);
	}

	/** Switches the list to a kind through the selector, and waits for its rows. */
	private ListView select(int kind, String title, int rows) throws Exception {
		mList.findViewById(R.id.LL_TypeSelect).performClick();
		ShadowDialog.getLatestDialog().findViewById(kind).performClick();
		return rows(title, rows);
	}

	private ListView rows(String title, int rows) throws Exception {
		ListView lv = (ListView) mList.findViewById(R.id.LV);
		TextView selected = (TextView) mList.findViewById(R.id.Txt_TypeSelect);
		// Both the title and the row count must match, so rows still showing an earlier kind with
		// the same count are not taken as ready.
		Stand.until(() -> title.equals(selected.getText().toString()) && lv.getChildCount() == rows);
		return lv;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a row and builds the order screen it opens. */
	private Activity open(ListView lv, int row) throws Exception {
		// getChildAt counts laid-out rows; rows() has already waited for them.
		lv.getChildAt(row).performClick();
		return Stand.next(mList);
	}

	/** Hands the finished order screen's result back to the list, as the system would. */
	private void back(Activity order) {
		assertTrue(order.isFinishing());
		// The list receives the order screen's own result code, so it refreshes just as it would
		// after a real return.
		shadowOf(mList).receiveResult(order.getIntent(), shadowOf(order).getResultCode(), null);
	}

	/** 拒单 with a reason in the dialog it opens; the dialog is returned. */
	private static Dialog decline(Activity order, String reason) {
		order.findViewById(R.id.no).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.Dialog_ET)).setText(reason);
		// The dialog is returned so a test can check that it stays open and retry with another
		// reason.
		dialog.findViewById(R.id.Dialog_sure).performClick();
		return dialog;
	}

	/** A failed request or the server's refusal: the screen shows it and stays open. */
	private static void refused(Activity order, String failure) throws Exception {
		Stand.until(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
		// The toast must appear and the order screen must not be finishing.
		assertFalse(order.isFinishing());
	}

	@Test
	public void listsShowEachKindOfThePhonesWaitingOrders() throws Exception {
		// The list opens on 取送车服务 by default, with this user's two waiting orders.
		ListView lv = rows("取送车服务", 2);
		TextView type = (TextView) lv.getChildAt(0).findViewById(R.id.Txt_Type);
		assertEquals("取车服务", type.getText().toString());
		assertEquals(0xFFFF9844, type.getCurrentTextColor());
		type = (TextView) lv.getChildAt(1).findViewById(R.id.Txt_Type);
		assertEquals("还车服务", type.getText().toString());
		assertEquals(0xFF319C1F, type.getCurrentTextColor());

		lv = select(KINDS[1], "GPS安装", 2);
		assertEquals(0xFF319C1F, ((TextView) lv.getChildAt(0).findViewById(R.id.Txt_Type)).getCurrentTextColor());
		assertEquals("维修", ((TextView) lv.getChildAt(1).findViewById(R.id.Txt_Type)).getText().toString());
		assertEquals(0xFFFF9844, ((TextView) lv.getChildAt(1).findViewById(R.id.Txt_Type)).getCurrentTextColor());

		lv = select(KINDS[2], "车管家服务", 2);
		assertEquals("周杰", ((TextView) lv.getChildAt(1).findViewById(R.id.Txt_Type)).getText().toString());
		// Row 1 of the keeper kind opens OwnerInfoActivity with that order's number and phone.
		Activity order = open(lv, 1);
		assertEquals(OwnerInfoActivity.class, order.getClass());
		assertEquals("订单编号：GJ240501002", text(order, R.id.menu_bar_title));
		assertEquals("13912345676", text(order, R.id.Txt_CarPhone));
	}

	@Test
	public void acceptAndDeclineOnEachScreenLeaveARefreshedList() throws Exception {
		// For each kind, accepting row 0 leaves one row, and declining that one leaves none, after
		// each result is handed back.
		for (int k = 0; k < 3; k++) {
			ListView lv = select(KINDS[k], TITLES[k], 2);
			Activity order = open(lv, 0);
			assertEquals(SCREENS[k], order.getClass());
			order.findViewById(R.id.ok).performClick();
			Stand.until(() -> order.isFinishing());
			assertEquals("接单成功", ShadowToast.getTextOfLatestToast());
			back(order);
			lv = rows(TITLES[k], 1);

			Activity other = open(lv, 0);
			// A reason made only of a space counts as empty: a toast shows and the dialog stays
			// open for a retry.
			Dialog reason = decline(other, " ");
			assertEquals("请填写拒单原因", ShadowToast.getTextOfLatestToast());
			assertTrue(reason.isShowing());
			((EditText) reason.findViewById(R.id.Dialog_ET)).setText("客户改约");
			reason.findViewById(R.id.Dialog_sure).performClick();
			Stand.until(() -> other.isFinishing());
			assertEquals("拒单成功", ShadowToast.getTextOfLatestToast());
			back(other);
			rows(TITLES[k], 0);
		}
	}

	@Test
	public void phoneNumbersStartACallAndAFailedRequestShowsNetworkError() throws Exception {
		// These are the phone numbers of row 0 of each kind, in the same order as KINDS.
		String[] phones = { "13912345671", "13912345673", "13912345675" };
		Activity[] orders = new Activity[3];
		for (int k = 0; k < 3; k++) {
			orders[k] = open(select(KINDS[k], TITLES[k], 2), 0);
			orders[k].findViewById(PHONES[k]).performClick();
			// Only the first pass asks for CALL_PHONE; once it is granted to the application, the
			// later passes call at once.
			if (k == 0) {
				// without CALL_PHONE the tap asks for it and places no call
				assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(orders[k]).getNextStartedActivity().getAction());
				shadowOf(orders[k].getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
				orders[k].findViewById(PHONES[k]).performClick();
			}
			Intent call = shadowOf(orders[k]).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:" + phones[k], call.getDataString());
		}
		// The first screen has a second phone view, which calls another number.
		orders[0].findViewById(R.id.Txt_PPhone).performClick();
		assertEquals("tel:13912345676", shadowOf(orders[0]).getNextStartedActivity().getDataString());
		mServer.stop();
		for (Activity order : orders) {
			// Each toast is reset so that refused waits for this screen's own 网络出错 and not the one
			// before.
			ShadowToast.reset();
			order.findViewById(R.id.ok).performClick();
			refused(order, "网络出错");
		}
	}

	@Test
	public void anOrderAlreadyDeclinedOrAcceptedOnAnotherScreenIsRefused() throws Exception {
		for (int k = 0; k < 3; k++) {
			ListView lv = select(KINDS[k], TITLES[k], 2);
			// second is built from the same intent, so it is a second screen for the same order.
			Activity first = open(lv, 0), second = Stand.build(first.getIntent());
			decline(first, "客户改约");
			Stand.until(() -> first.isFinishing());
			// Once the order is declined on first, accepting it on second fails with 接单失败.
			second.findViewById(R.id.ok).performClick();
			refused(second, "接单失败");

			Activity accepted = open(lv, 1), stale = Stand.build(accepted.getIntent());
			accepted.findViewById(R.id.ok).performClick();
			Stand.until(() -> accepted.isFinishing());
			// Once row 1 is accepted, declining it on the stale copy fails with 拒单失败.
			decline(stale, "客户改约");
			refused(stale, "拒单失败");
		}
	}
}
