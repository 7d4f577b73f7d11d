/*
 * Gives the lower screens a way to send raw bytes or framed orders to the receiver through
 * MessageManager, and broadcasts the no-connection action when no link is up. It also provides
 * toast and broadcast helpers.
 */
package com.teldelia.ble.taiya2.activity;

import android.content.Intent;
import android.widget.Toast;

import com.teldelia.ble.taiya2.MessageManager;

/**
 * Base of the screens below the home screen: sends orders to the receiver.
 */
public abstract class OtherBaseActivity extends MainBaseActivity {

	/**
	 * Hands the bytes as they are to the connected receiver. With none connected, the
	 * no-device dialog is shown instead.
	 */
	protected void writeByte(byte[] data) {
		if (!MessageManager.getInstance().write(data)) {
			sendBroadcastNotify("com.teldelia.ble.taiya.noconnection");
		}
	}

	/**
	 * Frames a payload as 0xFC, length (payload + 1), payload, checksum, where payload and
	 * checksum add up to 0 mod 256: payload D5 goes out as FC02D52B.
	 */
	protected void writeOrder(byte[] payload) {
		byte[] order = new byte[payload.length + 3];
		order[0] = (byte) 0xFC;
		order[1] = (byte) (payload.length + 1);
		int sum = 0;
		for (int i = 0; i < payload.length; i++) {
			order[i + 2] = payload[i];
			// Sums the bytes as signed values: for D5 the sum is -43, and negating it gives 43,
			// which is 0x2B. The byte cast keeps only the low 8 bits when a longer payload's sum
			// grows past one byte.
			sum += payload[i];
		}
		order[order.length - 1] = (byte) -sum;
		writeByte(order);
	}

	protected void OffObserver() {
		observerHandler.UnregisterObserver();
	}

	protected void displayToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	protected void sendBroadcastNotify(String action) {
		sendBroadcast(new Intent(action));
	}
}
