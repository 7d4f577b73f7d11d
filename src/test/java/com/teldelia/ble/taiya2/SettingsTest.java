/*
 * Tests the settings screen: the language buttons, the pressure and temperature units, the alarm
 * switches and the pressure threshold. Each one is checked where it is stored, shown on another
 * screen or written to the receiver.
 */
package com.teldelia.ble.taiya2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teldelia.ble.taiya2.activity.ChangeActivity;
import com.teldelia.ble.taiya2.activity.HomeActivity;
import com.teldelia.ble.taiya2.activity.SettingActivity;
import com.teldelia.ble.taiya2.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends AppTestBase {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static SettingActivity openSettings() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@Test
	public void languageChoiceChangesTheScreensTexts() {
		ActivityController<SettingActivity> controller = Robolectric
				.buildActivity(SettingActivity.class).setup();
		assertEquals("Vibration", text(controller.get(), R.id.setpower2));
		// lanuagesimple sets LANGUAGE 0, under which ChangeActivity shows Simplified Chinese.
		// lanuagemulti then switches a new screen to Traditional Chinese.
		controller.get().findViewById(R.id.lanuagesimple).performClick();
		assertEquals(0, ExampleApplication.getInstance().getIntValue("LANGUAGE"));
		ChangeActivity change = Robolectric.buildActivity(ChangeActivity.class).setup().get();
		assertEquals("左前轮", text(change, R.id.textView1));

		openSettings().findViewById(R.id.lanuagemulti).performClick();
		change = Robolectric.buildActivity(ChangeActivity.class).setup().get();
		assertEquals("左前輪", text(change, R.id.textView1));
	}

	@Test
	public void unitsAreStoredAndShownOnTheScreens() {
		store("ty1", 25, "tw1", 30);
		SettingActivity settings = openSettings();
		// psi and °F turn the default thresholds into 40.6 psi and 158 °F, that is 2.8 bar and 70
		// °C.
		settings.findViewById(R.id.yalipis).performClick();
		settings.findViewById(R.id.temraf).performClick();
		assertEquals("40.6 psi", text(settings, R.id.yalitopvalue));
		assertEquals("158 °F", text(settings, R.id.tempratopvalue));

		HomeActivity home = startHome();
		// The stored 25 and 30 read as 2.5 bar and 30 °C. The home screen now shows them as 36.3
		// psi and 86 °F (30 × 9 / 5 + 32).
		assertEquals("36.3", text(home, R.id.barvalue1));
		assertEquals("psi", text(home, R.id.unittaiya1));
		assertEquals("86", text(home, R.id.tempra1));
		assertEquals("°F", text(home, R.id.unittemp1));

		// The same 25 reads 250.0 under unit 2 and 2.5 under unit 3, so unit 3 gives the bar
		// figure and unit 2 a hundredfold one.
		ExampleApplication.getInstance().setValue("yaliunit", 2);
		assertEquals("250.0", Utils.getTaiyaValue(25));
		ExampleApplication.getInstance().setValue("yaliunit", 3);
		assertEquals("2.5", Utils.getTaiyaValue(25));
	}

	@Test
	public void alarmSwitchesAreStoredAndTheReceiverOneIsSent() {
		connectedHome();
		SettingActivity settings = openSettings();
		CheckBox receiverAlarm = settings.findViewById(R.id.setpower1);
		receiverAlarm.performClick();
		// Each tap on the receiver alarm box writes an order: FC02B54B when checking it here,
		// FC02A55B when unchecking it below.
		assertEquals("FC02B54B", written());
		settings.findViewById(R.id.setpower2).performClick();
		settings.findViewById(R.id.setpower3).performClick();
		// Calling onDataChange reloads the screen from storage. The box staying checked shows that
		// the first tap was stored.
		settings.onDataChange(null);
		assertTrue(receiverAlarm.isChecked());
		assertTrue(ExampleApplication.getInstance().getBooleanValue("irpowerring"));
		assertTrue(ExampleApplication.getInstance().getBooleanValue("irpowervoice"));

		receiverAlarm.performClick();
		assertEquals("FC02A55B", written());
	}

	@Test
	public void thresholdIsStoredShownAndSentOnRelease() {
		connectedHome();
		SettingActivity settings = openSettings();
		SeekBar high = settings.findViewById(R.id.song_progress);
		high.setProgress(10);
		// setProgress alone sends nothing. The order goes out when the listener sees the touch
		// released, so the test calls the listener as the seek bar would.
		shadowOf(high).getOnSeekBarChangeListener().onStopTrackingTouch(high);
		assertEquals("FC0503012600D6", written());
		assertEquals(10, ExampleApplication.getInstance().getIntValue("highpa"));
		// A fresh settings screen shows the stored progress of 10 as 3.8 bar.
		assertEquals("3.8 bar", text(openSettings(), R.id.yalitopvalue));
	}
}
