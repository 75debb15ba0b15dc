/*
 * Abstract base for the per-device logic of a BLE pedometer link, holding the BleService,
 * BluetoothDevice and Handler given to the constructor. Each method that takes a delay (time sync,
 * transparent, parameter, and the online and offline notify switches) posts a Runnable to the
 * Handler. That Runnable calls the matching no-argument method after the delay, on the Handler's
 * thread. Here those no-argument versions have empty bodies, as do close, insertOrUpdateData and
 * getMoreOfflineData, and subclasses choose which to override. The abstract methods decide how
 * today's seconds and steps are worked out on initial load, on each notification and on reset, and
 * how offline data and the pedometer are handled.
 */
package com.jaltatec.blesports.biz;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.jaltatec.library.ble.BleService;

public abstract class OldBaseBiz {

    private static final String TAG = "BaseBiz";
    protected BleService mService = null;
    protected BluetoothDevice mDevice = null;
    /**
     * Every delayed method posts here, so it must not be null before one of them is called. Each
     * posted Runnable is held until it fires.
     */
    protected Handler mHandler;

    public OldBaseBiz(BleService service, BluetoothDevice device, Handler handler) {
        mDevice = device;
        mService = service;
        mHandler = handler;
    }

    public void syncTime(long delay) {
        // The delay is in milliseconds. A delay of 0 queues the call behind whatever the handler's
        // looper is already running.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                syncTime();
            }
        }, delay);
    }

    public void syncTime() {

    }

    public void enableTransparentNotify(long delay) {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                enableTransparentNotify();
            }
        }, delay);
    }

    public void close() {
    }

    public void enableTransparentNotify() {
    }

    /**
     * Returns true without sending anything to the device.
     */
    public boolean readPedometerVersion() {
        return true;
    }

    public void enableParameterNotify(long delay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                enableParameterNotify();
            }
        }, delay);

    }

    public void enableParameterNotify() {
    }


    public void enableRingNotify() {
    }


    public void enableFindMeNotify() {
    }


    public void disableOnlineNotify(long delay) {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                disableOnlineNotify();
            }
        }, delay);
    }

    public void disableOnlineNotify() {
    }

    public void enableOnlineNotify(long delay) {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                enableOnlineNotify();
            }
        }, delay);

    }

    public void enableOnlineNotify() {
    }

    public void enableOfflineNotify(long delay) {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                enableOfflineNotify();
            }
        }, delay);
    }

    public void enableOfflineNotify() {
    }

    public void disableOfflineNotify(long delay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                disableOfflineNotify();
            }
        }, delay);
    }

    public void disableOfflineNotify() {
    }

    /**
     * Today's totals and, in HaveScreenBiz, past days' records both go through insertOrUpdateData,
     * so an override of that method covers both.
     */
    public void saveOfflineDataOfToday(String today, int totoalSecond, int totalStep) {

        insertOrUpdateData(today, totoalSecond, totalStep);
    }

    public abstract void saveOfflineDataNotToday(String date, int second, int step);

    public void insertOrUpdateData(String date, int second, int step) {
    }

    public abstract void clearOfflineData();

    public void getMoreOfflineData() {
    }

    /**
     * Chooses which elapsed-time figure to report: HaveScreenBiz returns the pedometer value and
     * NoScreenBiz returns the app value.
     */
    public abstract int getSportsTime(int appSecond, int pedometerSecond);

    public abstract int getTodayStepOnReset(int todayStepOnStop,
                                            int todayStepTvValue, int devicePedoTodayStep);

    public abstract int getTodaySecondOnReset(int todaySecondOnStop,
                                              int todaySecondTvValue, int devicePedoTodaySecond);


    public abstract int getTodaySecondOnNotify(int initialTodaySecond,
                                               int stepSecond, int initialStepSecond,
                                               int devicePedoTodaySecond);

    public abstract int getTodayStepOnNotify(int initialTodayStep,
                                             int stepCount, int initialStepCount, int devicePedoTodayStep);

    public abstract int getTodaySecondOnInitial(int todaySecondOfAppDb,
                                                int todaySecondOfPedoHistory);

    public abstract int getTodayStepOnInitial(int todayStepOfAppDb,
                                              int todayStepOfPedoHistory);

    /**
     * The third argument is used as a starting value to add to in NoScreenBiz; HaveScreenBiz
     * ignores it.
     */
    public abstract int getTodaySecondOnNotify2(int devicePedoTodaySecond, int stepSecond, int initialStepSecond);

    public abstract int getTodayStepOnNotify2(int devicePedoTodayStep,
                                              int stepCount, int initialTodayStep);
    public abstract void startPedometer();

    public abstract void stopPedometer();

    public abstract void handleMsgReady();
}
