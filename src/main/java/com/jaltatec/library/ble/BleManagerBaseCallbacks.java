package com.jaltatec.library.ble;

/**
 * Events shared by both roles: BleManagerCallbacks and BleManagerServerCallback extend this
 * interface, so every implementer must also handle connection, bonding and error events.
 */
public interface BleManagerBaseCallbacks {
    /**
     * Called when the device is connected.
     */
    abstract void onDeviceConnected();

    /**
     * Called when the device was disconnected.
     */
    abstract void onDeviceDisconnected();


    /**
     * Called when user was asked to bond with the device and the bonding process has started.
     *
     * @see #onBonded()
     */
    abstract void onBondingRequired();

    /**
     * Called when the device has been successfully bonded.
     */
    abstract void onBonded();

    abstract void onDeviceNotSupported();

    /**
     * Called when an error occurred.
     *
     * @param message the error message.
     * @param errorCode    error code.
     */
    abstract void onError(String message, int errorCode);

    /**
     * Called when all device supported services are discovered successfully.
     */
    abstract void onServicesDiscovered();
}
