/*
 * Parses BLE advertising data to tell whether a device advertises a given service UUID in its
 * 16-bit or 128-bit service lists.
 */
package com.jaltatec.library.ble.util;

import java.util.UUID;

public class BleUtil {
	private static final int AD_TYPE_16BIT_INCOMPLETE = 0x02;
	private static final int AD_TYPE_16BIT_COMPLETE = 0x03;
	private static final int AD_TYPE_128BIT_INCOMPLETE = 0x06;
	private static final int AD_TYPE_128BIT_COMPLETE = 0x07;

	/** Bluetooth base UUID; a 16-bit id goes into bits 96-111. */
	private static final long BASE_UUID_MSB = 0x0000000000001000L;
	private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;

	/**
	 * Whether the advertising data lists the service uuid in a 16-bit or 128-bit service list.
	 * The record is a run of AD structures (length, type, data); a zero length ends it and a
	 * structure running past the end is ignored.
	 */
	public static boolean decodeDeviceAdvData(byte[] scanRecord, UUID uuid) {
		if (scanRecord == null || uuid == null) {
			return false;
		}
		int index = 0;
		while (index < scanRecord.length) {
			int length = scanRecord[index] & 0xFF;
			// The length byte counts the type byte and the data, so the structure's last byte sits
			// at index + length, which must lie inside the array.
			if (length == 0 || index + length >= scanRecord.length) {
				break;
			}
			int type = scanRecord[index + 1] & 0xFF;
			int dataStart = index + 2;
			int dataEnd = index + 1 + length; // exclusive
			switch (type) {
			case AD_TYPE_16BIT_INCOMPLETE:
			case AD_TYPE_16BIT_COMPLETE:
				for (int i = dataStart; i + 1 < dataEnd; i += 2) {
					long id = (scanRecord[i] & 0xFF) | ((scanRecord[i + 1] & 0xFF) << 8);
					// Shifting by 32 places the 16-bit id in bits 96-111 of the full UUID, so
					// bytes 0x0D 0x18 give 0000180D-0000-1000-8000-00805F9B34FB; an odd trailing
					// byte is skipped by the i + 1 < dataEnd test.
					if (uuid.equals(new UUID(BASE_UUID_MSB | (id << 32), BASE_UUID_LSB))) {
						return true;
					}
				}
				break;
			case AD_TYPE_128BIT_INCOMPLETE:
			case AD_TYPE_128BIT_COMPLETE:
				for (int i = dataStart; i + 15 < dataEnd; i += 16) {
					// little-endian in the record: the last byte is the most significant
					long lsb = 0, msb = 0;
					for (int j = 7; j >= 0; j--) {
						// j runs from 7 down, so the record's last byte in each half becomes that
						// half's most significant byte.
						lsb = (lsb << 8) | (scanRecord[i + j] & 0xFF);
						msb = (msb << 8) | (scanRecord[i + 8 + j] & 0xFF);
					}
					if (uuid.equals(new UUID(msb, lsb))) {
						return true;
					}
				}
				break;
			default:
				break;
			}
			// Moves past the length byte and the length bytes it counts.
			index += length + 1;
		}
		return false;
	}
}
