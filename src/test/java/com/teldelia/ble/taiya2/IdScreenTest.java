/*
 * Tests the ID screen, which opens on a connected receiver with id1 already stored. Opening it
 * writes the order FC02D52B, and a later check of that same order shows that nothing new was sent.
 * Learning opens a dialog with a 120 s countdown, which ends on a matching frame, the cancel
 * button, the timeout or closing the screen. The tests drive the clock with idleFor.
 */
package com.teldelia.ble.taiya2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.teldelia.ble.taiya2.activity.IdSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class IdScreenTest extends AppTestBase {

	private IdSettingActivity openIds() {
		connectedHome();
		store("id1", "1A2B3C4D");
		IdSettingActivity ids = Robolectric.buildActivity(IdSettingActivity.class).setup().get();
		idle();
		return ids;
	}

	private static String field(IdSettingActivity ids, int id) {
		return ((EditText) ids.findViewById(id)).getText().toString();
	}

	@Test
	public void loadsTheIdsAndReloadsOnTheReceiversAnswer() {
		IdSettingActivity ids = openIds();
		assertEquals("1A2B3C4D", field(ids, R.id.editText1));
		// The screen writes this order by itself on opening, before any button is pressed.
		assertEquals("FC02D52B", written());

		// The frame's four bytes AA BB CC DD fill the second ID field as upper-case hex.
		receive(0xFC, 0x07, 0x04, 0x02, 0xAA, 0xBB, 0xCC, 0xDD, 0xEC);
		assertEquals("AABBCCDD", field(ids, R.id.editText2));
	}

	@Test
	public void savedIdIsCheckedThenSent() {
		IdSettingActivity ids = openIds();
		EditText rear = ids.findViewById(R.id.editText3);
		// The stored id1 again, in lower case with spaces, is refused with toastexist3. Five
		// digits are refused with toast3, and neither entry writes an order.
		rear.setText("1a 2b 3c 4d");
		ids.findViewById(R.id.savebtn).performClick();
		assertEquals(ids.getString(R.string.toastexist3), ShadowToast.getTextOfLatestToast());
		rear.setText("12345");
		ids.findViewById(R.id.savebtn).performClick();
		assertEquals(ids.getString(R.string.toast3), ShadowToast.getTextOfLatestToast());
		assertEquals("FC02D52B", written());

		rear.setText("0a0b0c0d");
		ids.findViewById(R.id.savebtn).performClick();
		// A valid ID goes out with its digits in the order, as 0A0B0C0D after FC070403.
		assertEquals("FC0704030A0B0C0DCB", written());
	}

	@Test
	public void learningCountsDownAndFillsTheField() {
		IdSettingActivity ids = openIds();
		ids.findViewById(R.id.studybtn2).performClick();
		assertEquals("FC030602F8", written());
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView timeLeft = dialog.findViewById(R.id.time_tv);
		assertEquals("120 s left", timeLeft.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("119 s left", timeLeft.getText().toString());

		// A learned-ID frame fills the second field and replaces the countdown text with
		// study_success.
		receive(0xFC, 0x07, 0x06, 0x02, 0x11, 0x22, 0x33, 0x44, 0x4E);
		assertEquals("11223344", field(ids, R.id.editText2));
		assertEquals(ids.getString(R.string.study_success), timeLeft.getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void learningCanBeCancelledOrTimeOut() {
		IdSettingActivity ids = openIds();
		ids.findViewById(R.id.studybtn3).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Two seconds let any delayed work after the cancel run before the cancel order is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("FC030703F6", written());
		assertFalse(dialog.isShowing());

		ids.findViewById(R.id.studybtn4).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// 125 s runs past the 120 s countdown, so the timeout writes its order and closes the
		// dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
		assertEquals("FC030704F5", written());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void closingTheScreenStopsTheCountdownAndItsDialog() {
		connectedHome();
		ActivityController<IdSettingActivity> controller = Robolectric
				.buildActivity(IdSettingActivity.class).setup();
		controller.get().findViewById(R.id.studybtn1).performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView timeLeft = dialog.findViewById(R.id.time_tv);
		// Destroying the screen closes the dialog. The text still reads 120 s a second later,
		// which shows the countdown stopped with the screen.
		controller.pause().stop().destroy();
		assertFalse(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("120 s left", timeLeft.getText().toString());
	}
}
