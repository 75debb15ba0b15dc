/*
 * Read-only view of a descriptor: its UUID, raw value bytes and wrapped object.
 */
package com.jaltatec.library.ble;

import java.util.UUID;

public interface BleDescriptor {

	public UUID getUuid();

	public byte[] getValue();

	public Object getWrappedDescriptor();

}
