/*
 * Connects the app to a BLE pedometer: each device read, write and notify toggle goes through
 * bleManager, and incoming characteristic data is parsed, saved and announced through
 * LocalBroadcastManager intents. Offline data and hour-step data arrive as numbered notifications
 * with a 4-byte header (packet amount, packet index). The payloads are buffered by zero-based
 * index, and once the count reaches the amount, every four consecutive packets are joined into one
 * record. Offline records are saved as sleep or pedometer data according to a magic value at
 * offset 60, after which notifications switch from offline data to hour step and an hour-step read
 * is issued. The constructor must run before getInstance, which throws until an instance exists.
 */
package com.jaltatec.blesports.pedometer;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.jaltatec.blesports.NordicBleUUID;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.TitleBarActivity;
import com.jaltatec.blesports.setting.ParameterVO;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.blesports.sleep.SleepBiz;
import com.jaltatec.blesports.sleep.SleepDetailBiz;
import com.jaltatec.blesports.util.ByteUtil;
import com.jaltatec.blesports.util.DateUtil;
import com.jaltatec.blesports.util.StringUtil;
import com.jaltatec.blesports.util.TransparentActivity;
import com.jaltatec.library.ble.BleGoogleManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class BlePedoOperation {
	/**
	 * Action and extra keys for the local broadcasts sent below; receivers must register and read
	 * with these same strings.
	 */
	public static final String BROADCAST_PARAMETER_CHANGED = "com.jaltatec.blesports.BROADCAST_PARAMETER_CHANGED";
	public static final String EXTRA_PARAMETER_VO = "com.jaltatec.blesports.EXTRA_PARAMETER_VO";
	public static final String BROADCAST_HOUR_STEP = "com.jaltatec.blesports.BROADCAST_HOUR_STEP";
	public static final String EXTRA_HOUR_STEP_ARRAY = "com.jaltatec.blesports.EXTRA_HOUR_STEP_ARRAY";
	public static final String BROADCAST_CONNECT_STATE = "com.jaltatec.blesports.BROADCAST_CONNECT_STATE";

	public static final String EXTRA_IS_CONNECTED = "com.jaltatec.blesports.EXTRA_IS_CONNECTED";
	public static final String BROADCAST_TRANSPARENT_CHANGED = "com.jaltatec.blesports.BROADCAST_TRANSPARENT_CHANGED";
	public static final String EXTRA_TRANSPARENT_VO = "com.jaltatec.blesports.EXTRA_TRANSPARENT_VO";
	public static final String BROADCAST_PARAMETER_ALERT = "com.jaltatec.blesports.BROADCAST_PARAMETER_ALERT";
	
	private static final String TAG = "BlePedoOperation";
	/**
	 * Compared with bytes 60-63 of each offline record to choose sleep or pedometer storage; a
	 * record matching neither value is not saved.
	 */
	private static final int MAGIC_SLEEP = 0x45678901;
	private static final int MAGIC_PEDOMETER = 0x34567890;
	
	private final BleGoogleManager bleManager;
	
	/**
	 * Offline-data payloads with the 4-byte header stripped, keyed by packetIndex - 1; a repeated
	 * index overwrites the earlier payload, and the whole array is cleared after each completed
	 * transfer.
	 */
	private final SparseArray<byte[]> packetDict;

	/**
	 * Same buffering as packetDict, but for the hour-step characteristic.
	 */
	private final SparseArray<byte[]> hourStepPacketDict;

	/**
	 * Counts notifications received in the current transfer rather than distinct indices, so a
	 * duplicated packet still advances the count toward packetAmount.
	 */
	private int packetCount;
	private int hourStepPacketCount;
	private final Context mContext;
	
	private static BlePedoOperation instance;

	/**
	 * Returns the most recently constructed instance and throws RuntimeException if none has been
	 * created yet.
	 */
	public static BlePedoOperation getInstance() {
		if (instance == null) {
			throw new RuntimeException(
					"Misuse, initilize first.");
		}
		return instance;
	}
	
	/**
	 * Registers itself as the shared instance, so constructing a second object replaces what
	 * getInstance returns.
	 */
	public BlePedoOperation(Context context, BleGoogleManager bleManager) {
		this.bleManager = bleManager;
		this.mContext = context;
		instance = this;
		packetDict = new SparseArray<byte[]>();
		hourStepPacketDict = new SparseArray<byte[]>();
	}
	
	public void enableHourStepNotify(boolean enabled) {
		bleManager.enableNotify(enabled, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_HOUR_STEP_UUID);
	}
	
	public void enableParameterNotify(boolean enabled) {
		bleManager.enableNotify(enabled, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_PARAM_UUID);		
	}
	
	public void enableTransparentNotify(boolean enabled) {
		bleManager.enableNotify(enabled, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_TRANSPARENT_UUID);		
	}
	
	public void enableOfflineDataNotify(boolean enabled) {
		bleManager.enableNotify(enabled, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_DATA_UUID);		
	}
	
	public void readTransparentData() {
		bleManager.readCharacristic(NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_TRANSPARENT_UUID);		
	}
	
	public void readParameterData() {
		bleManager.readCharacristic(NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_PARAM_UUID);		
	}
	
	public void readHourStep() {
		bleManager.readCharacristic(NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_HOUR_STEP_UUID);		
	}
	
	public void readDeviceSoftwareVersion() {
		bleManager.readCharacristic(NordicBleUUID.DI_SERVICE_UUID, NordicBleUUID.DI_CHAR_SOFTWARE_VERSION);
	}
	
	public void readDeviceManufacturer() {
		bleManager.readCharacristic(NordicBleUUID.DI_SERVICE_UUID, NordicBleUUID.DI_CHAR_MANUFACTURER);
	}
	
	public void readDeviceModel() {
		bleManager.readCharacristic(NordicBleUUID.DI_SERVICE_UUID, NordicBleUUID.DI_CHAR_MODEL);
	}
	
	public void readDeviceHardware() {
		bleManager.readCharacristic(NordicBleUUID.DI_SERVICE_UUID, NordicBleUUID.DI_CHAR_HARDWARE);
	}
	
	/**
	 * Writes the current seconds since Y2K to the current-time characteristic; the cast to int
	 * keeps the low 32 bits, which getUINT32Bytes turns into four bytes.
	 */
	public void syncTime() {
		Log.i(TAG, "syncTime()"); //$NON-NLS-1$
		long longSecond = DateUtil.getCurrentSecondOverY2k();
		int second = (int)longSecond;
		
		Log.d(TAG, "set second=" + second + " ,longSecond="
				+ longSecond);
		
		byte[] timeBytes = ByteUtil.getUINT32Bytes(second);
		Log.d(TAG, StringUtil.format("set time: byte[0]={0},byte[1]={1},byte[2]={2},byte[3]={3}",  //$NON-NLS-1$
				(timeBytes[0] & 0xFF), (timeBytes[1] & 0xFF), (timeBytes[2] & 0xFF), (timeBytes[3] & 0xFF)));
		bleManager.writeCharacristic(timeBytes, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_CURRENT_TIME_UUID);
	}
	
	public void onNotifyStepInHour(byte[] data) {
		if (data == null || data.length < 4) {
			Log.e(TAG, "onNotifyStepInHour: data too short");
			return;
		}
		// The count is raised before the header is checked, so it includes this packet when
		// compared with packetAmount below.
		++hourStepPacketCount;
		
		int packetAmount = ByteUtil.getIntLessEndian(data[0], data[1]);
		Log.d(TAG, "packetAmount=" + packetAmount);
		int packetIndex = ByteUtil.getIntLessEndian(data[2], data[3]);
		Log.d(TAG, "packetIndex=" + packetIndex);
		Log.d(TAG, "packetCount=" + hourStepPacketCount);
		// From the fifth notification onward, the running count is replaced by the index just
		// received, so completion then depends on that index equalling packetAmount.
		if (hourStepPacketCount > 4) {
			hourStepPacketCount = packetIndex;
		}
		
		// Stores only the payload after the 4-byte header, at the zero-based slot, so index 1 goes
		// to key 0.
		hourStepPacketDict.put(packetIndex - 1, Arrays.copyOfRange(data,
				4, data.length));
		
		// When the count reaches the announced amount, the buffered packets are assembled and
		// broadcast, and buffer and counter are reset for the next transfer.
		if (hourStepPacketCount == packetAmount) {
			Log.d(TAG, "hour step data receive finished.");
			getHourStepDictFromPackets(hourStepPacketDict);
			hourStepPacketDict.clear();
			hourStepPacketCount = 0;
		}		
	}

	/**
	 * Only the first assembled record (keys 0-3) is used; its bytes from offset 12 are read as
	 * hourly step values.
	 */
	private void getHourStepDictFromPackets(
			SparseArray<byte[]> packetDict) {
		ArrayList<Byte[]> recordArray = getAllRecordFromPackets(packetDict);
		if (recordArray.size() > 0) {
			sendHourStepBroadcast(this.getHourStepMap(recordArray.get(0)));
		}
	}
	
	/**
	 * Always broadcasts a 24-element array; hours missing from the map read as 0 because
	 * SparseIntArray.get defaults to 0.
	 */
	private void sendHourStepBroadcast(SparseIntArray hourStepMap) {
		int[] hourSteps = new int[24];
		for (int hour = 0; hour < 24; ++hour) {
			hourSteps[hour] = hourStepMap.get(hour);
		}
		Intent intent = new Intent(BROADCAST_HOUR_STEP);
		intent.putExtra(EXTRA_HOUR_STEP_ARRAY, hourSteps);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);		
	}

	/**
	 * Same packet handling as onNotifyStepInHour, without the count reset. On completion the
	 * records are saved, the buffer is reset, offline notifications are turned off, and hour-step
	 * notifications are enabled before the hour step is read.
	 */
	public void onNotifyOfflineData(byte[] data) {
		if (data == null || data.length < 4) {
			Log.e(TAG, "onNotifyOfflineData: data too short");
			return;
		}
		++packetCount;
		
		int packetAmount = ByteUtil.getIntLessEndian(data[0], data[1]);
		Log.d(TAG, "packetAmount=" + packetAmount);
		int packetIndex = ByteUtil.getIntLessEndian(data[2], data[3]);
		Log.d(TAG, "packetIndex=" + packetIndex);
		
		packetDict.put(packetIndex - 1, Arrays.copyOfRange(data,
				4, data.length));
		
		if (packetCount == packetAmount) {
			Log.d(TAG, "offline data receive finished.");
			saveOfflineData(packetDict);
			packetDict.clear();
			packetCount = 0;
			this.enableOfflineDataNotify(false);
			this.enableHourStepNotify(true);
			this.readHourStep();
		}		
	}

	/**
	 * Saves every assembled record in order, then broadcasts a sync request so listeners can
	 * refresh after the save.
	 */
	private void saveOfflineData(SparseArray<byte[]> packetDict) {
		ArrayList<Byte[]> recordArray = getAllRecordFromPackets(packetDict);
		for (Byte[] oneRecord : recordArray) {
			this.saveOneRecord(oneRecord);
		}
		
		this.sendSyncRequestBroadcast();
	}
	
	public void sendSyncRequestBroadcast() {
		Log.d(TAG, "sendSyncRequestBroadcast:"); //$NON-NLS-1$
		Intent intent = new Intent(
				TitleBarActivity.BROADCAST_REQUEST_SYNC);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}
	
	/**
	 * Record layout: bytes 0-3 start second, 4-7 total second, 8-11 total step, 12-59 up to 24
	 * two-byte hourly values, 60-63 magic. Records shorter than 64 bytes are dropped.
	 */
	private void saveOneRecord(Byte[] data) {
		if (data == null || data.length < 64) {
			Log.e(TAG, "saveOneRecord: record too short");
			return;
		}
		int offset = 0;
		int startSecond = ByteUtil.getIntLessEndian(data[offset++], data[offset++],
				data[offset++], data[offset++]);
		// For sleep records the second field is used as the end time, not as a duration.
		int startSleepSecond = startSecond;
		int totalSecond = ByteUtil.getIntLessEndian(data[offset++], data[offset++],
				data[offset++], data[offset++]);
		int endSleepSecond = totalSecond;
		int totalStep = ByteUtil.getIntLessEndian(data[offset++], data[offset++],
				data[offset++], data[offset++]);
		
		//用于睡眠，该值是醒的时间
		int wakeMinute = ByteUtil.getIntLessEndian(data[offset - 4], data[offset - 3]);
		//用于睡眠，该值是质量差的时间
		int badMinute = ByteUtil.getIntLessEndian(data[offset - 2], data[offset - 1]);
		
		// The hourly values are parsed for both record kinds; sleep records pass them on as sleep
		// detail.
		SparseIntArray hourStepMap = getHourStepMap(data);
		
		offset = 60;
		
		int magic = ByteUtil.getIntLessEndian(data[offset++], data[offset++],
				data[offset++], data[offset++]);
		boolean isSleepData = (magic == MAGIC_SLEEP);
		boolean isPedoData = (magic == MAGIC_PEDOMETER);
		
		// Sleep records with a non-positive end second, and pedometer records with non-positive
		// total steps, are returned without saving.
		if (isSleepData) {
			if (endSleepSecond <= 0) {
				return;
			}
			// Both times are shifted by the same DateUtil constant before being stored.
			startSleepSecond -= DateUtil.SECOND_BETWEEN_Y2K_AND_Y1970;
			endSleepSecond -= DateUtil.SECOND_BETWEEN_Y2K_AND_Y1970;
			SleepBiz.getInstance().saveSleepData(startSleepSecond, endSleepSecond, wakeMinute, badMinute);
			SleepDetailBiz.getInstance().saveSleepDetail(startSleepSecond, hourStepMap);
		}else if (isPedoData) {
			if (totalStep <= 0) {
				return;
			}
			Date date = DateUtil.getDateFromSecondOverY2k(startSecond - DateUtil.SECOND_BETWEEN_Y2K_AND_Y1970);
			
			//保存运动汇总信息和小时详细信息到数据库
			PedometerBiz.getInstance().saveSportsData(date, totalSecond, totalStep);
			PedometerDetailBiz.getInstance().savePedometerDetail(date, hourStepMap);
		}
	}

	/**
	 * Reads two bytes per hour starting at byte 12, so hour 0 uses bytes 12-13 and hour 23 uses
	 * bytes 58-59. The loop stops early if fewer than two bytes remain, and hours with zero or
	 * negative values are left out of the map.
	 */
	private SparseIntArray getHourStepMap(Byte[] oneRecord) {
		int offset = 12;
		SparseIntArray hourStepMap = new SparseIntArray();
		for (int hour = 0; hour < 24 && offset + 1 < oneRecord.length; ++hour) {
			int step = ByteUtil.getIntLessEndian(oneRecord[offset++],
					oneRecord[offset++]);
			if (step > 0) {
				hourStepMap.put(hour, step);
			}
		}
		return hourStepMap;
	}
	
	/**
	 * Steps through the key range in fours up to packetDict.size(), so eight stored packets give
	 * records starting at keys 0 and 4. With six packets, the second record is built from keys 4
	 * and 5 only.
	 */
	public ArrayList<Byte[]> getAllRecordFromPackets(
			SparseArray<byte[]> packetDict) {
		ArrayList<Byte[]> recordArray = new ArrayList<Byte[]>();
		for (int i = 0; i < packetDict.size(); i = i + 4) {
			Byte[] oneRecord = getOneRecordFromPackets(packetDict, i);
			recordArray.add(oneRecord);
		}
		return recordArray;
	}

	/**
	 * Concatenates the payloads at keys indexOfPacket to indexOfPacket + 3 and skips absent keys,
	 * so a record with gaps comes out shorter. If every payload is 16 bytes, four of them make the
	 * 64 bytes saveOneRecord requires.
	 */
	public Byte[] getOneRecordFromPackets(
			SparseArray<byte[]> packetDict, int indexOfPacket) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		for (int i = 0; i < 4; ++i) { // one record = 4 packets
			byte[] data = packetDict.get(indexOfPacket + i);
			for (int j = 0; data != null && j < data.length; ++j) {
				list.add(data[j]);
			}
		}
		Byte[] ret = new Byte[list.size()];
		list.toArray(ret);
		return ret;
	}
	
	/**
	 * Builds a 20-byte command whose first four bytes are set and whose remaining bytes are zero,
	 * then writes it to the command characteristic.
	 */
	public void writeCmdOfReadOfflineData() {
		byte[] cmd = new byte[20];
		cmd[0] = 1;
		cmd[1] = 2;
		cmd[2] = 0x20;
		cmd[3] = 0x00;
		for (int i = 4; i < cmd.length; ++i) {
			cmd[i] = 0x00;
		}
		bleManager.writeCharacristic(cmd, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_CMD_UUID);
	}
	
	/**
	 * Needs at least 18 bytes. In byte 5, bit 0 is the pedometer flag, bit 4 the sleep flag and
	 * bit 5 the heart-rate flag; for example 0x31 gives 1, 1, 1 and 0x10 gives 0, 1, 0. Bytes
	 * 10-13 hold today's steps and bytes 14-17 today's seconds.
	 */
	public void onNotifyTransparentData(byte[] data) {
		if (data == null || data.length < 18) {
			Log.e(TAG, "onNotifyTransparentData: data too short");
			return;
		}
		int flagByte = ByteUtil.getUInt(data[5]);
		int devicePedoState = flagByte & 0x1;
		int deviceSleepState = (flagByte & 0x10) >> 4;
		int deviceHrmState = (flagByte & 0x20) >> 5;
	
		Log.d(TAG, String.format("onNotifyTransparentData: devicePedoState=%d, sleepState=%d, hrmState=%d", devicePedoState, deviceSleepState, deviceHrmState));
		
		int devicePedoTodayStep = ByteUtil.getIntLessEndian(data[10], data[11], data[12], data[13]);
		int devicePedoTodaySecond = ByteUtil.getIntLessEndian(data[14], data[15], data[16], data[17]);
	
		Log.d(TAG, String.format("onNotifyTransparentData: devicePedoTodayStep=%d", devicePedoTodayStep));
		Log.d(TAG, String.format("onNotifyTransparentData: devicePedoTodaySecond=%d", devicePedoTodaySecond));
		
		TransparentVO trans = new TransparentVO();
		trans.setHeartRateFlag(deviceHrmState);
		trans.setPedometerFlag(devicePedoState);
		trans.setSleepFlag(deviceSleepState);
		trans.setTodaySecond(devicePedoTodaySecond);
		trans.setTodayStep(devicePedoTodayStep);
		
		sendTransparentChangedBroadcast(trans);
	}
	
	public void sendTransparentChangedBroadcast(TransparentVO trans) {
		Intent intent = new Intent(BROADCAST_TRANSPARENT_CHANGED);
		intent.putExtra(EXTRA_TRANSPARENT_VO, trans);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);		
	}
	
	/**
	 * A notified parameter set that differs from SettingConfig is saved locally and broadcast; an
	 * equal set produces no save and no broadcast.
	 */
	public void onNotifyPedoParameter(byte[] data) {
		if (data == null || data.length < 11) {
			Log.e(TAG, "onNotifyPedoParameter: data too short");
			return;
		}
		ParameterVO deviceParam = getParameterFromBytes(data);
		
		if (!SettingConfig.getPedometerParameter().equals(deviceParam)) {
			// 保存更新的设置数据到SettingConfig
			SettingConfig.savePedometerParamter(deviceParam);
			sendParameterChangedBroadcast(deviceParam);
		}
	}

	/**
	 * Unlike the notify path, a differing read result is not saved; it opens the alert activity
	 * instead, and local settings stay unchanged.
	 */
	public void onReadPedoParameter(byte[] data) {
		if (data == null || data.length < 11) {
			Log.e(TAG, "onReadPedoParameter: data too short");
			return;
		}
		ParameterVO deviceParam = getParameterFromBytes(data);
		
		if (!SettingConfig.getPedometerParameter().equals(deviceParam)) {
			showParameterAlert(deviceParam);			
		}
	}
	
	/**
	 * Byte 0 bit 0 is the unit, byte 1 the height, bytes 2-3 and 4-5 weight and stride in tenths,
	 * byte 6 the target type and bytes 7-10 the target value. The division by 10 is integer
	 * division, so a raw weight of 705 becomes 70.
	 */
	private ParameterVO getParameterFromBytes(byte[] data) {
		int unit = data[0] & 0x1;
		int height = ByteUtil.getUInt(data[1]);
		int weight = ByteUtil.getIntLessEndian(data[2], data[3]);
		weight = weight / 10;
		int stride = ByteUtil.getIntLessEndian(data[4], data[5]);
		stride = stride / 10;
		int targetType = ByteUtil.getUInt(data[6]);
		int targetValue = ByteUtil.getIntLessEndian(data[7], data[8], data[9], data[10]);

		Log.d(TAG, String.format("pedoUnit=%d,pedoHeight=%d,pedoWeight=%d,pedoStride=%d,pedoTargetType=%d,pedoTargetValue=%d", 
				  unit,
				  height,
				  weight,
				  stride,
				  targetType,
				  targetValue));
		
		ParameterVO deviceParam = new ParameterVO();
		deviceParam.setUnit(unit);
		deviceParam.setHeight(height);
		deviceParam.setWeight(weight);
		deviceParam.setStride(stride);
		deviceParam.setTargetType(targetType);
		deviceParam.setTargetValue(targetValue);
		return deviceParam;
	}
	
	public void sendParameterChangedBroadcast(ParameterVO param) {
		Intent intent = new Intent(BROADCAST_PARAMETER_CHANGED);
		intent.putExtra(EXTRA_PARAMETER_VO, param);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);		
	}

	private void sendShowParameterAlertBroadcast(ParameterVO param) {
		Intent intent = new Intent(BROADCAST_PARAMETER_ALERT);
		intent.putExtra(EXTRA_PARAMETER_VO, param);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);		
	}

	/**
	 * Sends the locally stored parameters to the device in the same layout that
	 * getParameterFromBytes reads back.
	 */
	public void saveParameter2Device() {
		//save to device
		ParameterVO p = SettingConfig.getPedometerParameter();
		byte[] data = buildParameterData(p.getUnit(), p.getHeight(), 
				p.getWeight(), p.getStride(), p.getTargetType(),
				p.getTargetValue());

		bleManager.writeCharacristic(data, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_PARAM_UUID);
	}

	/**
	 * Inverse of getParameterFromBytes: weight and stride are multiplied by 10 (70 becomes 700,
	 * which reads back as 70), height and targetType keep their low 8 bits through the byte cast,
	 * and bytes 11-19 stay zero.
	 */
	private byte[] buildParameterData(int unit, int height, int weight,
			int stride, int targetType, int targetValue) {
		byte[] data = new byte[20];
		data[0] = ByteUtil.getUINT8Byte(unit);
		data[1] = (byte) height;
		byte[] temp = ByteUtil.getUINT16Bytes(weight * 10);
		data[2] = temp[0];
		data[3] = temp[1];
		temp = ByteUtil.getUINT16Bytes(stride * 10);
		data[4] = temp[0];
		data[5] = temp[1];
		data[6] = (byte) targetType;
		temp = ByteUtil.getUINT32Bytes(targetValue);
		data[7] = temp[0];
		data[8] = temp[1];
		data[9] = temp[2];
		data[10] = temp[3];
		for (int i = 11; i < data.length; ++i) {
			data[i] = 0; // reserved fields are zero
		}
		
		return data;
	}
	
	public void sendConnectStateChangedBroadcast(boolean isConnected) {
		Intent intent = new Intent(BROADCAST_CONNECT_STATE);
		intent.putExtra(EXTRA_IS_CONNECTED, isConnected);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);		
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed to start an activity when mContext is not an Activity; the
	 * device values travel under EXTRA_PARAMETER_VO.
	 */
	public void showParameterAlert(ParameterVO deviceParam) {
		Intent intent = new Intent(mContext, TransparentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(TransparentActivity.FLAG, TransparentActivity.FLAG_PARAMETER_DIFFRENT);
		intent.putExtra(EXTRA_PARAMETER_VO, deviceParam);
		mContext.startActivity(intent);		
	}

	/**
	 * Writes a fixed 20-byte command to the command characteristic; bytes 4-19 are zero.
	 */
	public void writeCmdOfDfu() {
		byte[] cmd = new byte[20];
		cmd[0] = 2;
		cmd[1] = 2;
		cmd[2] = 1;
		cmd[3] = 23;
		for (int i = 4; i < cmd.length; ++i) {
			cmd[i] = 0x00;
		}
		bleManager.writeCharacristic(cmd, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_CMD_UUID);
	}
	
	/**
	 * Encodes the name as UTF-8 and truncates it to 30 bytes. The returned string is decoded from
	 * the truncated bytes, so callers see what was actually sent; if the encoding fails, the
	 * R.string.na text is returned and nothing is written.
	 */
	public String writeCmdOfChangeName(String deviceName) {
		String ret = mContext.getString(R.string.na);
		byte[] nameBytes;
		try {
			nameBytes = deviceName.getBytes("UTF-8"); //$NON-NLS-1$
			if (nameBytes.length > NAME_MAX_LENGTH) {
				nameBytes = Arrays.copyOf(nameBytes, NAME_MAX_LENGTH);
			}
			ret = new String(nameBytes, "UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return ret;
		}

		// The name is split across two commands: up to 18 bytes go in type 4, the rest in type 5.
		// A 25-byte name becomes 18 + 7 bytes, while a short name is followed by an empty type 5.
		if (nameBytes.length <= this.NAME1_MAX_LENGTH) {
			writeCmdOfChangeName(4, nameBytes);
			writeCmdOfChangeName(5, new byte[0]);
		} else {
			writeCmdOfChangeName(4, Arrays.copyOf(nameBytes, this.NAME1_MAX_LENGTH));
			writeCmdOfChangeName(5, Arrays.copyOfRange(nameBytes, this.NAME1_MAX_LENGTH, nameBytes.length));
		}
		return ret;
	}

	/**
	 * Command layout: byte 0 is the type, byte 1 the name length, and bytes 2-19 the name padded
	 * with zeros, so 18 bytes is exactly what fits. Other types, a null name or a longer name are
	 * logged and not sent.
	 */
	private void writeCmdOfChangeName(int cmdType, byte[] nameData) {
		byte[] cmd;
		if ((cmdType != 4) && (cmdType != 5)) {
			Log.e(TAG, "writeCmdOfChangeName: cmdType invalid !"); //$NON-NLS-1$
			return;
		}
		if ((nameData == null) || (nameData.length > this.NAME1_MAX_LENGTH)) {
			Log.e(TAG, "writeCmdOfChangeName: nameData invalid !"); //$NON-NLS-1$
			return;
		}
		cmd = new byte[20];
		cmd[0] = (byte)(cmdType);
		cmd[1] = (byte)nameData.length;
		for (int i = 2; i < cmd.length; ++i) {
			if ((i - 2) < nameData.length) {
				cmd[i] = nameData[i - 2];
			} else {
				cmd[i] = 0x00;
			}
		}

		Log.d(TAG, "writeCmdOfChangeName: cmd=" + ByteUtil.toHexString(cmd)); //$NON-NLS-1$
		bleManager.writeCharacristic(cmd, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_CMD_UUID);
	}

	/**
	 * Total name bytes accepted, split across the two name commands.
	 */
	private final int NAME_MAX_LENGTH = 30;
	/**
	 * Name bytes per command, matching the 18 free bytes after the type and length bytes of a
	 * 20-byte command.
	 */
	private final int NAME1_MAX_LENGTH = 18;

	public BleGoogleManager getBleManager() {
		return bleManager;
	}
}
