/*
 * An immutable pair of name and address. It is Serializable so that it can travel as an Intent
 * extra from the service to the screens.
 */
package com.teldelia.ble.taiya2.utils;

import java.io.Serializable;

/**
 * The receiver's name and address, as the service's broadcasts carry them in "devices".
 */
public class BluetoothDeviceVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;
	private final String address;

	public BluetoothDeviceVo(String name, String address) {
		this.name = name;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
