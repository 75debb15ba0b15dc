/*
 * Collects the UUIDs used to find the band in scans and to route characteristic reads and
 * notifications in BleSportsService.
 */
package com.jaltatec.blesports;

import java.util.UUID;

/**
 * 应用中用到的 UUID
 */

public class NordicBleUUID {

    /**
     * Every constant uses the Bluetooth base UUID suffix, so each differs only in its 16-bit short
     * value; onLeScan looks for UDS_SERVICE_UUID in advertising data.
     */
    public static final UUID UDS_SERVICE_UUID = UUID.fromString("0000FFC0-0000-1000-8000-00805f9b34fb");
    public static final UUID UDS_CHAR_TRANSPARENT_UUID = UUID.fromString("0000FF11-0000-1000-8000-00805f9b34fb");
    public static final UUID UDS_CHAR_CMD_UUID = UUID.fromString("0000FF12-0000-1000-8000-00805f9b34fb");

    /**
     * Notifications on this characteristic go to onNotifyStepInHour.
     */
    public static final UUID UDS_CHAR_HOUR_STEP_UUID = UUID.fromString("0000FF13-0000-1000-8000-00805f9b34fb");
    public static final UUID UDS_CHAR_PARAM_UUID = UUID.fromString("0000FF14-0000-1000-8000-00805f9b34fb");
    public static final UUID UDS_CHAR_CURRENT_TIME_UUID = UUID.fromString("0000FF15-0000-1000-8000-00805f9b34fb");
    /**
     * Notifications on this characteristic are routed to onNotifyOfflineData.
     */
    public static final UUID UDS_CHAR_DATA_UUID = UUID.fromString("0000FF21-0000-1000-8000-00805f9b34fb");

    /** Device Information Service  */
   public static  final UUID DI_SERVICE_UUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
    /** Software Version String  */
    public static  final UUID DI_CHAR_SOFTWARE_VERSION = UUID.fromString("00002A28-0000-1000-8000-00805f9b34fb");
    /** Manufacturer Name String   */
    public static  final  UUID DI_CHAR_MANUFACTURER = UUID.fromString("00002A29-0000-1000-8000-00805f9b34fb");
    /** Model Number String  */
    public static  final  UUID DI_CHAR_MODEL = UUID.fromString("00002A24-0000-1000-8000-00805f9b34fb");
    /** Hardware Revision String */
    public static  final  UUID DI_CHAR_HARDWARE = UUID.fromString("00002A27-0000-1000-8000-00805f9b34fb");

}
