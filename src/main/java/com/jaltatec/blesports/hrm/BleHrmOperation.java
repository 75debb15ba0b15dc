/*
 * Connects the heart-rate band to the app. Each heart-rate measurement notification becomes a
 * local broadcast that carries the BPM. The class also builds 20-byte command frames for the
 * command characteristic and turns measurement notifications on or off through the BLE manager.
 * The most recently constructed object is kept statically so screens can reach it through
 * getInstance.
 */
package com.jaltatec.blesports.hrm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.jaltatec.blesports.NordicBleUUID;
import com.jaltatec.blesports.util.ByteUtil;
import com.jaltatec.library.ble.BleGoogleManager;
import com.jaltatec.library.ble.StandardBleUUID;

public class BleHrmOperation {
	
	private static final String TAG = "BleHrmOperation ";
	
	/**
	 * Each constructor call sets this, so the last object created wins; getInstance throws until
	 * one has been built.
	 */
	private static BleHrmOperation instance;
	
	public final static String BROADCAST_BPM_CHANGED = "com.jaltatec.blesports.BROADCAST_BPM_CHANGED";
	public final static String EXTRA_BPM = "com.jaltatec.blesports.EXTRA_BPM";
	
	public static final int CMD_HRM_START_AND_RECORD = 1;
	public static final int CMD_HRM_START_NO_RECORD = 2;
	public static final int CMD_HRM_STOP = 3;
	public static final int CMD_HRM_CLEAR_HISTORY = 4;
	
	private final BleGoogleManager bleManager;
	private final Context mContext;
	
	public BleHrmOperation(Context context, BleGoogleManager bleManager) {
		this.bleManager = bleManager;
		this.mContext = context;
		instance = this;
	}
	
	public static BleHrmOperation getInstance() {
		if (instance == null) {
			throw new RuntimeException("Misuse, initilize first.");
		}
		return instance;
	}
	
	private void sendBpmBroadcast(int bpm) {
		Intent intent = new Intent(BROADCAST_BPM_CHANGED);
		intent.putExtra(EXTRA_BPM, bpm);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}
	
	public void onNotifyBpm(byte[] value) {
		//typedef struct{
		//	//Flags(bit0) = 0 - < 256 BPM; 
		//	//Flags(bit0) = 1 - >= 256 BPM;
		// 	uint8_t    Flags;
		//	uint16_t  Heart_Rate;
		//} hear_rate;
		int format = value[0] & 0x1;
		Log.d(TAG, "format=" + format);
		int bpm;
		if (format == 0) {
			bpm = ByteUtil.getUInt(value[1]);
		} else {
			bpm = ByteUtil.getIntLessEndian(value[1], value[2]);
		}
		// Receivers registered with LocalBroadcastManager in this process, such as HrmActivity,
		// get the value under EXTRA_BPM.
		sendBpmBroadcast(bpm);
	}
	
	public void writeHrmCmd(int cmd, int hrmMinute) {
		byte[] data = new byte[20];
		// Frame layout: byte 0 is command type 1, byte 1 is length 2, byte 2 is the command code
		// and byte 3 is the interval. An unknown cmd leaves the code and interval at 0.
		byte cmd_type = 1, dataLength = 2, hrmCmd = 0, hrmInterval = 0;
		switch (cmd) {
		case CMD_HRM_START_AND_RECORD:
			hrmCmd = 2;
			// The cast keeps only the low 8 bits, so 300 minutes is sent as 44.
			hrmInterval = (byte) hrmMinute;
			break;
		case CMD_HRM_START_NO_RECORD:
			hrmCmd = 1;
			hrmInterval = (byte) hrmMinute;
			break;
		case CMD_HRM_STOP:
			hrmCmd = 3;
			hrmInterval = 0;
			break;
		case CMD_HRM_CLEAR_HISTORY:
			hrmCmd = 4;
			hrmInterval = 0;
			break;
		}
		data[0] = cmd_type;
		data[1] = dataLength;
		data[2] = hrmCmd;
		data[3] = hrmInterval;
		for (int i=4; i<20; i++) {
			data[i] = 0;
		}
		Log.d(TAG, "hrm cmd data=" + ByteUtil.toHexString(data));
		bleManager.writeCharacristic(data, NordicBleUUID.UDS_SERVICE_UUID,
				NordicBleUUID.UDS_CHAR_CMD_UUID);
	}
	
	public void enableHeartRateNotify(boolean enable) {
		bleManager.enableNotify(enable, StandardBleUUID.HRM_SERVICE_UUID,
				StandardBleUUID.HRM_CHAR_MEASURE_UUID);
	}
}
