/*
 * Constant UUIDs in the Bluetooth base form 0000xxxx-0000-1000-8000-00805f9b34fb, grouped by name
 * prefix into a service and its characteristics and descriptors. UUID.fromString ignores hex case,
 * so mixed-case literals such as 0000180F and 0000180a parse normally and print in lower case.
 */
package com.jaltatec.library.ble;

import java.util.UUID;

public class StandardBleUUID {
	/**
	 * 0x2902 is the standard Client Characteristic Configuration descriptor, written to turn
	 * notifications on. RSC_, BS_, CTS_ and HRM_DESC_CONFIG_UUID hold the same value, so
	 * UUID.equals treats all five as interchangeable.
	 */
	public final static UUID NOTIFY_DESC_UUID = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public final static UUID RSC_SERVICE_UUID = UUID
			.fromString("00001814-0000-1000-8000-00805f9b34fb");

	public final static UUID RSC_CHAR_ACCUMULATION_UUID = UUID
			.fromString("0000FFA6-0000-1000-8000-00805f9b34fb");

	public final static UUID RSC_CHAR_ENABLE_UUID = UUID
			.fromString("0000FFA1-0000-1000-8000-00805f9b34fb");

	public final static UUID RSC_DESC_CONFIG_UUID = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");


	public final static UUID BS_SERVICE_UUID = UUID
			.fromString("0000180F-0000-1000-8000-00805f9b34fb");

	/**
	 * 0x2A19 is the standard Battery Level characteristic, a single byte holding a percentage.
	 */
	public final static UUID BS_CHAR_BATTERY_LEVEL_UUID = UUID
			.fromString("00002A19-0000-1000-8000-00805f9b34fb");

	public final static UUID BS_CHAR_VERSION_UUID = UUID
			.fromString("0000FFF1-0000-1000-8000-00805f9b34fb");

	public final static UUID BS_DESC_CONFIG_UUID = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");




	public final static UUID CTS_SERVICE_UUID = UUID
			.fromString("00001805-0000-1000-8000-00805f9b34fb");


	/**
	 * 0x2A2B is the standard Current Time characteristic.
	 */
	public final static UUID CTS_CHAR_CURRENT_TIME_UUID = UUID
			.fromString("00002A2B-0000-1000-8000-00805f9b34fb");

	public final static UUID CTS_DESC_CONFIG_UUID = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public final static UUID DIS_SERVICE_UUID = UUID
			.fromString("0000180a-0000-1000-8000-00805f9b34fb");

	public final static UUID DIS_CHAR_SYSTEMID_UUID = UUID
			.fromString("00002a23-0000-1000-8000-00805f9b34fb");

	/**
	 * 0x2A24 is the standard Model Number String characteristic.
	 */
	public final static UUID DIS_CHAR_MODEL_NAME_UUID = UUID
			.fromString("00002a24-0000-1000-8000-00805f9b34fb");


	public final static UUID GAS_SERVICE_UUID = UUID
			.fromString("00001800-0000-1000-8000-00805f9b34fb");


	public final static UUID GAS_CHAR_DIVICE_NAME_UUID = UUID
			.fromString("00002A00-0000-1000-8000-00805f9b34fb");

	/**
	 * The 16-bit value 0x2A01 is the standard Appearance characteristic of the Generic Access
	 * service.
	 */
	public final static UUID GAS_CHAR_VERSION_UUID = UUID
			.fromString("00002A01-0000-1000-8000-00805f9b34fb");

	public final static UUID GA_SERVICE_UUID = UUID
			.fromString("00001801-0000-1000-8000-00805f9b34fb");

	public final static UUID IA_SERVICE_UUID = UUID
			.fromString("00001802-0000-1000-8000-00805f9b34fb");

	public final static UUID IA_CHAR_ALERT_LEVEL_UUID = UUID
			.fromString("00002A06-0000-1000-8000-00805f9b34fb");

	public final static UUID LL_SERVICE_UUID = UUID
			.fromString("00001803-0000-1000-8000-00805f9b34fb");

	public final static UUID HRM_SERVICE_UUID = UUID
			.fromString("0000180D-0000-1000-8000-00805f9b34fb");

	/**
	 * 0x2A37 is the standard Heart Rate Measurement characteristic, delivered by notification once
	 * its 0x2902 descriptor is enabled.
	 */
	public final static UUID HRM_CHAR_MEASURE_UUID = UUID
			.fromString("00002A37-0000-1000-8000-00805f9b34fb");


	public final static UUID HRM_CHAR_CONTROL_POINT_UUID = UUID
			.fromString("00002A39-0000-1000-8000-00805f9b34fb");

	public final static UUID HRM_DESC_CONFIG_UUID = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public final static UUID TP_SERVICE_UUID = UUID
			.fromString("00001804-0000-1000-8000-00805f9b34fb");

}
