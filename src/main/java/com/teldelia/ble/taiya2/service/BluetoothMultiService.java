/*
 * Runs the Bluetooth LE side of the app. It reads the bound address from the provider and scans
 * until that address appears. It then opens a GATT link, turns on notifications and turns each
 * notified frame into provider updates and broadcasts. The scanner and gatt fields also hold
 * state: a non-null scanner means a scan is running, a non-null gatt means a link is open or being
 * opened, and findDevices will not start while either is set.
 */
package com.teldelia.ble.taiya2.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;

import com.teldelia.ble.taiya2.MessageManager;
import com.teldelia.ble.taiya2.provider.DevicesProvider;
import com.teldelia.ble.taiya2.utils.BluetoothDeviceVo;

import java.util.UUID;

/**
 * Keeps the link to the bound tyre-pressure receiver (DevicesProvider's first row) over Bluetooth
 * LE, through one GATT service and characteristic: orders are written to the characteristic, and
 * the receiver's frames come back as its notifications.
 * <p>
 * A frame is 0xFC, a length byte (payload + 1), the payload and a checksum that makes payload +
 * checksum 0 mod 256; a frame whose checksum fails is dropped. The payload's first byte says what
 * it holds:
 * <ul>
 * <li>0x01: tyre (1-4), pressure in tenths of a bar, temperature in °C, battery and alarm flags
 * (bit 1 high pressure, bit 2 low pressure, both a blowout, bit 3 slow leak, bit 4 high
 * temperature), stored in that tyre's ty, tw, dl and ir columns;</li>
 * <li>0x04: tyre and its 4 sensor ID bytes, also the answer to the ID query FC02D52B, stored in
 * its idN as 8 hex digits and announced as com.teldelia.ble.taiya.setting_change;</li>
 * <li>0x06: tyre and a learned ID's 4 bytes, stored the same way and announced as
 * com.teldelia.ble.taiya.studysuccess with extra "id".</li>
 * </ul>
 * Connects and drops are broadcast as com.teldelia.ble.taiya.connectstate_change, "state" 2 or 4,
 * with the receiver in "devices".
 */
public class BluetoothMultiService extends Service {
	public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public static final UUID CHARACTERISTIC_UUID = UUID
			.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	/**
	 * The standard Client Characteristic Configuration descriptor; writing it makes the receiver
	 * send notifications.
	 */
	private static final UUID CLIENT_CONFIG_UUID = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final int STATE_CONNECTED = 2;
	public static final int STATE_DISCONNECTED = 4;

	/**
	 * Set by the connection callback and cleared on a drop, on a new connect and in onDestroy.
	 * write and connectDevices(true) read it.
	 */
	public static boolean isconnect = false;

	private final HomeBinder binder = new HomeBinder();
	private BluetoothAdapter adapter;
	private BluetoothLeScanner scanner;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic characteristic;
	/** The address the scan looks for. */
	private String mac;

	public class HomeBinder extends Binder {
		public BluetoothMultiService getService() {
			return BluetoothMultiService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		adapter = BluetoothAdapter.getDefaultAdapter();
		MessageManager.getInstance().setService(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.teldelia.ble.taiya.actionstopsearch");
		filter.addAction("com.teldelia.ble.taiya.actionstartsearch");
		registerReceiver(searchReceiver, filter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Stops the scan and closes the link before detaching from MessageManager, so later
		// requests from the screens get false instead of reaching a destroyed service.
		stopFindDevices();
		if (gatt != null) {
			gatt.close();
			gatt = null;
		}
		isconnect = false;
		unregisterReceiver(searchReceiver);
		MessageManager.getInstance().setService(null);
		sendBroadcast(new Intent("com.teldelia.ble.taiya.service.bluetoothmultiservice.ondestroy"));
		super.onDestroy();
	}

	/**
	 * Scans for the bound receiver and connects it when it shows up. With resume, nothing is done
	 * while connected.
	 */
	public void connectDevices(boolean resume) {
		// With resume set, an existing link is kept. Without it, a new scan is attempted, which
		// findDevices still refuses while a gatt exists.
		if (resume && isconnect) {
			return;
		}
		Cursor cursor = getContentResolver().query(DevicesProvider.DevicesColumns.CONTENT_URI,
				new String[] { "mac" }, null, null, null);
		// Reads only the first row's mac. No row, or an empty value, means nothing is bound, and
		// no scan starts.
		mac = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		if (mac != null && !mac.isEmpty()) {
			findDevices();
		}
	}

	public void findDevices() {
		// Allows one scan at a time, none while a gatt exists, and only while Bluetooth is on.
		if (scanner != null || gatt != null || adapter == null || !adapter.isEnabled()) {
			return;
		}
		scanner = adapter.getBluetoothLeScanner();
		if (scanner != null) {
			scanner.startScan(scanCallback);
		}
	}

	public void stopFindDevices() {
		if (scanner != null) {
			scanner.stopScan(scanCallback);
			scanner = null;
		}
	}

	/** Connects the receiver at this address, dropping any earlier link. */
	public void connect(String address) {
		stopFindDevices();
		connect(adapter.getRemoteDevice(address));
	}

	private void connect(BluetoothDevice device) {
		if (gatt != null) {
			// Closes the old link first. Its late callbacks then fail the changed != gatt check in
			// the connection callback.
			gatt.close();
		}
		isconnect = false;
		// The characteristic is looked up again after service discovery on the new link, so write
		// returns false until then.
		characteristic = null;
		gatt = device.connectGatt(this, false, gattCallback);
	}

	/** Writes an order to the receiver; false when none is connected. */
	public boolean write(byte[] data) {
		if (!isconnect || gatt == null || characteristic == null) {
			return false;
		}
		characteristic.setValue(data);
		return gatt.writeCharacteristic(characteristic);
	}

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			BluetoothDevice device = result.getDevice();
			// Compares without regard to case, in case the stored and reported addresses differ in
			// case. A null mac never matches.
			if (device.getAddress().equalsIgnoreCase(mac)) {
				stopFindDevices();
				connect(device);
			}
		}
	};

	private final BroadcastReceiver searchReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.teldelia.ble.taiya.actionstopsearch".equals(intent.getAction())) {
				stopFindDevices();
			} else {
				connectDevices(true);
			}
		}
	};

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt changed, int status, int newState) {
			// Ignores events from a gatt that connect has already replaced or closed.
			if (changed != gatt) {
				return;
			}
			int state;
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				isconnect = true;
				state = STATE_CONNECTED;
				// Connected only means the link is up. Orders can be written once discovery has
				// found the characteristic.
				changed.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				isconnect = false;
				state = STATE_DISCONNECTED;
				// Closing and clearing gatt frees the link and lets findDevices scan again.
				changed.close();
				gatt = null;
			} else {
				// Connecting and disconnecting states send no broadcast.
				return;
			}
			BluetoothDevice device = changed.getDevice();
			Intent intent = new Intent("com.teldelia.ble.taiya.connectstate_change");
			intent.putExtra("state", state);
			intent.putExtra("devices", new BluetoothDeviceVo(device.getName(), device.getAddress()));
			sendBroadcast(intent);
			// The screens' titles show the connection state.
			getContentResolver().notifyChange(DevicesProvider.DevicesColumns.CONTENT_URI, null);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt discovered, int status) {
			BluetoothGattService service = discovered.getService(SERVICE_UUID);
			if (service == null) {
				return;
			}
			characteristic = service.getCharacteristic(CHARACTERISTIC_UUID);
			// When the service lacks the characteristic, the field stays null, which keeps write
			// returning false.
			if (characteristic == null) {
				return;
			}
			// Turning notifications on locally is not enough; the descriptor write tells the
			// receiver to start sending them.
			discovered.setCharacteristicNotification(characteristic, true);
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				discovered.writeDescriptor(descriptor);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt changed,
				BluetoothGattCharacteristic changedCharacteristic) {
			onFrame(changedCharacteristic.getValue());
		}
	};

	/**
	 * Checks, in this order: at least 9 bytes, the 0xFC start byte, a total length equal to the
	 * length byte plus 2, and payload plus checksum summing to 0 mod 256. Example: FC 07 01 02 18
	 * 1E 10 00 B7 is 9 bytes long with length byte 7. Its payload 01 02 18 1E 10 00 sums to 73,
	 * and B7 is -73 as a signed byte, so the sum is 0. The frame sets tyre 2 to pressure 24,
	 * temperature 30, battery 16 and flags 0.
	 */
	private void onFrame(byte[] frame) {
		if (frame == null || frame.length < 9 || frame[0] != (byte) 0xFC
				|| frame.length != (frame[1] & 0xFF) + 2) {
			return;
		}
		int sum = 0;
		for (int i = 2; i < frame.length; i++) {
			sum += frame[i];
		}
		if ((sum & 0xFF) != 0) {
			return;
		}
		// Type and tyre are read as signed bytes; a tyre outside 1 to 4 drops the frame.
		int type = frame[2];
		int tyre = frame[3];
		if (tyre < 1 || tyre > 4) {
			return;
		}
		ContentValues values = new ContentValues();
		if (type == 0x01) {
			// Pressure, battery and flags are masked to 0 to 255. Temperature keeps its sign, so
			// 0xF6 is stored as -10 °C.
			values.put("ty" + tyre, frame[4] & 0xFF);
			values.put("tw" + tyre, frame[5]);
			values.put("dl" + tyre, frame[6] & 0xFF);
			values.put("ir" + tyre, frame[7] & 0xFF);
			DevicesProvider.updateFirstRow(getContentResolver(), values);
		} else if (type == 0x04 || type == 0x06) {
			// Java's formatter shows a Byte under %X without its sign, so the bytes 12 34 AB CD
			// give 1234ABCD.
			String id = String.format("%02X%02X%02X%02X", frame[4], frame[5], frame[6], frame[7]);
			values.put("id" + tyre, id);
			DevicesProvider.updateFirstRow(getContentResolver(), values);
			Intent intent;
			if (type == 0x04) {
				intent = new Intent("com.teldelia.ble.taiya.setting_change");
			} else {
				intent = new Intent("com.teldelia.ble.taiya.studysuccess");
				intent.putExtra("id", id);
			}
			sendBroadcast(intent);
		}
	}
}
