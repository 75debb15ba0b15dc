/*
 * Holds process-wide state for the app. onCreate stores the instance in a static field and starts
 * location setup. The getters and setters keep connection flags and the device-information strings
 * that BleSportsService fills in after a BLE link is made. Nothing here is synchronized, so each
 * value is simply the last one written.
 */
package com.jaltatec.blesports;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.jaltatec.blesports.antilost.LocationProvider;
import com.jaltatec.blesports.util.Constants;

/**
 * <p> BLE 运动应用程序 <code>Application</code>
 */
public class BleSportsApplication extends Application {

    /** 本类唯一的实例对象，采用单例模式 */
    private static BleSportsApplication app;

    /**
     * Set while a firmware update is in progress; BleSportsService.onLeScan then accepts only
     * devices advertising the DFU service instead of the band's own service.
     */
    private boolean isEnteredDFU = false;

    /**
     * Defaults to true, so a disconnect triggers a GATT restart unless something has cleared this
     * flag.
     */
    private boolean isBluetoothOn = true;
    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance and getConfig both read this field, so any call to them before onCreate runs
        // gets null or throws NullPointerException.
        app = this;
        LocationProvider.getInstance(this).initLocation();

    }
    /**
     * 获取该实例对象的方法
     * @return 此类的实例对象
     */
    public static BleSportsApplication getInstance() {
        return app;
    }

    public static SharedPreferences getConfig() {
        // Opens the private preferences file named by Constants.SETTING_FILE_NAME on each call.
        return app.getSharedPreferences(Constants.SETTING_FILE_NAME, Context.MODE_PRIVATE);
    }
    @Override
    public void onTerminate() {
        Log.e("BleSportsApplication", "onTerminate:");
        super.onTerminate();
    }

    public boolean isBluetoothOn() {
        return isBluetoothOn;
    }

    public void setBluetoothOn(boolean isBluetoothOn) {
        this.isBluetoothOn = isBluetoothOn;
    }

    public boolean isEnteredDFU() {
        return isEnteredDFU;
    }

    public void setEnteredDFU(boolean isEnteredDFU) {
        this.isEnteredDFU = isEnteredDFU;
    }

    /**
     * 在连接成功后获取的设备名
     * */
    private String deviceName = "";

    /**
     * 连接成功后读取的固件厂家
     * */
    private String deviceManufacturer = "";

    /**
     * 连接成功后读取的设备型号
     * */
    private String deviceModel = "";

    /**
     * 连接成功后读取的设备硬件的版本
     * */
    private String deviceHardware = "";

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceHardware() {
        return deviceHardware;
    }

    public void setDeviceHardware(String deviceHardware) {
        this.deviceHardware = deviceHardware;
    }

    public boolean isFindingMe() {
        return isFindingMe;
    }

    public void setFindingMe(boolean isFindingMe) {
        this.isFindingMe = isFindingMe;
    }

    /**
     * 是否正在被查找中
     * */
    private boolean isFindingMe;

    /** 已成功连接到的设备的固件版本号 */
    private String deviceSoftwareVersion = "";
    /** 是否已经连接到蓝牙设备 */
    private boolean isBleConnected;

    /**
     * Set to false on disconnect and to true once services are discovered, both by
     * BleSportsService.
     */
    public boolean isBleConnected() {
        return isBleConnected;
    }

    public void setBleConnected(boolean isBleConnected) {
        this.isBleConnected = isBleConnected;
    }
    public String getDeviceSoftwareVersion() {
        return deviceSoftwareVersion;
    }

    public void setDeviceSoftwareVersion(String deviceSoftwareVersion) {
        this.deviceSoftwareVersion = deviceSoftwareVersion;
    }
}
