/*
 * Builds the app state the screen tests share. setUpApp leaves the app past its first start with
 * English texts, and the helpers then add stored values, a bound service and a connected receiver.
 * startService must come before any activity that binds, so startHome calls it when no service
 * exists yet. connectedHome runs store, advertise, startHome and acceptConnection in that order.
 * receive and written use the gatt and characteristic that acceptConnection sets, so they need a
 * connection first.
 */
package com.teldelia.ble.taiya2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.ContentValues;
import android.os.Looper;

import com.teldelia.ble.taiya2.activity.HomeActivity;
import com.teldelia.ble.taiya2.provider.DevicesProvider;
import com.teldelia.ble.taiya2.service.BluetoothMultiService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/**
 * The app after its first start, with Bluetooth on; Robolectric's Bluetooth shadows play the
 * tyre-pressure receiver.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String MAC = "00:11:22:33:44:55";
	protected Application app;
	protected BluetoothDevice receiver;
	protected BluetoothGatt gatt;
	protected BluetoothGattCharacteristic characteristic;
	private ServiceController<BluetoothMultiService> service;

	@Before
	public void setUpApp() {
		app = RuntimeEnvironment.getApplication();
		// With the adapter on, HomeActivity does not ask to enable Bluetooth;
		// refusingBluetoothClosesTheApp turns it off to reach that request.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// initvalue true marks the first start as done, so HomeActivity opens directly;
		// WelcomeTest clears it to get the intro.
		app.getSharedPreferences("initconfig", 0).edit().putBoolean("initvalue", true).commit();
		// LANGUAGE 2 gives the English texts that the tests compare, such as "Not connected".
		ExampleApplication.getInstance().setValue("LANGUAGE", 2);
		receiver = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
		shadowOf(receiver).setName("TPMS receiver");
		// ShadowMediaPlayer rejects a data source it has no media info for, so the alarm sound is
		// registered with a 400 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ app.getPackageName() + "/" + R.raw.didi), new ShadowMediaPlayer.MediaInfo(400, 0));
	}

	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
	}

	protected static void idle() {
		// Robolectric's paused main looper holds posted work and content-change callbacks until it
		// is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stores values in DevicesProvider's first row, as the app does. */
	protected void store(Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		// Arguments alternate column and value, so an odd count fails on the missing last value;
		// store("ty1", 25) puts "25" in ty1.
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			values.put((String) columnsAndValues[i], columnsAndValues[i + 1].toString());
		}
		DevicesProvider.updateFirstRow(app.getContentResolver(), values);
		idle();
	}

	/** The receiver advertises, so that a scan finds it. */
	protected void advertise() {
		shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
				.addScanResult(new ScanResult(receiver, null, -60, 0));
	}

	/** Runs the service so that the app's bindService reaches it, as on Android. */
	protected void startService() {
		service = Robolectric.buildService(BluetoothMultiService.class).create();
		// The binder from onBind is mapped to the service's component, so the app's bindService
		// reaches this instance.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BluetoothMultiService.class), service.get().onBind(null));
	}

	protected HomeActivity startHome() {
		if (service == null) {
			startService();
		}
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		return home;
	}

	/** The receiver accepts the app's latest connection and offers its serial service. */
	protected void acceptConnection() {
		List<BluetoothGatt> gatts = shadowOf(receiver).getBluetoothGatts();
		// Each connection attempt adds a gatt, so the last one is the app's latest attempt, for
		// example the second after one reconnect.
		gatt = gatts.get(gatts.size() - 1);
		BluetoothGattService gattService = new BluetoothGattService(
				BluetoothMultiService.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		characteristic = new BluetoothGattCharacteristic(BluetoothMultiService.CHARACTERISTIC_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		gattService.addCharacteristic(characteristic);
		// The service is made discoverable before the connection is announced, so it is in place
		// for any discovery the app starts on connect.
		shadowOf(gatt).addDiscoverableService(gattService);
		shadowOf(gatt).notifyConnection(MAC);
		idle();
	}

	/** The bound receiver, found and connected, with the home screen open. */
	protected HomeActivity connectedHome() {
		store("name", "TPMS receiver", "mac", MAC);
		advertise();
		HomeActivity home = startHome();
		acceptConnection();
		return home;
	}

	/** The receiver notifies a frame. */
	protected void receive(int... frame) {
		byte[] bytes = new byte[frame.length];
		for (int i = 0; i < frame.length; i++) {
			// The cast lets frames be written as plain ints: 0xFC becomes the byte -4.
			bytes[i] = (byte) frame[i];
		}
		characteristic.setValue(bytes);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, bytes);
		idle();
	}

	/** The last order the app wrote to the receiver, as hex. */
	protected String written() {
		StringBuilder hex = new StringBuilder();
		for (byte b : shadowOf(gatt).getLatestWrittenBytes()) {
			// For a Byte argument, %X prints the unsigned value, so -4 gives "FC" and every byte
			// gives exactly two digits.
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}
}
