// Stand-in for the class-tool library's ByteUtils, which no registry serves.
package com.teldelia.libs.classtool;

public class ByteUtils {

	/** Bit n of the byte, 1 being the lowest, as 0 or 1. */
	public static int byteToInt(byte b, int n) {
		return (b >> (n - 1)) & 1;
	}
}
