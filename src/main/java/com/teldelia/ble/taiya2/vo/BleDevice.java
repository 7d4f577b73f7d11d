/*
 * A mutable record of a receiver's name and address, filled from scan results, from the provider
 * row or from a BluetoothDeviceVo. uuid and connect have setters only.
 */
package com.teldelia.ble.taiya2.vo;

import com.teldelia.ble.taiya2.utils.BluetoothDeviceVo;

/**
 * A receiver as the screens list and connect it.
 */
public class BleDevice {
	private String name;
	private String mac;
	private String uuid;
	private boolean connect;

	public BleDevice() {
	}

	/**
	 * Copies the name and address that a service broadcast carries.
	 */
	public BleDevice(BluetoothDeviceVo device) {
		name = device.getName();
		mac = device.getAddress();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setConnect(boolean connect) {
		this.connect = connect;
	}
}
