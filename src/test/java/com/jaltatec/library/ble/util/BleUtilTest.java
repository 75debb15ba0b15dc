/*
 * Checks BleUtil.decodeDeviceAdvData, which walks an advertising record as length-type-data
 * structures and reports whether a service uuid list in it holds the given uuid. List types 0x02
 * and 0x03 carry 16-bit ids, which match only a uuid built on the Bluetooth base uuid. Types 0x06
 * and 0x07 carry 128-bit ids stored low byte first. Null, empty or malformed records give false.
 */
package com.jaltatec.library.ble.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.UUID;

/** The scan filter that finds the band (FFC0) and a band in DFU mode (128-bit). */
public class BleUtilTest {
	private static final UUID FFC0 = UUID.fromString("0000FFC0-0000-1000-8000-00805f9b34fb");
	private static final UUID DFU = UUID.fromString("00001530-1212-efde-1523-785feabcd123");

	/**
	 * Takes ints so bytes above 0x7F can be written without casts; each value keeps only its low 8
	 * bits.
	 */
	private static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++) {
			b[i] = (byte) v[i];
		}
		return b;
	}

	@Test
	public void sixteenBitServiceListsMatchOnTheBaseUuid() {
		// flags, complete 16-bit list {180D, FFC0}, then zero padding as a scan record has
		byte[] rec = bytes(0x02, 0x01, 0x06, 0x05, 0x03, 0x0D, 0x18, 0xC0, 0xFF, 0, 0, 0);
		// Length 5 covers the type byte and two ids, each read low byte first, so C0 FF is FFC0
		// and 0D 18 is 180D; the zero length after them ends the walk.
		assertTrue(BleUtil.decodeDeviceAdvData(rec, FFC0));
		assertTrue(BleUtil.decodeDeviceAdvData(rec, UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb")));
		assertTrue(BleUtil.decodeDeviceAdvData(bytes(0x03, 0x02, 0xC0, 0xFF), FFC0)); // incomplete list
		assertFalse(BleUtil.decodeDeviceAdvData(rec, DFU));
		// FFC0 only as other data (manufacturer data) or a 16-bit id with another base
		assertFalse(BleUtil.decodeDeviceAdvData(bytes(0x03, 0xFF, 0xC0, 0xFF), FFC0));
		// Only the last part differs from the Bluetooth base uuid, and that is enough to stop a
		// 16-bit FFC0 from matching.
		assertFalse(BleUtil.decodeDeviceAdvData(bytes(0x03, 0x03, 0xC0, 0xFF),
				UUID.fromString("0000FFC0-0000-1000-8000-000000000000")));
	}

	@Test
	public void oneTwentyEightBitListsAreLittleEndian() {
		byte[] rec = new byte[20];
		// 17 covers the type byte plus the 16 uuid bytes, filled below in reversed order from be,
		// which holds the DFU uuid most significant byte first.
		rec[0] = 17;
		rec[1] = 0x07;
		byte[] be = bytes(0x00, 0x00, 0x15, 0x30, 0x12, 0x12, 0xef, 0xde, 0x15, 0x23, 0x78, 0x5f, 0xea, 0xbc, 0xd1, 0x23);
		for (int i = 0; i < 16; i++) {
			rec[2 + i] = be[15 - i];
		}
		assertTrue(BleUtil.decodeDeviceAdvData(rec, DFU));
		assertFalse(BleUtil.decodeDeviceAdvData(rec, FFC0));
		rec[1] = 0x06;
		assertTrue(BleUtil.decodeDeviceAdvData(rec, DFU));
		// the same bytes in big-endian order are another uuid
		System.arraycopy(be, 0, rec, 2, 16);
		assertFalse(BleUtil.decodeDeviceAdvData(rec, DFU));
	}

	@Test
	public void brokenRecordsFindNothing() {
		assertFalse(BleUtil.decodeDeviceAdvData(null, FFC0));
		assertFalse(BleUtil.decodeDeviceAdvData(new byte[0], FFC0));
		// a structure running past the end, and one after a zero length
		assertFalse(BleUtil.decodeDeviceAdvData(bytes(0x05, 0x03, 0xC0, 0xFF), FFC0));
		assertFalse(BleUtil.decodeDeviceAdvData(bytes(0x00, 0x03, 0x03, 0xC0, 0xFF), FFC0));
		// an odd byte left over in a 16-bit list is skipped
		assertTrue(BleUtil.decodeDeviceAdvData(bytes(0x04, 0x03, 0xC0, 0xFF, 0x01), FFC0));
	}
}
