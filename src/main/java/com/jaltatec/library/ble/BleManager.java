/*
 * Client-side BLE operations addressed by a service UUID and characteristic UUID pair, plus scan
 * start and stop, layered on the connection methods of BleManagerBase.
 */
package com.jaltatec.library.ble;

import java.util.UUID;

public interface BleManager<E extends BleManagerCallbacks > extends
        BleManagerBase<BleManagerCallbacks> {

    public boolean readCharacristic(UUID serviceUuid,
                                    UUID characteristicUuid);

    public boolean writeCharacristic(int writeType, byte[] data, UUID serviceUuid,
                                     UUID characteristicUuid);

    /**
     * enable chooses between turning notifications on and off for the characteristic the two UUIDs
     * identify.
     */
    public boolean enableNotify(boolean enable, UUID serviceUuid,
                                UUID characteristicUuid);

    public void startScan();

    public void stopScan();


}
