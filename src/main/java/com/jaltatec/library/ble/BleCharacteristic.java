/*
 * Read-only view of a GATT characteristic: its UUID, raw bytes, an integer or string decoded at an
 * offset, and the wrapped platform object.
 */
package com.jaltatec.library.ble;

import java.util.UUID;

public interface BleCharacteristic {

	static final int UINT32 = 0;
	static final int UINT16 = 1;
	static final int UINT8 = 2;


	UUID getUuid();

	int getIntValue(int fieldFormat, int offset);

	String getStringValue(int offset);

	public byte[] getValue();

	public Object getWrappedChracteristic();



}
