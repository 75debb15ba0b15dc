package com.jaltatec.library.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Connection lifecycle shared by managers; E is the callback type taken by setGattCallbacks.
 */
public interface BleManagerBase<E extends BleManagerBaseCallbacks>  {

    /**
     * Sets the BLE manager callbacks.
     *
     * @param callbacks The callback object to be notified about events from the BLE manager.
     */
    public void setGattCallbacks(E callbacks);

    /**
     * Connects to the Bluetooth Smart device
     *
     * @param device      the device to connect to
     * @param autoConnect whether to connect automatically when the device becomes available
     */
    public void connect(final BluetoothDevice device, final boolean autoConnect);


    public void disconnect();

    /**
     * BleService.onDestroy calls this when the service is torn down.
     */
    public void closeBluetoothGatt();
}
