/*
 * Client-side events only: reads, notifications, write completions, RSSI and scan results. It does
 * not extend BleManagerBaseCallbacks, so connection events are not part of it.
 */
package com.jaltatec.library.ble;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

public interface BleManagerClientCallback {

    public void onCharacteristicRead(UUID characteristicUuid, byte[] data);

    public void onCharacteristicChanged(UUID characteristicUuid, byte[] data);

    public void onReadRemoteRssi(int rssi);

    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord);

    public void onCharacteristicWrite(UUID characteristicUuid, UUID serviceUuid);

    void onDescriptorWrite(UUID descriptorUuid);

}
