/*
 * Converts between byte arrays and uppercase hexadecimal text, two characters per byte, in both
 * directions.
 */
package com.selvezo.ipassport.utils;

public final class Hex {

	private Hex() {
	}

	public static String toHexString(byte[] source) {
		return toHexString(source, 0, source.length);
	}

	/**
	 * start at 0
	 */
	public static String toHexString(byte[] source, int sourceOffset,
			int sourceLength) {
		if (source == null)
			return null;
		// Offset and length must stay within the array, or IllegalArgumentException is thrown.
		if (sourceOffset < 0
				|| sourceOffset + sourceLength > source.length) {
			throw new IllegalArgumentException("Invalid offset or length.");
		}
		// transform source to hex string
		char[] hex = new char[16];
		hex[0] = '0';
		hex[1] = '1';
		hex[2] = '2';
		hex[3] = '3';
		hex[4] = '4';
		hex[5] = '5';
		hex[6] = '6';
		hex[7] = '7';
		hex[8] = '8';
		hex[9] = '9';
		hex[10] = 'A';
		hex[11] = 'B';
		hex[12] = 'C';
		hex[13] = 'D';
		hex[14] = 'E';
		hex[15] = 'F';
		StringBuilder sb = new StringBuilder();
		int h, l;
		// Each byte is split into two nibbles: 0x3F gives 3 and 15 and is appended as "3F". For a
		// negative byte such as -1 the mask keeps 0xF0, so it becomes "FF".
		for (int i = sourceOffset; i < sourceOffset + sourceLength; i++) {
			// high
			h = (source[i] & 0xF0) >> 4;
			// low
			l = (source[i] & 0x0F);
			sb.append(hex[h]);
			sb.append(hex[l]);
		}
		return sb.toString();
	}

	/**
	 * Odd-length text is rejected. Each pair parses as base 16 and is narrowed to a byte, so "FF"
	 * becomes 255 and then -1; a non-hex pair makes parseInt throw NumberFormatException.
	 */
	public static byte[] toByteArray(String hexString) {
		int len = hexString.length();
		if (len % 2 != 0) {
			throw new NumberFormatException("Invalid Hex String");
		}

		byte[] bytes = new byte[len / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(
					hexString.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
