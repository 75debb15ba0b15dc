/*
 * Runs the app's BLE link as a background service: it scans for the band, connects, and routes
 * each read, notification and write callback by UUID to the pedometer, heart-rate and anti-lost
 * helpers built in onCreate. A write on the Link Loss service is the point where setup continues,
 * queuing time sync, device-information reads and notification enables. A local GATT server is
 * built in steps, Immediate Alert then Link Loss, before the connection starts. Disconnects and
 * the end of a firmware update both lead back to reopening GATT and scanning, with DFU mode
 * changing what the scan accepts.
 */
package com.jaltatec.blesports;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.ParcelUuid;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.jaltatec.blesports.antilost.AntiLostConfig;
import com.jaltatec.blesports.antilost.BleAntiLostOperation;
import com.jaltatec.blesports.antilost.LocationProvider;
import com.jaltatec.blesports.hrm.BleHrmOperation;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.blesports.phone.BlePhoneOperation;
import com.jaltatec.library.ble.BleGoogleManager;
import com.jaltatec.library.ble.BleService;
import com.jaltatec.library.ble.StandardBleUUID;
import com.jaltatec.library.ble.util.BleUtil;
import com.jaltatec.library.utils.zhy.L;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import no.nordicsemi.android.dfu.DfuBaseService;

public class BleSportsService extends BleService {
    private static final String TAG = "BleSportsService ";

    /**
     * 本广播用于告知搜索到处于DFU模式的蓝牙设备
     * */
    public static final String BROADCAST_DFU_FOUND = "com.jaltatec.blesports.BROADCAST_DFU_FOUND";

    /**
     * {@link #BROADCAST_DFU_FOUND}广播携带的数据的键
     * */
    public static final String EXTRA_DFU_DEVICE = "com.jaltatec.blesports.EXTRA_DFU_DEVICE";
    /** 
     * 蓝牙计步的具体操作
     */
    private BlePedoOperation pedoOperation;
    
    private BleHrmOperation hrmOperation;

    /**
     * 蓝牙防丢的具体操作
     */
    private BleAntiLostOperation antiLostOperation;
    private BlePhoneOperation phoneOperation;
    /**
     * Created while the service is constructed, so posted runnables run on that thread's looper;
     * all delayed GATT work and server-setup steps are queued through it.
     */
    private final Handler mHandler = new Handler();
    
    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate()");
        super.onCreate();
        // Each helper receives this service and the shared bleManager; the callbacks below call
        // into them, so they must exist before any BLE event arrives.
        pedoOperation = new BlePedoOperation(this, bleManager);
        hrmOperation = new BleHrmOperation(this,bleManager);
        antiLostOperation = new BleAntiLostOperation(this, bleManager);
        phoneOperation = new BlePhoneOperation(this,bleManager);
        // Listens for both DFU progress and error broadcasts, so dfuEndReceiver can see a
        // completed, an aborted or a failed update.
        IntentFilter filter = new IntentFilter(DfuBaseService.BROADCAST_PROGRESS);
        filter.addAction(DfuBaseService.BROADCAST_ERROR);
        LocalBroadcastManager.getInstance(this).registerReceiver(dfuEndReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate, so no DFU broadcast reaches a destroyed service.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dfuEndReceiver);
        super.onDestroy();
    }

    /**
     * A firmware upload has ended (completed, aborted or failed): the scan stopped when the band
     * was found in DFU mode, so it starts again as after a link loss.
     */
    private final BroadcastReceiver dfuEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A progress broadcast triggers a restart only for the completed or aborted code; an
            // error broadcast restarts whatever its data holds.
            int progress = intent.getIntExtra(DfuBaseService.EXTRA_DATA, 0);
            if (DfuBaseService.BROADCAST_ERROR.equals(intent.getAction())
                    || progress == DfuBaseService.PROGRESS_COMPLETED || progress == DfuBaseService.PROGRESS_ABORTED) {
                restartGatt();
            }
        }
    };
     
    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        Log.d(TAG, "onStart()");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    protected BleGoogleManager initializeManager() {
        return new BleGoogleManager(this, true);
    }

    
    @Override
    public void onCharacteristicRead(UUID characUUID, byte[] data) {
        Log.d(TAG, "onCharacteristicRead uuid=" + characUUID);
        
        // Read results are handled here: pedometer parameters and transparent data go to the
        // pedometer helper, and the four Device Information strings are stored on the application
        // object.
        if (NordicBleUUID.UDS_CHAR_PARAM_UUID.equals(characUUID)) {
            pedoOperation.onReadPedoParameter(data);
        } else if (NordicBleUUID.UDS_CHAR_TRANSPARENT_UUID.equals(characUUID)) {
            pedoOperation.onNotifyTransparentData(data);
        } else if (NordicBleUUID.DI_CHAR_SOFTWARE_VERSION.equals(characUUID)) {
            // new String(data) decodes with the platform default charset, which is UTF-8 on
            // Android.
            String version = new String(data);
            BleSportsApplication.getInstance().setDeviceSoftwareVersion(version);
        } else if (NordicBleUUID.DI_CHAR_HARDWARE.equals(characUUID)) {
            String hardware = new String(data);
            BleSportsApplication.getInstance().setDeviceHardware(hardware);
        } else if (NordicBleUUID.DI_CHAR_MANUFACTURER.equals(characUUID)) {
            String manufacturer = new String(data);
            BleSportsApplication.getInstance().setDeviceManufacturer(manufacturer);
        } else if (NordicBleUUID.DI_CHAR_MODEL.equals(characUUID)) {
            String model = new String(data);
            BleSportsApplication.getInstance().setDeviceModel(model);
        }
    }
    
    @Override
    public void onCharacteristicChanged(UUID characUUID, byte[] data) {
        Log.d(TAG, "onCharacteristicChanged: uuid="+characUUID);
        // Notifications are dispatched apart from reads: the parameter characteristic goes to
        // onNotifyPedoParameter rather than onReadPedoParameter, while transparent data uses one
        // handler for both paths. Unknown UUIDs are ignored.
        if (NordicBleUUID.UDS_CHAR_PARAM_UUID.equals(characUUID)) {
            pedoOperation.onNotifyPedoParameter(data);
        } else if (NordicBleUUID.UDS_CHAR_TRANSPARENT_UUID.equals(characUUID)) {
            pedoOperation.onNotifyTransparentData(data);
        } else if (NordicBleUUID.UDS_CHAR_DATA_UUID.equals(characUUID)) {
            pedoOperation.onNotifyOfflineData(data);
        } else if (NordicBleUUID.UDS_CHAR_HOUR_STEP_UUID.equals(characUUID)) {
            pedoOperation.onNotifyStepInHour(data);
        } else if (StandardBleUUID.HRM_CHAR_MEASURE_UUID.equals(characUUID)) {
            hrmOperation.onNotifyBpm(data);
        }
    }

    @Override
    public void onCharacteristicWrite(UUID characUUID, UUID serviceUUID) {
        Log.d(TAG, "onCharacteristicWrite: uuid=" + characUUID);
       
        // Only a write on the Link Loss service continues setup; writes on other services are just
        // logged.
        if (StandardBleUUID.LL_SERVICE_UUID.equals(serviceUUID)) {
            // After 300 ms the queued steps run in this order: time sync, device-information
            // reads, parameter and transparent reads, notification enables, then the offline-data
            // command.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pedoOperation.syncTime();
                    pedoOperation.readDeviceSoftwareVersion();        //读软件版本号
                    pedoOperation.readDeviceHardware();
                    pedoOperation.readDeviceManufacturer();
                    pedoOperation.readDeviceModel();
                    // 读设备的参数；与手机不同时询问以哪边为准
                    pedoOperation.readParameterData();
                    // 读transparent数据
                    pedoOperation.readTransparentData();
                    // 开启transparent通知
                    pedoOperation.enableTransparentNotify(true);
                    pedoOperation.enableParameterNotify(true);
                    // 开启心率通知
                    hrmOperation.enableHeartRateNotify(true);
                    // 开启offline data通知
                    pedoOperation.enableOfflineDataNotify(true);
                    // Sent after offline data notifications are enabled, so anything the device
                    // pushes on that characteristic reaches onNotifyOfflineData.
                    pedoOperation.writeCmdOfReadOfflineData();
                }
            }, 300);
            
            // 读取rssi
            if (AntiLostConfig.isAntiLostAlarmOn()) {
                // RSSI polling starts at once, outside the delayed block, and only when the
                // anti-lost alarm is on; each value arrives in onReadRemoteRssi.
                antiLostOperation.startReadRssi();
            }
        }
    }

    
    @Override
    public void onReadRemoteRssi(int rssi) {
        Log.d(TAG, "onReadRemoteRssi: rssi="+rssi);
        // Each reading goes straight to the anti-lost helper, which polls from the Link Loss write
        // until a disconnect stops it.
        antiLostOperation.onReadRssi(rssi);
    }
    
    
    @Override
    public void onGattServerOpened() {
        Log.d(TAG, "[Proximity Server] onGattServerOpened");
    }

    @Override
    public void onAddFirstService() {
        // add Immediate Service
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // First step of building the local GATT server; its completion arrives in
                // onServiceAdded.
                antiLostOperation.addImmediateAlertService();
            }
        });
    }
    
    @Override
    public void onServiceAdded(final UUID serviceUUID) {
        Log.d(TAG, "[Proximity Server] onServiceAdded " + serviceUUID);

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                // Server setup is a chain: once Immediate Alert is added, Link Loss is added next,
                // and any other added service ends the chain by calling connectWhenDeviceNotNull.
                if (StandardBleUUID.IA_SERVICE_UUID.equals(serviceUUID)) {
                    // then add Link Loss service
                    antiLostOperation.addLinklossService();
                } else {
                    // finally connect the device
                    Log.d(TAG, "[Proximity Server] Gatt server started");
                    bleManager.connectWhenDeviceNotNull();
                }
            }
        });
    }
    
    
    @Override
    public void onCharacteristicWriteRequestNoResponse(UUID characUUID,	byte[] data) {
        // Only the first byte is passed on; a zero-length write would throw
        // ArrayIndexOutOfBoundsException here.
        antiLostOperation.onImmediateAlert(data[0]);
    }
    
    
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        Log.i(TAG, "onLeScan:device=" + device.getName());
        // In DFU mode the scan accepts only devices advertising the DFU service and announces them
        // by local broadcast. Otherwise it connects to the first device advertising
        // UDS_SERVICE_UUID. In both cases the scan stops at the first match, so later results are
        // not seen.
        if (BleSportsApplication.getInstance().isEnteredDFU()) {
            Log.d(TAG, "onLeScan: EnteredDFU");
            if (BleUtil.decodeDeviceAdvData(scanRecord, DfuBaseService.DFU_SERVICE_UUID)) {
                sendDfuFoundBroadcast(device);
                bleManager.stopScan();
            }
        } else {
            Log.d(TAG, "onLeScan: normal");
            if (BleUtil.decodeDeviceAdvData(scanRecord, NordicBleUUID.UDS_SERVICE_UUID)) {
                bleManager.connect(device, true);
                bleManager.stopScan();
            }
        }
    }
   
    @Override
    public void onDeviceConnected() {
        Log.d(TAG, "onDeviceConnected");
    }

    @Override
    public void onDeviceDisconnected() {
        Log.e(TAG, "onDeviceDisconnected");
        // On any disconnect, RSSI polling stops, listeners are told, the alarm fires if enabled,
        // location tracking starts, and GATT restarts if Bluetooth is on; onError also runs this
        // whole path.
        antiLostOperation.stopReadRssi();
        pedoOperation.sendConnectStateChangedBroadcast(false);

        if (AntiLostConfig.isAntiLostAlarmOn()) {
            antiLostOperation.playAlarm();
            antiLostOperation.showAntiLostAlert();
        }

        LocationProvider.getInstance(this).startListener();
        // Because isBluetoothOn defaults to true, a restart is attempted unless that flag was
        // cleared.
        if (BleSportsApplication.getInstance().isBluetoothOn()) {
            bleManager.restartGatt();
        }

        BleSportsApplication.getInstance().setBleConnected(false);
    }

    private void restartGatt() {
        // Closes the current GATT at once, then reopens it and scans again after the 3 s delay in
        // openBluetoothGatt.
        bleManager.closeBluetoothGatt();
        openBluetoothGatt();
    }

    private void openBluetoothGatt() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Scanning resumes only after GATT is reopened, so onLeScan can connect to
                // whichever device it picks.
                bleManager.openBluetoothGatt();
                bleManager.startScan();
            }
        }, 3000);
    }

    @Override
    public void onServicesDiscovered() {
        Log.d(TAG, "onServicesDiscovered");
        // 告知应用程序连接成功
        BleSportsApplication.getInstance().setBleConnected(true);
        BleSportsApplication.getInstance().setBleConnected(true);
        // Connected state is set and broadcast before the link loss level is written.
        pedoOperation.sendConnectStateChangedBroadcast(true);
        
        // 写Link Loss Level
        antiLostOperation.writeLinklossAlertLevel();
    }
    
    
    @Override
    public void onBondingRequired() {
        Log.d(TAG, "onBondingRequired");
    }
    
    
    @Override
    public void onBonded() {
        Log.d(TAG, "onBonded");
        // 写Link Loss Level
        antiLostOperation.writeLinklossAlertLevel();
    }

    @Override
    public void onError(String message, int errorCode) {
        Log.e(TAG, "error:" + message + ", errorCode=" + errorCode);
        // Errors are handled exactly like a link drop, including the alarm and the GATT restart.
        onDeviceDisconnected();
    }


    @Override
    public void onDeviceNotSupported() {

    }

    @Override
    protected BleService getServiceInstance() {
        return this;
    }


    @Override
    public void onDescriptorWrite(UUID descUUID) {

        Log.d(TAG, "onDescriptorWrite succeed");

    }

    /**
     * 广播搜索到处于DFU模式的设备
     * @param device 该设备即将用来进行DFU升级
     * */
    private void sendDfuFoundBroadcast(BluetoothDevice device) {
        Intent intent = new Intent(BROADCAST_DFU_FOUND);
        intent.putExtra(EXTRA_DFU_DEVICE, device);
        // Sent through LocalBroadcastManager, so only receivers registered in this process get the
        // device.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {

        // Lists the devices the profile proxy reports as connected and only logs their names.
        List<BluetoothDevice> list = proxy.getConnectedDevices();
        L.i(TAG, "onServiceConnected: list count=" + list.size());
        for (int i = 0; list != null && i < list.size(); i++) {
            String name = list.get(i).getName();
            L.i(TAG, "onServiceConnected: connected device name=" + name);

        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
        L.e(TAG, "onServiceDisconnected...");
    }




    public void scanOrConnect() {
        // Scanning starts first, and the paired-device pass then runs alongside it.
        bleManager.startScan();
        connectConnectedDevice();
    }
    private void connectConnectedDevice() {
        // Walks the paired devices and skips any that are not fully bonded. It removes the bond of
        // the first device whose reported service UUIDs all pass isOurUuid, then stops the loop
        // after that one removal. Other devices are only logged.
        Set<BluetoothDevice> devices = bleManager.getPairedDeviceList();
        Iterator<BluetoothDevice> it = devices.iterator();
        for (BluetoothDevice device; it.hasNext();) {
            device = it.next();
            int state = device.getBondState();
            L.i(TAG, "getPairedDeviceList: device name=" + device.getName()+", bond state=" + state);
            if (state != BluetoothDevice.BOND_BONDED) {
                continue;
            }
            if(isOurDevice(device)){
                bleManager.removeBond(device);
                break ;
            } else {
                L.i(TAG, "getPairedDeviceList: device name=" + device.getName()+ " is not our device");
            }

        }
    }
    /**
     * A device counts as ours only if every UUID it reports is in the known list: a null array or
     * one unknown UUID returns false, while an empty array skips the loop and returns true.
     */
    private  boolean isOurDevice(BluetoothDevice device){
        boolean isIt = false;
        ParcelUuid[] uuids = device.getUuids();
        if (uuids == null) {
            return isIt;
        }
        for (ParcelUuid parcelUuid : uuids) {
            L.e(TAG, "getPairedDeviceList: uuid=" + parcelUuid);
            if (!isOurUuid(parcelUuid.getUuid())) {
                L.i(TAG, "isOurDevice: this is not our uuid=" + parcelUuid);
                return isIt;
            }
        }

        return true;
    }
    private boolean isOurUuid(UUID uuid){
        // Built anew on each call; the check is a linear scan with UUID.equals over these nine
        // standard service UUIDs.
        UUID[] uuids = {
                StandardBleUUID.GAS_SERVICE_UUID,
                StandardBleUUID.GA_SERVICE_UUID,
                StandardBleUUID.IA_SERVICE_UUID,
                StandardBleUUID.LL_SERVICE_UUID,
                StandardBleUUID.TP_SERVICE_UUID,
                StandardBleUUID.DIS_SERVICE_UUID,
                StandardBleUUID.HRM_SERVICE_UUID,
                StandardBleUUID.BS_SERVICE_UUID,
                StandardBleUUID.RSC_SERVICE_UUID,

        };

        for (UUID item : uuids) {
            if (item.equals(uuid)) {
                return true;
            }
        }
        return false;
    }

}
