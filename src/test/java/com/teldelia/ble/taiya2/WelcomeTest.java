/*
 * Tests the intro that a first start shows. HomeActivity finishes and opens it, swipes page
 * through four images, and the enter button appears only on the last page. Entering marks the
 * first start done and opens the home screen.
 */
package com.teldelia.ble.taiya2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.teldelia.ble.taiya2.activity.HomeActivity;
import com.teldelia.ble.taiya2.activity.WelcomActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeTest extends AppTestBase {

	private static void swipe(View view, float fromX, float toX) {
		// Down and up share an event time and y 100 and differ only in x. Here right to left goes
		// to the next page and left to right goes back.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	/** Whether the switcher holds this page (Robolectric's ViewAnimator keeps its own current child). */
	private static boolean holds(ImageSwitcher switcher, int page) {
		for (int i = 0; i < switcher.getChildCount(); i++) {
			Drawable drawable = ((ImageView) switcher.getChildAt(i)).getDrawable();
			if (drawable != null && shadowOf(drawable).getCreatedFromResId() == page) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void firstStartShowsTheIntroAndEnterOpensTheHomeScreen() {
		// Clearing initconfig makes this a first start.
		app.getSharedPreferences("initconfig", 0).edit().clear().commit();
		// Only create runs, since the screen finishes there and starts the intro.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
		assertTrue(home.isFinishing());
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(WelcomActivity.class.getName(), intent.getComponent().getClassName());

		WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class, intent).setup().get();
		ImageSwitcher switcher = welcome.findViewById(R.id.imageSwitcher1);
		View enter = welcome.findViewById(R.id.imageView1);
		assertTrue(holds(switcher, R.drawable.e_iphone5_13x));
		// Three forward swipes from page 1 reach page 4, and the button is hidden before each one.
		for (int i = 0; i < 3; i++) {
			assertEquals(View.GONE, enter.getVisibility());
			swipe(switcher, 300, 100);
		}
		assertTrue(holds(switcher, R.drawable.e_iphone5_43x));
		// Going back to page 3 hides the button again, and returning to page 4 shows it.
		swipe(switcher, 100, 300);
		assertTrue(holds(switcher, R.drawable.e_iphone5_33x));
		assertEquals(View.GONE, enter.getVisibility());
		swipe(switcher, 300, 100);
		assertEquals(View.VISIBLE, enter.getVisibility());

		enter.performClick();
		assertTrue(app.getSharedPreferences("initconfig", 0).getBoolean("initvalue", false));
		assertEquals(HomeActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}
}
