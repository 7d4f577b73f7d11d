/*
 * Lazily creates one shared manager that forwards connect and write requests to the Bluetooth
 * service. The service sets itself here in its onCreate and clears itself in its onDestroy; while
 * no service is set, connectDevice does nothing and write returns false.
 */
package com.teldelia.ble.taiya2;

import com.teldelia.ble.taiya2.service.BluetoothMultiService;
import com.teldelia.ble.taiya2.vo.BleDevice;

/**
 * Hands the screens' requests to the running BluetoothMultiService, which registers itself here.
 */
public class MessageManager {
	private static MessageManager instance;
	private BluetoothMultiService service;

	public static synchronized MessageManager getInstance() {
		if (instance == null) {
			instance = new MessageManager();
		}
		return instance;
	}

	public void setService(BluetoothMultiService service) {
		this.service = service;
	}

	/** Has the service connect this receiver. */
	public void connectDevice(BleDevice device) {
		if (service != null) {
			service.connect(device.getMac());
		}
	}

	/** Writes an order to the connected receiver; false when none is connected. */
	public boolean write(byte[] data) {
		return service != null && service.write(data);
	}
}
