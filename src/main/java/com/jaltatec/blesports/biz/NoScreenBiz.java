/*
 * A variant of OldBaseBiz that builds today's totals from app-side counts rather than taking them
 * from the device. A running figure is a saved starting value plus what has built up since then.
 * The initial figure adds the app database total to the pedometer history. On ready it asks for
 * time sync, then online notification, then offline notification. Reset still takes the device
 * values, and past-day offline records are not saved.
 */
package com.jaltatec.blesports.biz;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.jaltatec.library.ble.BleService;

public class NoScreenBiz extends OldBaseBiz {

	protected static final String TAG = "NoScreenBiz";

	public NoScreenBiz(BleService service, BluetoothDevice device,
			Handler handler) {
		super(service, device, handler);
	}

	@Override
	public void handleMsgReady() {
		// The order is fixed: time sync comes first, then online notification, then offline
		// notification.
		syncTime();
		enableOnlineNotify();
		enableOfflineNotify();
	}

	@Override
	public int getSportsTime(int appSecond, int pedometerSecond) {
		return appSecond;
	}

	@Override
	public int getTodaySecondOnNotify(int initialTodaySecond,
			int stepSecond, int initialStepSecond, int devicePedoTodaySecond) {

		// Adds the seconds counted since the start to the saved starting total, for example 600 +
		// 45 = 645. initialStepSecond and the device figure are not read.
		return initialTodaySecond + stepSecond;
	}

	@Override
	public int getTodayStepOnNotify(int initialTodayStep, int stepCount,
			int initialStepCount, int devicePedoTodayStep) {

		return initialTodayStep + stepCount;
	}

	@Override
	public int getTodaySecondOnInitial(int TodaySecondOfAppDb,
			int todaySecondOfPedoHistory) {
		// Adds both sources, for example 1000 seconds in the app database plus 250 from pedometer
		// history gives 1250.
		return TodaySecondOfAppDb + todaySecondOfPedoHistory;
	}

	@Override
	public int getTodayStepOnInitial(int TodayStepOfAppDb,
			int todayStepOfPedoHistory) {
		return TodayStepOfAppDb + todayStepOfPedoHistory;
	}

	@Override
	public int getTodaySecondOnReset(int todaySecondOnStop,
			int todaySecondTvValue, int devicePedoTodaySecond) {
		return devicePedoTodaySecond;
	}

	@Override
	public int getTodayStepOnReset(int todayStepOnStop, int todayStepTvValue,
			int devicePedoTodayStep) {
		return devicePedoTodayStep;
	}

	@Override
	public void startPedometer() {

	}

	@Override
	public void stopPedometer() {

	}

	@Override
	public void clearOfflineData() {

	}

	@Override
	public int getTodaySecondOnNotify2(int devicePedoTodaySecond,
			int stepSecond, int initialTodaySecond) {

		// The third parameter is named initialTodaySecond here but fills the base's
		// initialStepSecond slot, and it is added to stepSecond, for example 300 + 30 = 330.
		return initialTodaySecond + stepSecond;
	}

	@Override
	public int getTodayStepOnNotify2(int devicePedoTodayStep,
			int stepCount, int initialTodayStep) {

		return initialTodayStep + stepCount;
	}

	@Override
	public void saveOfflineDataNotToday(String date, int second, int step) {

	}

}
