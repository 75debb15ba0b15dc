/*
 * Converts between little-endian byte sequences and ints for the band protocol, and formats bytes
 * as hex or text as ASCII.
 */
package com.jaltatec.blesports.util;

import java.nio.charset.Charset;

/**
 * Byte helpers for the band protocol, which is little-endian throughout.
 */
public class ByteUtil {

	/**
	 * Unsigned 16-bit value of b0 (low byte) and b1 (high byte).
	 */
	public static int getIntLessEndian(byte b0, byte b1) {
		// Masking with 0xFF stops sign extension: bytes 0x34 and 0xFF give 0xFF34, which is 65332,
		// not a negative number.
		return (b0 & 0xFF) | ((b1 & 0xFF) << 8);
	}

	/**
	 * 32-bit value of b0 (lowest byte) to b3 (highest byte); values of 2^31 and above come out
	 * negative.
	 */
	public static int getIntLessEndian(byte b0, byte b1, byte b2, byte b3) {
		return (b0 & 0xFF) | ((b1 & 0xFF) << 8) | ((b2 & 0xFF) << 16)
				| ((b3 & 0xFF) << 24);
	}

	public static int getUInt(byte b) {
		return b & 0xFF;
	}

	public static byte getUINT8Byte(int value) {
		// Keeps the low 8 bits, so 300 becomes 44.
		return (byte) value;
	}

	/**
	 * Low byte first; bits above 16 are dropped.
	 */
	public static byte[] getUINT16Bytes(int value) {
		// For example, 0x1234 becomes {0x34, 0x12}, and 0x12345 drops its top digit and gives the
		// same two bytes.
		return new byte[] { (byte) value, (byte) (value >> 8) };
	}

	/**
	 * Low byte first, the inverse of the 4-byte getIntLessEndian.
	 */
	public static byte[] getUINT32Bytes(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8),
				(byte) (value >> 16), (byte) (value >> 24) };
	}

	/**
	 * Two upper-case hex digits a byte, no separators; null gives "".
	 */
	public static String toHexString(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// For example, {0x0A, 0xFF} gives "0AFF".
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * The text as US-ASCII bytes (other characters become '?'); null stays null.
	 */
	public static byte[] getAsciiBytes(String text) {
		if (text == null) {
			return null;
		}
		return text.getBytes(Charset.forName("US-ASCII"));
	}
}
