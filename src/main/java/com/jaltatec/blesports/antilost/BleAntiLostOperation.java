/*
 * Handles the BLE alert side of the anti-lost feature, following the Find Me and Proximity profile
 * notes above. It registers local immediate-alert and link-loss GATT services, and writes
 * single-byte alert levels to the device to make it ring or go silent. It also plays a local alarm
 * ringtone when the device asks for one. When enabled, a 500 ms handler loop reads RSSI, smooths
 * it, and raises the alarm when the averaged signal drops below the threshold for the chosen
 * distance. Finding-me changes are announced by local broadcast for the activity to pick up.
 * getInstance throws until the constructor has run once.
 */
package com.jaltatec.blesports.antilost;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.util.TransparentActivity;
import com.jaltatec.library.ble.BleGoogleManager;
import com.jaltatec.library.ble.StandardBleUUID;
import com.jaltatec.library.utils.zhy.L;

/**
 * 根据BT SIG 的FIND ME 协议：
 * FINDME disconnect 时， set link loss service(0x1803)的alert level characteristic(0x2a06) == "high alert"
 * Proximity Server 端：
 *   设置immediate alert 服务 service uuid: 0x1802， 0x2a06 characteristic
 *   当server disconnected 时，客户端写0x2a06 characteristic， value == "high alert", 则开启本地铃响
 * Proximity Client 端：
 *    设置link loss服务，onDisconnected()时写 0x2a06 characteristic， value = "high alert"
 *    当找回手表，或主动关闭铃响，写 0x2a06， value = 0x00
 */

public class BleAntiLostOperation {
	private static final String TAG = "BleAntiLostOperation ";
	/**
	 * Alert levels are sent and stored as one unsigned byte.
	 */
	public static final int NO_ALERT = 0;
	public static final int HIGH_ALERT = 2;
	public static final String BROADCAST_FINDME_STATE = "com.jaltatec.blesports.BROADCAST_FINDME_STATE";
	public static final String EXTRA_IS_FINDING_ME = "com.jaltatec.blesports.EXTRA_IS_FINDING_ME";
	private final BleGoogleManager bleManager;	
	
	private static BleAntiLostOperation instance;
	private Ringtone mRingtoneAlarm;
	private final Context mContext;	
	private final Handler mHandler = new Handler();		
	private final Runnable stopAlarmTimer = new Runnable() {
		@Override
		public void run() {
			stopAlarm();
		}		
	};

	//rssi 相关属性
	private int mRssi;
	private final int[] rssiArray = new int[3];
	private final int rssiCount = 0;
	
	/**
	 * Each construction replaces the static instance, so getInstance returns the most recently
	 * built object.
	 */
	public BleAntiLostOperation(Context context, BleGoogleManager bleManager) {
		this.bleManager = bleManager;
		mContext = context;
		initializeAlarm();
		instance = this;
	}	
	
	public static BleAntiLostOperation getInstance() {
		if(instance == null) {
			throw new RuntimeException("Misuse, initilize first.");
		}
		return instance;
	}
	
	public void onImmediateAlert(int alertLevel) {
		// Any level other than 0 counts as an alert, not only HIGH_ALERT.
		final boolean alert = (alertLevel != NO_ALERT);
		if (alert) {
			Log.i(TAG, "[Proximity Server] Immediate alarm request received: ON");
			playAlarm();
			
		} else {
			Log.i(TAG, "[Proximity Server] Immediate alarm request received: OFF");
			stopAlarm();
		}
		
		// Updates the shared flag before broadcasting, so a screen that redraws on the broadcast
		// reads the new value.
		BleSportsApplication.getInstance().setFindingMe(alert);
		sendFindMeBroadcast(alert);		
	}

	private void sendFindMeBroadcast(boolean isFinding) {
		Log.d(TAG, "sendFindMeBroadcast:");
		// 广播此变化
		Intent intent = new Intent(BROADCAST_FINDME_STATE);
		intent.putExtra(EXTRA_IS_FINDING_ME, isFinding);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		
	}

	private void initializeAlarm() {
		// Uses the default alarm ringtone, played on the alarm stream so that the volume set in
		// playAlarm applies.
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		mRingtoneAlarm = RingtoneManager.getRingtone(mContext, alert);
		mRingtoneAlarm.setStreamType(AudioManager.STREAM_ALARM);
	}
	
	public void writeLinklossAlertLevel() {
		byte[] value = new byte[1];
		value[0] = (byte) HIGH_ALERT;
		// Writes HIGH_ALERT to the device's link-loss alert level, so the device itself alerts if
		// the link is later lost.
		bleManager.writeCharacristicNoQueue(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT,
				value, StandardBleUUID.LL_SERVICE_UUID, StandardBleUUID.IA_CHAR_ALERT_LEVEL_UUID);
	}
	
	public void playAlarm() {
		Log.e(TAG, "playAlarm");
		// A second alarm request while ringing is ignored, so the volume and the timer are not
		// reset.
		if (!mRingtoneAlarm.isPlaying()) {
			// max volume of STREAM_ALARM
			AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			// The alarm stream is raised to its maximum volume before playing.
			am.setStreamVolume(AudioManager.STREAM_ALARM,
					am.getStreamMaxVolume(AudioManager.STREAM_ALARM), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			
			mRingtoneAlarm.play();
			// Stops the ringtone after 60 s if nobody silences it first. A timer left from an
			// alarm that ended on its own is dropped first.
			mHandler.removeCallbacks(stopAlarmTimer);
			mHandler.postDelayed(stopAlarmTimer , 60*1000);
		}
	}
	
	public void stopAlarm() {
		Log.e(TAG, "stopAlarm");
		if (mRingtoneAlarm.isPlaying()) {
			mRingtoneAlarm.stop();
			mHandler.removeCallbacks(stopAlarmTimer);
		}
	}

	public void addImmediateAlertService() {		
		// Local immediate-alert service: write-without-response, write permission, and an initial
		// value of HIGH_ALERT as a uint8 at offset 0.
		BluetoothGattCharacteristic ialc = new 
				BluetoothGattCharacteristic(StandardBleUUID.IA_CHAR_ALERT_LEVEL_UUID,  
						BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,	
						BluetoothGattCharacteristic.PERMISSION_WRITE);
		int ivalue = HIGH_ALERT;
		ialc.setValue(ivalue, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
		
		BluetoothGattService immediateAlertService = new BluetoothGattService(StandardBleUUID.IA_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		immediateAlertService.addCharacteristic(ialc);
		
		bleManager.addService(immediateAlertService);
	}
	
	public void addLinklossService() {		
		// Local link-loss service uses the same alert-level characteristic UUID but allows both
		// read and write.
		BluetoothGattCharacteristic llac = new 
				BluetoothGattCharacteristic(StandardBleUUID.IA_CHAR_ALERT_LEVEL_UUID,  
						BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ,
						BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
		final int ivalue = HIGH_ALERT;
		llac.setValue(ivalue,  BluetoothGattCharacteristic.FORMAT_UINT8, 0);
		
		BluetoothGattService linklossService = new BluetoothGattService(StandardBleUUID.LL_SERVICE_UUID, 
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		linklossService.addCharacteristic(llac);
		
		bleManager.addService(linklossService);
	} 

	public void findOrSilentPedometer(boolean find) {
		if (find) {
			findPedometer();
		} else {
			silentPedometer();
		}
		
	}
	
	public void findPedometer() {
		byte[] value = new byte[1];
		value[0] = (byte) HIGH_ALERT;
		// Writes to the device's immediate-alert characteristic without response, so no
		// confirmation is awaited.
		bleManager.writeCharacristic(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, value,
				StandardBleUUID.IA_SERVICE_UUID, StandardBleUUID.IA_CHAR_ALERT_LEVEL_UUID);		
	}

	public void silentPedometer() {
		byte[] value = new byte[1];
		value[0] = (byte) NO_ALERT;
		bleManager.writeCharacristic(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, value,
				StandardBleUUID.IA_SERVICE_UUID, StandardBleUUID.IA_CHAR_ALERT_LEVEL_UUID);
		// Silencing the device also stops any local alarm that is playing.
		stopAlarm();		
	}
	
	public void onReadRssi(int rssi) {
		int m = 8;
		// An exponential moving average with weight 1/8 and integer division that truncates toward
		// zero. For example, mRssi -80 with a new reading -96 gives (-560 - 96) / 8 = -82.
		mRssi = (mRssi * (m - 1) + rssi) / m;				
				
		L.i(TAG, "onReadRssi: mRssi=" + mRssi);
		
		if (!AntiLostConfig.isAntiLostAlarmOn()) {
			return;
		}
		// Far tolerates a weaker signal before alarming (below -89) than near does (below -79).
		if ((AntiLostConfig.isAlarmDistanceFar() && mRssi < -89) 
		|| (!AntiLostConfig.isAlarmDistanceFar() && mRssi < -79)) 
		{
			findPedometer();
			playAlarm();
			showAntiLostAlert();
			// Resetting the average to 0 means several more weak readings are needed before the
			// threshold is crossed again. For example, a constant -95 moves it to -11, then to
			// -21.
			mRssi = 0;
		}			
	}

	public void startOrStopReadRssi(boolean isStart) {
		if(isStart) {
			startReadRssi();
		}else {
			stopReadRssi();
		}
		
	}

	/**
	 * The first read happens after 500 ms. rssiTimer then reposts itself every 500 ms until
	 * stopReadRssi removes its pending callbacks.
	 */
	public void startReadRssi() {
			
		mHandler.postDelayed(rssiTimer  , 500); //read rssi every 500 ms
	}
	
	public void stopReadRssi() {
		mHandler.removeCallbacks(rssiTimer);
	}
	
	private final Runnable rssiTimer = new Runnable() {
		@Override
		public void run() {
			bleManager.readRssi();
			//reschedule it
			mHandler.postDelayed(this, 500);
		}
		
	};

	public void showAntiLostAlert() {
		Intent intent = new Intent(mContext, TransparentActivity.class);
		// NEW_TASK is required because mContext is used to start an activity and need not be an
		// Activity itself.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(TransparentActivity.FLAG, TransparentActivity.FLAG_STOP_ALARM);
		mContext.startActivity(intent);
		
	}
}
