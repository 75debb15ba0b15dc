/*
 * GATT-server events (incoming write requests, server opened, services added) on top of the base
 * connection callbacks.
 */
package com.jaltatec.library.ble;

import java.util.UUID;

public interface BleManagerServerCallback extends
		BleManagerBaseCallbacks {

	void onCharacteristicWriteRequestNoResponse(UUID characteristicUuid, byte[] data);

	void onGattServerOpened();

	void onServiceAdded(UUID serviceUuid);

	void onAddFirstService();


}
