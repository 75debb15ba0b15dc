/*
 * Checks ByteUtil's packing and unpacking of little-endian integers, its hex and ASCII conversions
 * for command packets, and StringUtil's "{0}" placeholder formatting.
 */
package com.jaltatec.blesports.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The byte rules of the band protocol (connect, live figures, offline data, heart rate, parameters, calls) and the "{0}" formatter. */
public class ByteUtilTest {

	@Test
	public void littleEndianValuesAndTheirInverse() {
		// The low byte comes first: C0, FF gives 0xFFC0.
		assertEquals(0xFFC0, ByteUtil.getIntLessEndian((byte) 0xC0, (byte) 0xFF));
		assertEquals(0x45678901, ByteUtil.getIntLessEndian((byte) 0x01, (byte) 0x89, (byte) 0x67, (byte) 0x45));
		// Four bytes fill the whole int, so FE FF FF FF reads as −2.
		assertEquals(-2, ByteUtil.getIntLessEndian((byte) 0xFE, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF));
		// records are kept as Byte[]; the boxed values take the same path
		Byte[] record = { (byte) 0x10, (byte) 0x27 };
		assertEquals(10000, ByteUtil.getIntLessEndian(record[0], record[1]));
		assertEquals(255, ByteUtil.getUInt((byte) 0xFF));

		assertArrayEquals(new byte[] { (byte) 0x8A, 0x02 }, ByteUtil.getUINT16Bytes(650));
		// Only the low 16 bits are kept: 0x51234 packs as 34 12.
		assertArrayEquals(new byte[] { 0x34, 0x12 }, ByteUtil.getUINT16Bytes(0x51234));
		assertEquals(1, ByteUtil.getUINT8Byte(257));
		// Packing and reading back must return the same int, negatives and the extremes included.
		for (int v : new int[] { 0, 10000, 0x7FFFFFFF, -1, 0x80000000 }) {
			byte[] b = ByteUtil.getUINT32Bytes(v);
			assertEquals(v, ByteUtil.getIntLessEndian(b[0], b[1], b[2], b[3]));
		}
		assertArrayEquals(new byte[] { 0x10, 0x27, 0, 0 }, ByteUtil.getUINT32Bytes(10000));
	}

	@Test
	public void hexAndAsciiForCommands() {
		assertEquals("0102FF00", ByteUtil.toHexString(new byte[] { 1, 2, (byte) 0xFF, 0 }));
		assertEquals("", ByteUtil.toHexString(new byte[0]));
		assertArrayEquals(new byte[] { '+', '8', '6', '1' }, ByteUtil.getAsciiBytes("+861"));
		// A character outside ASCII becomes '?'.
		assertArrayEquals(new byte[] { '1', '?' }, ByteUtil.getAsciiBytes("1\u4e2d"));
		assertNull(ByteUtil.getAsciiBytes(null));
	}

	@Test
	public void formatFillsNumberedPlaceholders() {
		assertEquals("requestCode=10000, resultCode=-1, again 10000",
				StringUtil.format("requestCode={0}, resultCode={1}, again {0}", 10000, -1));
		// A placeholder with no matching argument is left as written.
		assertEquals("it's {1}", StringUtil.format("it's {1}", "x"));
		assertEquals("null", StringUtil.format("{0}", (Object) null));
	}
}
