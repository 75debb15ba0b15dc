/*
 * A variant of OldBaseBiz whose calculation hooks all return the device's own pedometer figures,
 * ignoring the app-side counts and the database totals they are given. Its ready, start, stop and
 * clear hooks do nothing here. Offline records for past days are written through
 * insertOrUpdateData. getMoreOfflineData asks for more offline data by switching the offline
 * notification off and back on.
 */
package com.jaltatec.blesports.biz;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.jaltatec.library.ble.BleService;

public class HaveScreenBiz extends OldBaseBiz {

	public HaveScreenBiz(BleService service, BluetoothDevice device,
			Handler handler) {
		super(service, device, handler);
	}

	@Override
	public void handleMsgReady() {

	}

	@Override
	public int getSportsTime(int appSecond, int pedometerSecond) {
		return pedometerSecond;
	}

	@Override
	public int getTodaySecondOnNotify(int initialTodaySecond,
			int stepSecond, int initialStepSecond, int devicePedoTodaySecond) {
		return devicePedoTodaySecond;
	}

	@Override
	public int getTodayStepOnNotify(int initialTodayStep, int stepCount,
			int initialStepCount, int devicePedoTodayStep) {
		return devicePedoTodayStep;
	}

	@Override
	public int getTodaySecondOnInitial(int TodaySecondOfAppDb,
			int todaySecondOfPedoHistory) {
		return todaySecondOfPedoHistory;
	}

	@Override
	public int getTodayStepOnInitial(int TodayStepOfAppDb,
			int todayStepOfPedoHistory) {
		return todayStepOfPedoHistory;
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
			int stepSecond, int initialStepSecond) {
		return devicePedoTodaySecond;
	}

	@Override
	public int getTodayStepOnNotify2(int devicePedoTodayStep,
			int stepCount, int initialTodayStep) {
		return devicePedoTodayStep;
	}

	/**
	 * Past-day records take the same insertOrUpdateData path that saveOfflineDataOfToday uses for
	 * today's totals.
	 */
	@Override
	public void saveOfflineDataNotToday(String date, int second, int step) {
		insertOrUpdateData(date, second, step);
	}

	@Override
	public void getMoreOfflineData() {
		// Both calls post to mHandler with zero delay, so they queue and run in this order on the
		// handler's thread after the current message finishes.
		disableOfflineNotify(0);
		enableOfflineNotify(0);
	}
	
	
	public void gitTest(){
		System.out.println();
	}

}
