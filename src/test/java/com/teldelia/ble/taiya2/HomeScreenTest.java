/*
 * Checks the home screen against values put in the devices provider: each tyre's pressure,
 * temperature and battery icon, and the alarm colour, vibration and sound of a flagged tyre. It
 * also checks how the screen follows later changes to those values. Other tests follow the
 * navigation: a tyre tap opens its detail screen, back goes through an exit confirmation, the Home
 * key posts a notification, and refusing Bluetooth ends the app.
 */
package com.teldelia.ble.taiya2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldelia.ble.taiya2.activity.Exit_Activity;
import com.teldelia.ble.taiya2.activity.HomeActivity;
import com.teldelia.ble.taiya2.activity.LuntaiActivity;
import com.teldelia.ble.taiya2.activity.MainBaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class HomeScreenTest extends AppTestBase {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int background(Activity activity, int id) {
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}

	/**
	 * Reads MainBaseActivity's private field mp by reflection, and null there means no alarm sound
	 * is set up. Renaming that field makes this throw NoSuchFieldException.
	 */
	private static Object alarmPlayer(HomeActivity home) throws Exception {
		Field field = MainBaseActivity.class.getDeclaredField("mp");
		field.setAccessible(true);
		return field.get(home);
	}

	private Vibrator vibrator() {
		return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Test
	public void showsTheTyresAndSoundsTheAlarmOfAFlaggedTyre() throws Exception {
		// Both alarm switches are on, so a flagged tyre should both vibrate and play the sound.
		ExampleApplication.getInstance().setValue("irpowervoice", true);
		ExampleApplication.getInstance().setValue("irpowerring", true);
		// Tyre 1 gets 25 and 30, shown as 2.5 bar and 30 °C, and a battery value of 30 that gives
		// the full icon. Tyre 2 gets battery 5, which gives the small icon, and ir2 1, which flags
		// it.
		store("ty1", 25, "tw1", 30, "dl1", 30, "ty2", 36, "tw2", 40, "dl2", 5, "ir2", 1);
		HomeActivity home = startHome();

		assertEquals("Not connected", text(home, R.id.title));
		assertEquals("2.5", text(home, R.id.barvalue1));
		assertEquals("30", text(home, R.id.tempra1));
		assertEquals("bar", text(home, R.id.unittaiya1));
		assertEquals("°C", text(home, R.id.unittemp1));
		assertEquals(R.drawable.battery_full3x, shadowOf(((ImageView) home.findViewById(
				R.id.imageView1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.battery_small3x, shadowOf(((ImageView) home.findViewById(
				R.id.imageView2)).getDrawable()).getCreatedFromResId());
		// common_select_back7 is the alarm colour. It fills the flagged tyre's panel and tints the
		// title, while tyre 1 keeps common_select_back.
		int alarm = home.getColor(R.color.common_select_back7);
		assertEquals(home.getColor(R.color.common_select_back), background(home, R.id.rel1));
		assertEquals(alarm, background(home, R.id.rel2));
		assertEquals(alarm, ((TextView) home.findViewById(R.id.title)).getCurrentTextColor());
		assertTrue(shadowOf(vibrator()).isVibrating());
		assertTrue(alarmPlayer(home) != null);

		// Clearing the flag restores the panel colour, cancels the vibration and drops the player,
		// without restarting the screen.
		store("ir2", 0);
		assertEquals(home.getColor(R.color.common_select_back), background(home, R.id.rel2));
		assertTrue(shadowOf(vibrator()).isCancelled());
		assertNull(alarmPlayer(home));
	}

	@Test
	public void alarmStaysSilentAndStillWithBothSwitchesOff() throws Exception {
		// The switches are left unset here, and the flagged panel still turns to the alarm colour,
		// with no vibration or sound.
		store("ir3", 8);
		HomeActivity home = startHome();
		assertEquals(home.getColor(R.color.common_select_back7), background(home, R.id.rel3));
		assertFalse(shadowOf(vibrator()).isVibrating());
		assertNull(alarmPlayer(home));
	}

	@Test
	public void tappingATyreOpensItsScreen() {
		// Pressure 21 and flag 2 on tyre 4 give the detail title "Right rear low pressure", with
		// the pressure in the alarm colour.
		store("ty4", 21, "tw4", 95, "ir4", 2);
		HomeActivity home = startHome();
		home.findViewById(R.id.rel4).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(LuntaiActivity.class.getName(), intent.getComponent().getClassName());

		LuntaiActivity tyre = Robolectric.buildActivity(LuntaiActivity.class, intent).setup().get();
		assertEquals("Right rear low pressure", text(tyre, R.id.title));
		assertEquals("2.1", text(tyre, R.id.barvalue1));
		assertEquals("95", text(tyre, R.id.tempra1));
		assertEquals(tyre.getColor(R.color.common_select_back7),
				((TextView) tyre.findViewById(R.id.barvalue1)).getCurrentTextColor());

		// The open detail screen follows the store too: with the flag cleared, its title drops the
		// warning.
		store("ir4", 0);
		assertEquals("Right rear", text(tyre, R.id.title));
	}

	@Test
	public void backAsksToConfirmExit() {
		HomeActivity home = startHome();
		// Both key actions are sent because Activity handles back on the key's release.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Intent confirm = shadowOf(home).getNextStartedActivity();
		assertEquals(Exit_Activity.class.getName(), confirm.getComponent().getClassName());
		assertFalse(home.isFinishing());

		Exit_Activity exit = Robolectric.buildActivity(Exit_Activity.class, confirm).setup().get();
		// Cancelling passes the exit screen's result code back to home, which stays open. Exiting
		// from a fresh exit screen then finishes home.
		exit.cancelExit(null);
		shadowOf(home).receiveResult(confirm, shadowOf(exit).getResultCode(), null);
		assertFalse(home.isFinishing());

		exit = Robolectric.buildActivity(Exit_Activity.class, confirm).setup().get();
		exit.exitActivity(null);
		shadowOf(home).receiveResult(confirm, shadowOf(exit).getResultCode(), null);
		assertTrue(home.isFinishing());
	}

	@Test
	public void homeKeyPostsANotificationUntilTheAppReturns() {
		startService();
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class)
				.setup().pause();
		HomeActivity home = controller.get();
		home.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idle();
		NotificationManager manager = (NotificationManager) app.getSystemService(
				Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).getAllNotifications().size());

		// Resuming removes the notification again.
		controller.resume();
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
	}

	@Test
	public void refusingBluetoothClosesTheApp() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		HomeActivity home = startHome();
		Intent request = shadowOf(home).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

		shadowOf(home).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertTrue(home.isFinishing());
		assertEquals(home.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
	}
}
