/*
 * Shows two lists: the bound receiver read from the devices provider, and the receivers found by a
 * Bluetooth LE scan that runs from onCreate until onDestroy. The bound list is rebuilt on every
 * resume and on every data-change call. Tapping a found receiver stores it as the bound one, asks
 * MessageManager to connect it and closes the screen. Both lists use the same adapter type, which
 * shows each receiver's name and address.
 */
package com.teldelia.ble.taiya2.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teldelia.ble.taiya2.MessageManager;
import com.teldelia.ble.taiya2.R;
import com.teldelia.ble.taiya2.provider.DevicesProvider;
import com.teldelia.ble.taiya2.vo.BleDevice;

/**
 * Lists the bound receiver and the receivers a scan finds. Picking a found one binds it in
 * DevicesProvider's first row, connects it and closes the list.
 */
public class DeviceListActivity extends OtherBaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Holds at most one receiver, taken from the provider's first row.
	 */
	private DeviceAdapter boundAdapter;
	private DeviceAdapter foundAdapter;
	/**
	 * Stays null when Bluetooth is off or missing; then no scan starts and onDestroy has nothing
	 * to stop.
	 */
	private BluetoothLeScanner scanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicelist);
		boundAdapter = new DeviceAdapter(this);
		foundAdapter = new DeviceAdapter(this);
		((ListView) findViewById(R.id.listView1)).setAdapter(boundAdapter);
		ListView foundList = findViewById(R.id.listView2);
		foundList.setAdapter(foundAdapter);
		foundList.setOnItemClickListener(this);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && adapter.isEnabled()) {
			scanner = adapter.getBluetoothLeScanner();
		}
		if (scanner != null) {
			scanner.startScan(scanCallback);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the bound row each time the screen comes back to the front.
		onDataChange(null);
	}

	@Override
	protected void onDestroy() {
		if (scanner != null) {
			scanner.stopScan(scanCallback);
		}
		super.onDestroy();
	}

	@Override
	public void onDataChange(Uri uri) {
		// Clears first so that a reload never shows the bound receiver twice. A first row whose
		// mac is empty or null leaves the list empty.
		boundAdapter.clear();
		Cursor cursor = getContentResolver().query(DevicesProvider.DevicesColumns.CONTENT_URI,
				null, null, null, null);
		if (cursor.moveToFirst()) {
			BleDevice device = new BleDevice();
			device.setName(cursor.getString(cursor.getColumnIndex("name")));
			device.setMac(cursor.getString(cursor.getColumnIndex("mac")));
			if (!TextUtils.isEmpty(device.getMac())) {
				boundAdapter.add(device);
			}
		}
		cursor.close();
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Left empty: a settings change needs no action on this screen.
	 */
	@Override
	protected void onSettingChange() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BleDevice device = foundAdapter.getItem(position);
		ContentValues values = new ContentValues();
		values.put("name", device.getName());
		values.put("mac", device.getMac());
		// The provider notifies CONTENT_URI on this write, so observers of that URI reload.
		DevicesProvider.updateFirstRow(getContentResolver(), values);
		MessageManager.getInstance().connectDevice(device);
		finish();
	}

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			BluetoothDevice found = result.getDevice();
			// Skips a receiver that is already listed, because scans report the same address again
			// and again. Each result walks the whole list and compares addresses.
			for (int i = 0; i < foundAdapter.getCount(); i++) {
				if (foundAdapter.getItem(i).getMac().equals(found.getAddress())) {
					return;
				}
			}
			BleDevice device = new BleDevice();
			device.setName(found.getName());
			device.setMac(found.getAddress());
			foundAdapter.add(device);
		}
	};

	/** Rows of layout_item: the receiver's name and address. */
	private static class DeviceAdapter extends ArrayAdapter<BleDevice> {
		DeviceAdapter(Context context) {
			super(context, R.layout.layout_item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when the list offers one, and inflates layout_item only when
			// it does not.
			View row = convertView != null ? convertView : View.inflate(getContext(),
					R.layout.layout_item, null);
			BleDevice device = getItem(position);
			((TextView) row.findViewById(R.id.textView1)).setText(device.getName());
			((TextView) row.findViewById(R.id.textView2)).setText(device.getMac());
			return row;
		}
	}
}
