// Stand-in for the class-tool library's UtilsConfig, which no registry serves.
package com.teldelia.libs.classtool;

import java.io.ByteArrayOutputStream;

public class UtilsConfig {

	/** Hex text to bytes, two digits a byte; spaces are ignored. */
	public static byte[] chatOrders(String hex) {
		String digits = hex.replace(" ", "");
		byte[] bytes = new byte[digits.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/** The arrays joined in order. */
	public static byte[] uniteBytes(byte[]... arrays) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] array : arrays) {
			out.write(array, 0, array.length);
		}
		return out.toByteArray();
	}
}
