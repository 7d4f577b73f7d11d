/*
 * Tests the link between the app and the receiver: frames the receiver notifies, drops and
 * reconnects, orders the app writes, and finding and binding a receiver from the settings screen.
 * Most tests start from connectedHome. The last test opens a screen with no receiver to reach the
 * no-device dialog.
 */
package com.teldelia.ble.taiya2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.teldelia.ble.taiya2.activity.ChangeActivity;
import com.teldelia.ble.taiya2.activity.DeviceListActivity;
import com.teldelia.ble.taiya2.activity.HomeActivity;
import com.teldelia.ble.taiya2.activity.IdSettingActivity;
import com.teldelia.ble.taiya2.activity.SettingActivity;
import com.teldelia.ble.taiya2.provider.DevicesProvider;
import com.teldelia.ble.taiya2.service.BluetoothMultiService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class ReceiverTest extends AppTestBase {

	private static String text(HomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void statusFrameShowsOnTheHomeScreenAndABadChecksumIsDropped() {
		HomeActivity home = connectedHome();
		assertTrue(BluetoothMultiService.isconnect);
		assertEquals("Connected", text(home, R.id.title));

		// A frame with 36 and 30 shows 3.6 bar and 30 °C in tyre 2's fields.
		receive(0xFC, 0x07, 0x01, 0x02, 36, 30, 20, 0x00, 0xA7);
		assertEquals("3.6", text(home, R.id.barvalue2));
		assertEquals("30", text(home, R.id.tempra2));

		// Only a data byte changes while the final byte stays 0xA7. The display keeps 3.6, so this
		// frame is dropped.
		receive(0xFC, 0x07, 0x01, 0x02, 40, 30, 20, 0x00, 0xA7);
		assertEquals("3.6", text(home, R.id.barvalue2));
	}

	@Test
	public void dropOffersToReconnectEachTime() {
		HomeActivity home = connectedHome();
		// Two rounds show that the reconnect dialog comes back after a second drop, not only after
		// the first.
		for (int drop = 0; drop < 2; drop++) {
			shadowOf(gatt).notifyDisconnection(MAC);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(BluetoothMultiService.isconnect);
			assertEquals("Not connected", text(home, R.id.title));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals(home.getString(R.string.dialogx1en), shadowOf(dialog).getMessage());

			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			// There is one gatt from the first connection plus one per reconnect: 2 after the
			// first round, 3 after the second.
			assertEquals(drop + 2, shadowOf(receiver).getBluetoothGatts().size());
			acceptConnection();
			assertEquals("Connected", text(home, R.id.title));
		}
	}

	@Test
	public void exchangeSendsTheSwapOrder() {
		connectedHome();
		ChangeActivity change = Robolectric.buildActivity(ChangeActivity.class).setup().get();
		// Tapping two wheels, left front then right rear, asks to swap them before the order is
		// written.
		change.findViewById(R.id.textView1).performClick();
		change.findViewById(R.id.textView4).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Swap Left front with Right rear", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("FC04E5010416", written());
	}

	@Test
	public void pickingAFoundReceiverBindsAndConnectsIt() {
		startHome();
		advertise();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.imageView1).performClick();
		// This runs 1.1 s of posted work after the tap, by which time the device list has been
		// started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(DeviceListActivity.class.getName(), intent.getComponent().getClassName());

		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, intent)
				.setup().get();
		ListView found = list.findViewById(R.id.listView2);
		assertEquals(1, found.getAdapter().getCount());
		// Picking the found receiver stores its MAC in the provider's first row and closes the
		// list. The test then accepts the connection the app opens.
		shadowOf(found).performItemClick(0);
		assertTrue(list.isFinishing());
		Cursor cursor = app.getContentResolver().query(DevicesProvider.DevicesColumns.CONTENT_URI,
				null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals(MAC, cursor.getString(cursor.getColumnIndex("mac")));
		cursor.close();
		acceptConnection();
		assertTrue(BluetoothMultiService.isconnect);

		// onDataChange is called directly so the settings screen reloads and shows the bound
		// receiver's name.
		settings.onDataChange(null);
		assertEquals("TPMS receiver", ((TextView) settings.findViewById(R.id.devicename)).getText());
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void orderWithNoReceiverShowsTheNoDeviceDialogInTheSystemLanguage() {
		// LANGUAGE 3 with a zh-rTW device locale gives the Traditional Chinese texts checked
		// below.
		ExampleApplication.getInstance().setValue("LANGUAGE", 3);
		// No receiver is connected here, so opening the ID screen shows the not-connected dialog,
		// and a learning button then shows a dialog too.
		IdSettingActivity ids = Robolectric.buildActivity(IdSettingActivity.class).setup().get();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("未連接接收器", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		ids.findViewById(R.id.studybtn1).performClick();
		assertEquals("確定", ShadowAlertDialog.getLatestAlertDialog()
				.getButton(DialogInterface.BUTTON_POSITIVE).getText());
	}
}
