/*
 * Checks that each of the five tiles on AutoMainActivity starts the activity at the same index in
 * screens. tap sends raw touch events instead of calling performClick.
 */
package com.example.auto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.example.auto.ui.AutoMainActivity;
import com.example.auto.ui.DoneDoingActivity;
import com.example.auto.ui.GetInfoActivity;
import com.example.auto.ui.WaitDoingActivity;
import com.example.auto.ui.WaitTakeInActivity;
import com.example.auto.ui.WorkFlowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/** A finger pressed and lifted on the tile, as MyLinearLayout takes a click. */
	static void tap(View tile) {
		// The DOWN and UP events share one time and the point (5, 5) inside the tile, so together
		// they make a single press and release.
		long now = SystemClock.uptimeMillis();
		tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void eachTileOpensItsScreen() {
		AutoMainActivity main = Robolectric.buildActivity(AutoMainActivity.class).setup().get();
		int[] tiles = { R.id.main_LL_waittakein, R.id.main_LL_waitdoing, R.id.main_LL_donedoing, R.id.main_LL_info,
				R.id.main_LL_workflow };
		Class<?>[] screens = { WaitTakeInActivity.class, WaitDoingActivity.class, DoneDoingActivity.class,
				GetInfoActivity.class, WorkFlowActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			tap(main.findViewById(tiles[i]));
			// getNextStartedActivity removes the intent it returns, so each pass of the loop sees
			// only the intent started by its own tap.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
