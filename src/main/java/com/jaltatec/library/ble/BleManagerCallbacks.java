/*
 * Joins the base connection events with both client-side events (reads, notifications, writes,
 * RSSI, scan results) and GATT-server events (write requests, server opened, services added). A
 * single implementation, such as BleService, receives all of them.
 */
package com.jaltatec.library.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.util.UUID;

public interface BleManagerCallbacks extends
		BleManagerBaseCallbacks {
	void onCharacteristicRead(UUID characteristicUuid, byte[] data);


	void onCharacteristicWriteRequestNoResponse(UUID characteristicUuid, byte[] data);

	void onCharacteristicChanged(UUID characteristicUuid, byte[] data);

	void onGattServerOpened();

	void onServiceAdded(UUID serviceUuid);

	void onAddFirstService();

	void onReadRemoteRssi(int rssi);

	void onServiceConnected(int profile, BluetoothProfile proxy);

	void onServiceDisconnected(int profile);
	
	void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord);

	void onCharacteristicWrite(UUID characteristicUuid, UUID serviceUuid);

	void onDescriptorWrite(UUID descriptorUuid);

}
