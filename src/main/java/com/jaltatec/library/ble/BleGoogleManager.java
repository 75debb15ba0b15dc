/*
 * Wraps Android's BLE client and an optional local GATT server behind the BleManager interface,
 * passing results to the BleManagerCallbacks given to setGattCallbacks. The constructor fetches
 * the adapter, registers a bond-state receiver and, if asked, opens the GATT server. connect then
 * either starts the server or posts a client connection to the handler. Reads, writes and
 * notification changes are wrapped in command objects and run one at a time from a queue, which
 * the read, write and descriptor-write callbacks advance. Scanning, adding services and reopening
 * after restartGatt retry through delayed handler posts, and closeBluetoothGatt tears all of this
 * down.
 */
package com.jaltatec.library.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.jaltatec.library.utils.zhy.L;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

/**
 * 封装GoogleAPIBleManager
 */

@TargetApi(18)
public class BleGoogleManager implements BleManager<BleManagerCallbacks> {
	/**
	 * Messages passed to mCallbacks.onError with the GATT status; the characteristic-write one
	 * also gets the failing UUID appended.
	 */
	private static final String ERROR_DISCOVERY_SERVICE = "Error on discovering services";
	private static final String ERROR_AUTH_ERROR_WHILE_BONDED = "Phone has lost bonding information";
	private static final String ERROR_READ_CHARACTERISTIC = "Error on reading characteristic";
	private static final String ERROR_WRITE_CHARACTERISTIC = "Error on writing characteristic";
	private static final String ERROR_CONNECTION_STATE_CHANGE = "Error on connection state change";
	private static final String ERROR_READ_RSSI = "Error on reading rssi";
	private static final String ERROR_WRITE_DESCRIPTION = "Error on writing description";

	/**
	 * Set by initBluetoothAdapter and stays null when the Bluetooth service or adapter is
	 * unavailable; stopScan and closeBluetoothGatt check for that, and getLocalAddress throws.
	 */
	private BluetoothAdapter mBtAdapter;
	/**
	 * Client connection created on the first connectWhenDeviceNotNull and reused by later calls;
	 * the bond receiver also uses its device to filter events, and only closeBluetoothGatt clears
	 * it.
	 */
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Opened by openGattServer only while null, and cleared by closeGattServer or
	 * closeBluetoothGatt, so at most one server is held at a time.
	 */
	private BluetoothGattServer mBluetoothGattServer;
	/**
	 * Server-side handlers: remote reads get the characteristic's stored value, remote writes are
	 * answered and forwarded, service registration is reported, and the remaining events are only
	 * logged.
	 */
	private final BluetoothGattServerCallback mGattServerCallbacks = new BluetoothGattServerCallback() {
		@Override
		public void onCharacteristicReadRequest(BluetoothDevice device,
				int requestId, int offset,
				BluetoothGattCharacteristic characteristic) {
			Log.d(TAG,
					"[Proximity Server] onCharacteristicReadRequest "
							+ device.getName());
			// Replies with success and the characteristic's whole current value, passing the
			// requested offset through unchanged.
			mBluetoothGattServer.sendResponse(device, requestId,
					BluetoothGatt.GATT_SUCCESS, offset, characteristic.getValue());
		}

		@Override
		public void onCharacteristicWriteRequest(BluetoothDevice device,
				int requestId, BluetoothGattCharacteristic characteristic,
				boolean preparedWrite, boolean responseNeeded, int offset,
				byte[] value) {
			Log.d(TAG, "[Proximity Server] onCharacteristicWriteRequest "
					+ device.getName());
			// Both branches forward the value the same way. responseNeeded also sends the
			// response the remote client waits for.
			if (responseNeeded) {
				Log.d(TAG,
						"[Proximity Server] onCharacteristicWriteRequest : responseNeeded");
				// Echoes the written bytes back with success before handing them to the callbacks.
				mBluetoothGattServer.sendResponse(device, requestId,
						BluetoothGatt.GATT_SUCCESS, offset, value);
				mCallbacks.onCharacteristicWriteRequestNoResponse(
						characteristic.getUuid(), value);
			} else {
				mCallbacks.onCharacteristicWriteRequestNoResponse(
						characteristic.getUuid(), value);
			}
		}

		@Override
		public void onConnectionStateChange(BluetoothDevice device, int status,
				int newState) {
			Log.d(TAG, "[Proximity Server] onConnectionStateChange "
					+ device.getName() + " status: " + status + " new state: "
					+ newState);
		}

		@Override
		public void onDescriptorReadRequest(BluetoothDevice device,
				int requestId, int offset,
				BluetoothGattDescriptor descriptor) {
			Log.d(TAG, "[Proximity Server] onDescriptorReadRequest "
					+ device.getName());
		}

		@Override
		public void onDescriptorWriteRequest(BluetoothDevice device,
				int requestId, BluetoothGattDescriptor descriptor,
				boolean preparedWrite, boolean responseNeeded, int offset,
				byte[] value) {
			Log.d(TAG, "[Proximity Server] onDescriptorWriteRequest "
					+ device.getName());
		}

		@Override
		public void onExecuteWrite(BluetoothDevice device, int requestId,
				boolean execute) {
			Log.d(TAG, "[Proximity Server] onExecuteWrite " + device.getName());
		}

		@Override
		public void onServiceAdded(int status, BluetoothGattService service) {
			Log.d(TAG, "[Proximity Server] onServiceAdded " + service.getUuid());
			// Only the service UUID is forwarded; the status argument is not checked or passed on.
			mCallbacks.onServiceAdded(service.getUuid());
		}
	};

	/**
	 * The server is created through the manager fetched from mContext, while the context argument
	 * goes to openGattServer; a second call while a server exists only logs.
	 */
	private void openGattServer(Context context) {
		Log.e(TAG, "before openGattServer: server=" + mBluetoothGattServer);
		if (mBluetoothGattServer == null) {
			BluetoothManager bluetoothManager = (BluetoothManager) mContext
					.getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothGattServer = bluetoothManager.openGattServer(context,
					mGattServerCallbacks);
		}
		Log.e(TAG, "after openGattServer: server=" + mBluetoothGattServer);
	}

	private void closeGattServer() {
		if (mBluetoothGattServer != null) {
			mBluetoothGattServer.close();
			mBluetoothGattServer = null;
		}
	}

	/**
	 * Client-side handlers. Read, write and descriptor-write results end by advancing the command
	 * queue whatever their status; connection, discovery, notification and RSSI events only report
	 * to mCallbacks.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			// Any non-success status goes to onError whatever newState is, so a connection that
			// drops with an error status is not reported as onDeviceDisconnected.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					L.i(TAG, "Device connected discoverServices in device="
							+ mBluetoothGatt.getDevice().getAddress());
					// Discovery starts before onDeviceConnected is reported; queued commands that
					// run before onServicesDiscovered find no service, log it and fail at once.
					mBluetoothGatt.discoverServices();
					mCallbacks.onDeviceConnected();
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					Log.d(TAG, "Device disconnected");
					mCallbacks.onDeviceDisconnected();
				}
			} else {
				// error occurs
				mCallbacks.onError(ERROR_CONNECTION_STATE_CHANGE, status);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			L.i(TAG,
					"onServicesDiscovered in device="
							+ gatt.getDevice().getAddress());
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mCallbacks.onServicesDiscovered();
			} else {
				mCallbacks.onError(ERROR_DISCOVERY_SERVICE, status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mCallbacks.onCharacteristicRead(characteristic.getUuid(),
						characteristic.getValue());
			} else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
				// With an authentication failure an error is reported only when the device is
				// bonding or bonded; for an unbonded device nothing is reported, but the queue
				// still advances below.
				if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
					Log.w(TAG, ERROR_AUTH_ERROR_WHILE_BONDED);
					mCallbacks.onError(ERROR_AUTH_ERROR_WHILE_BONDED, status);
				}
			} else {
				mCallbacks.onError(ERROR_READ_CHARACTERISTIC, status);
			}
			// Runs for every outcome, so a failed read does not hold back the commands queued
			// after it.
			gattCmdExecuteSucceed();
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Reports the characteristic and service UUIDs, not the written value.
				mCallbacks.onCharacteristicWrite(characteristic.getUuid(),
						characteristic.getService().getUuid());
			} else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
				if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
					Log.w(TAG, ERROR_AUTH_ERROR_WHILE_BONDED);
					mCallbacks.onError(ERROR_AUTH_ERROR_WHILE_BONDED, status);
				}
			} else {
				mCallbacks.onError(ERROR_WRITE_CHARACTERISTIC
						+ ", uuid="
						+ characteristic.getUuid(), status);
			}

			gattCmdExecuteSucceed();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			Log.d(TAG, "onCharacteristicChanged");
			// Notifications do not pass through the command queue; the value is taken from the
			// characteristic object the stack updated.
			mCallbacks.onCharacteristicChanged(characteristic.getUuid(),
					characteristic.getValue());
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mCallbacks.onReadRemoteRssi(rssi);
			} else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
				if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
					Log.w(TAG, ERROR_AUTH_ERROR_WHILE_BONDED);
					mCallbacks.onError(ERROR_AUTH_ERROR_WHILE_BONDED, status);
				}
			} else {
				// readRssi is not queued, so this branch only logs and has nothing to advance.
				Log.e(TAG, "error:" + ERROR_READ_RSSI + ", errorCode=" + status);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mCallbacks.onDescriptorWrite(descriptor.getUuid());
			} else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
				if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
					Log.w(TAG, ERROR_AUTH_ERROR_WHILE_BONDED);
					mCallbacks.onError(ERROR_AUTH_ERROR_WHILE_BONDED, status);
				}
			} else {
				mCallbacks.onError(ERROR_WRITE_DESCRIPTION, status);
			}
			gattCmdExecuteSucceed();
		}

	};
	/**
	 * Proxy from getConnectedDeviceList, kept so closeProfileProxy can release it.
	 */
	private BluetoothProfile mProfileProxy;
	/**
	 * Fixed at construction; decides whether openBluetoothGatt opens the server and whether
	 * startScan waits for one. connect takes a parameter of the same name that hides this field.
	 */
	private final boolean isOpenGattServer;

	/**
	 * 监测当前连接设备的绑定状态改变
	 */
	private final BroadcastReceiver mBondingBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Extras default to -1 when absent, which matches neither bond state checked below and
			// so only gets logged.
			final BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			final int bondState = intent.getIntExtra(
					BluetoothDevice.EXTRA_BOND_STATE, -1);
			final int previousBondState = intent.getIntExtra(
					BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);

			// Skip other devices
			if (device == null || mBluetoothGatt == null
					|| !device.getAddress().equals(mBluetoothGatt.getDevice().getAddress())) {
				return;
			}


			Log.i(TAG, "Bond state changed for: " + device.getName()
					+ " new state: " + bondState + " previous: "
					+ previousBondState);
			// BOND_BONDING reports onBondingRequired, BOND_BONDED reports onBonded, and BOND_NONE
			// produces only the log line.
			if (bondState == BluetoothDevice.BOND_BONDING) {
				mCallbacks.onBondingRequired();
				return;
			}

			if (bondState == BluetoothDevice.BOND_BONDED) {
				mCallbacks.onBonded();
			}
		}
	};

	/**
	 * Posted by startScan one second after opening the server; calling startScan again either
	 * scans or, if the server is still null, opens it and posts this again.
	 */
	private final Runnable scanTimer = new Runnable() {


		@Override
		public void run() {
			startScan();

		}
	};
	/**
	 * Device from the last connect call; set before any connection finishes and cleared only in
	 * closeBluetoothGatt.
	 */
	private BluetoothDevice mDeviceToConnect;
	private BleManagerCallbacks mCallbacks;
	private final Context mContext;

	private static final String TAG = "BleGoogleManager";

	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so construction must
	 * happen on a thread that has one, and every post below runs there.
	 */
	private final Handler mHandler;

	public BleGoogleManager(Context context, boolean isOpenGattServer) {
		mContext = context;
		mHandler = new Handler();

		this.isOpenGattServer = isOpenGattServer;

		// The result is not checked; on failure mBtAdapter stays null and only the null-checking
		// methods keep working.
		initBluetoothAdapter();// 初始化蓝牙

		openBluetoothGatt();

	}

	@Override
	public void setGattCallbacks(BleManagerCallbacks callbacks) {
		mCallbacks = callbacks;
	}

	@Override
	public void connect(BluetoothDevice device, boolean isOpenGattServer) {
		// The isOpenGattServer parameter, not the field, picks the path: server mode opens the
		// server and asks the callbacks for the first service without connecting as a client.
		L.i(TAG, "connect device=" + device.getAddress());
		mDeviceToConnect = device;

		if (isOpenGattServer) {
			try {
				Log.d(TAG, "[Proximity Server] Starting Gatt server...");
				openGattServer(mContext);
				// Inside the try, so a failure in openGattServer or in the callback is logged and
				// swallowed.
				mCallbacks.onAddFirstService();
			} catch (Exception e) {
				Log.e(TAG, "Creating Gatt Server failed", e);
			}
		} else {

			// The client connection is posted rather than made inline, so connectGatt runs on the
			// handler's thread.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					connectWhenDeviceNotNull();
				}
			});
		}
	}

	/**
	 * The first call creates the connection with autoConnect false; later calls reconnect the
	 * existing object to its own device, even if mDeviceToConnect has changed since. Throws when
	 * no device was given.
	 */
	public void connectWhenDeviceNotNull() {
		L.i(TAG, "connectWhenDeviceNotNull mBluetoothGatt=" + mBluetoothGatt);
		if (mBluetoothGatt == null) {
			if (mDeviceToConnect != null) {
				mBluetoothGatt = mDeviceToConnect.connectGatt(mContext, false,
						mGattCallback);
			} else {
				throw new RuntimeException(
						"Misused, make sure device not null before call this method.");
			}
		} else {
			mBluetoothGatt.connect();
		}
	}

	/**
	 * If no server is open yet, it is opened and this method runs again 1000 ms later through
	 * AddServiceTimer; if the server is still null then, it retries every second.
	 */
	public void addService(BluetoothGattService service) {
		Log.d(TAG, "addService() service=" + service + ", gattServer="
				+ mBluetoothGattServer);
		if (mBluetoothGattServer == null) {
			openGattServer(mContext);
			mHandler.postDelayed(new AddServiceTimer(service), 1000);
		} else {
			mBluetoothGattServer.addService(service);
		}
	}

	private class AddServiceTimer implements Runnable {
		private final BluetoothGattService service;

		public AddServiceTimer(BluetoothGattService service) {
			this.service = service;
		}

		@Override
		public void run() {
			addService(service);
		}

	}

	/**
	 * The server is closed only when a client connection exists; the client object is kept so
	 * connectWhenDeviceNotNull can reconnect it.
	 */
	@Override
	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			closeGattServer();
		}

	}

	/**
	 * 启动GATT服务器并注册绑定广播接收
	 */
	public void openBluetoothGatt() {
		// Called by the constructor and by the delayed reopen in restartGatt, registering the bond
		// receiver each time.
		IntentFilter filter = new IntentFilter(
				BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		mContext.registerReceiver(mBondingBroadcastReceiver, filter);
		if (isOpenGattServer) {
			openGattServer(mContext);
		}
	}

	/**
	 * 蓝牙关闭相关
	 */
	@Override
	public void closeBluetoothGatt() {
		try {
			mContext.unregisterReceiver(mBondingBroadcastReceiver);
		} catch (Exception e) {
			// the receiver must have been not registered or unregistered before
		}

		// Scanning and the profile proxy depend on the adapter, so both are skipped without one.
		if (mBtAdapter != null) {
			stopScan();
			closeProfileProxy();
		}

		if (mBluetoothGatt != null) {
			// Must run before mBluetoothGatt is cleared, since removeBond reads the device from
			// it.
			removeBond();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
			mDeviceToConnect = null;
		}

		if (mBluetoothGattServer != null) {
			mBluetoothGattServer.close();
			mBluetoothGattServer = null;
		}

		// Cancels a scan retry still pending from startScan, and a reopen still pending from
		// restartGatt, which would otherwise reopen scanning after shutdown.
		mHandler.removeCallbacksAndMessages(null);
		synchronized (this) {
			allQueue.clear();
		}
	}

	/**
	 * Uses mProfile, the profile last requested in getConnectedDeviceList.
	 */
	public void closeProfileProxy() {
		if (mProfileProxy != null) {
			mBtAdapter.closeProfileProxy(mProfile, mProfileProxy);
		}
	}

	private void removeBond() {
		removeBond(mBluetoothGatt.getDevice());
	}

	/**
	 * Calls the hidden BluetoothDevice.removeBond through reflection and logs its result; any
	 * failure, including a missing method, only prints the stack trace.
	 */
	public void removeBond(BluetoothDevice device) {
		Method m;
		try {
			m = BluetoothDevice.class.getMethod("removeBond", new Class[0]);
			Log.e(TAG,
					"removeBond......................................................................="
							+ m.invoke(device, new Object[0]));
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * 写characteristic
	 * 
	 * @param writeType
	 *            写入类型
	 * @param data
	 *            数据
	 */
	@Override
	public boolean writeCharacristic(int writeType, byte[] data,
			UUID serviceUUID, UUID characUUID) {
		// Returns true as soon as the command is queued; whether it starts or succeeds shows up
		// later in onCharacteristicWrite or onError.
		GattCmd cmd = new GattWriteCharacCmd(writeType, data, serviceUUID,
				characUUID);
		addGattCmd2Queue(cmd);

		return true;
	}

	public boolean writeCharacristicNoQueue(int writeType, byte[] data,
			UUID serviceUUID, UUID characUUID) {
		// Returns false when there is no connection, the service or characteristic is missing,
		// setting it throws, or the stack refuses the write; the write type and value go onto the
		// shared characteristic object first.
		boolean succeeded = false;
		if (mBluetoothGatt != null) {
			BluetoothGattService rscService = mBluetoothGatt
					.getService(serviceUUID);
			if (rscService == null) {
				logE(serviceUUID + " service not found!");
				return false;
			}

			BluetoothGattCharacteristic rscCharac = rscService
					.getCharacteristic(characUUID);
			if (rscCharac == null) {
				logE(characUUID + " charateristic not found!(writeCharacristic)");
				return false;
			}

			try {
				rscCharac.setWriteType(writeType);
				rscCharac.setValue(data);
				succeeded = mBluetoothGatt.writeCharacteristic(rscCharac);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return succeeded;
	}

	public boolean writeCharacristic(byte[] data, UUID serviceUUID,
			UUID characUUID) {
		// Queued write using the default, acknowledged write type.
		return writeCharacristic(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT,
				data, serviceUUID, characUUID);
	}

	/**
	 * 读取characteristic
	 */
	@Override
	public boolean readCharacristic(UUID serviceUUID, UUID characUUID) {
		// Queued like writes; true means only that the command was added.
		GattCmd cmd = new GattReadCharacCmd(serviceUUID, characUUID);
		addGattCmd2Queue(cmd);
		return true;
	}

	public boolean readCharacristicNoQueue(UUID serviceUUID, UUID characUUID) {
		// false when there is no GATT connection yet
		boolean succeeded = false;
		if (mBluetoothGatt != null) {
			BluetoothGattService service = mBluetoothGatt
					.getService(serviceUUID);
			if (service == null) {
				logE(serviceUUID + " service not found!");
				return false;
			}

			BluetoothGattCharacteristic charac = service
					.getCharacteristic(characUUID);
			if (charac == null) {
				logE(characUUID + " charateristic not found!(readCharac)");
				return false;
			}
			// The value arrives later in onCharacteristicRead; false here means no callback will
			// come.
			succeeded = mBluetoothGatt.readCharacteristic(charac);
			if (succeeded == false) {
				logE(serviceUUID + "-->" + characUUID + "  reading is failed!");
			}
		}
		return succeeded;
	}

	private void logE(String msg) {
		Log.e(TAG, msg);
	}

	/**
	 * 使能notification
	 * 
	 * @param enabled
	 *            是否使能
	 */
	@Override
	public boolean enableNotify(boolean enabled, UUID serviceUUID,
			UUID characUUID) {
		GattCmd cmd = new GattEnableNotifyCmd(enabled, serviceUUID, characUUID);
		addGattCmd2Queue(cmd);
		return true;
	}

	public boolean enableNotifyNoQueue(boolean enabled, UUID serviceUUID,
			UUID characUUID) {
		// Two steps: register locally with setCharacteristicNotification, then write the
		// descriptor named by StandardBleUUID.NOTIFY_DESC_UUID. If local registration fails, no
		// descriptor write happens and false is returned.
		boolean succeeded = false;
		if (mBluetoothGatt != null) {
			BluetoothGattService rscService = mBluetoothGatt
					.getService(serviceUUID);
			if (rscService == null) {
				logE(serviceUUID + " service not found!");
				return succeeded;
			}

			BluetoothGattCharacteristic rscCharac = rscService
					.getCharacteristic(characUUID);
			if (rscCharac == null) {
				logE(characUUID
						+ " charateristic not found!(enableDisableNotification)");
				return succeeded;
			}

			if (mBluetoothGatt.setCharacteristicNotification(rscCharac, enabled)) {
				BluetoothGattDescriptor rscDescriptor = rscCharac
						.getDescriptor(StandardBleUUID.NOTIFY_DESC_UUID);
				if (rscDescriptor == null) {
					logE(StandardBleUUID.NOTIFY_DESC_UUID
							+ " description not found!");
					return succeeded;
				}

				if (enabled) {
					Log.i(TAG, "enable notification");
					// Selects notifications rather than indications; disabling also goes through a
					// descriptor write.
					rscDescriptor
							.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				} else {
					Log.i(TAG, "disable notification");
					rscDescriptor
							.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				}

				boolean rs = mBluetoothGatt.writeDescriptor(rscDescriptor);
				Log.d(TAG, "enableNotify=" + rs);
				// Reports true once the local registration succeeded and the descriptor write
				// started.
				succeeded = rs;
			}
		}
		return succeeded;
	}

	/**
	 * Initializes a reference to the local Bluetooth adapter.
	 * 
	 * @return Return true if the initialization is successful.
	 */
	public boolean initBluetoothAdapter() {
		// For API level 18 and above, get a reference to BluetoothAdapter
		// through
		// BluetoothManager.
		final BluetoothManager mBluetoothManager = (BluetoothManager) mContext
				.getSystemService(Context.BLUETOOTH_SERVICE);
		// On either failure mBtAdapter keeps its previous value and false is returned.
		if (mBluetoothManager == null) {
			Log.e(TAG, "Unable to initialize BluetoothManager.");
			return false;
		}

		mBtAdapter = mBluetoothManager.getAdapter();
		if (mBtAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	/**
	 * Every scan result is forwarded unfiltered to the callbacks.
	 */
	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			mCallbacks.onLeScan(device, rssi, scanRecord);
		}
	};

	@Override
	public void startScan() {
		Log.d(TAG, "startScan() mBtAdapter=" + mBtAdapter);
		// In server mode without an open server, opens it and checks again in 1000 ms instead of
		// scanning; e.g. first call opens the server, scanTimer fires, the server is now set, and
		// scanning starts.
		if (isOpenGattServer && mBluetoothGattServer == null) {
			openGattServer(mContext);
			mHandler.postDelayed(scanTimer, 1000);
		} else {
			mBtAdapter.startLeScan(mLeScanCallback);
		}
	}

	@Override
	public void stopScan() {
		if (mBtAdapter != null) {
			mBtAdapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * The head is the command in flight; used only under this object's lock and emptied by
	 * closeBluetoothGatt.
	 */
	private final Queue<GattCmd> allQueue = new LinkedList<GattCmd>();

	/**
	 * Holds the target UUIDs; each subclass's execute delegates to the matching NoQueue method.
	 */
	private abstract class GattCmd {
		protected UUID serviceUUID;
		protected UUID characUUID;

		public UUID getCharacUUID() {
			return characUUID;
		}

		public GattCmd(UUID serviceUUID, UUID characUUID) {
			super();
			this.serviceUUID = serviceUUID;
			this.characUUID = characUUID;
		}

		/** Starts the GATT call; false when it could not start, so no callback will come. */
		public abstract boolean execute();

	}

	private class GattEnableNotifyCmd extends GattCmd {
		private boolean isEnableNotify;

		public GattEnableNotifyCmd(boolean isEnableNotify,
				UUID serviceUUID, UUID characUUID) {
			super(serviceUUID, characUUID);
			this.isEnableNotify = isEnableNotify;
		}

		@Override
		public boolean execute() {
			return enableNotifyNoQueue(isEnableNotify,
					serviceUUID, characUUID);
		}

	}

	private class GattReadCharacCmd extends GattCmd {
		public GattReadCharacCmd(UUID serviceUUID, UUID characUUID) {
			super(serviceUUID, characUUID);
		}

		@Override
		public boolean execute() {
			return readCharacristicNoQueue(serviceUUID, characUUID);
		}

	}

	private class GattWriteCharacCmd extends GattCmd {
		private int writeType;
		private byte[] data;

		public GattWriteCharacCmd(int writeType, byte[] data,
				UUID serviceUUID, UUID characUUID) {
			super(serviceUUID, characUUID);
			this.writeType = writeType;
			this.data = data;
		}

		@Override
		public boolean execute() {
			return writeCharacristicNoQueue(writeType, data,
					serviceUUID, characUUID);
		}

	}

	/**
	 * Commands are serialized because the GATT client accepts one outstanding operation at a time.
	 * The head of the queue stays in the queue while it is in flight, so a size of 1 right after
	 * adding means nothing else is pending and this command can start now; otherwise it waits for
	 * gattCmdExecuteSucceed. A command that cannot start is finished at once. Callers and GATT
	 * callbacks come on different threads, so the queue is used under this object's lock.
	 */
	private synchronized void addGattCmd2Queue(GattCmd cmd) {
		allQueue.add(cmd);
		Log.d(TAG,
				"add cmd " + cmd.getClass() + ", charac="
						+ cmd.getCharacUUID().toString() + ", queue size="
						+ allQueue.size());
		if (allQueue.size() == 1 && !cmd.execute()) {
			gattCmdExecuteSucceed();
		}
	}

	/**
	 * Advances the queue by dropping the finished head and starting the next one. Only
	 * onCharacteristicRead, onCharacteristicWrite and onDescriptorWrite call this, and they call
	 * it whatever the status, and so does a command that could not start. An empty queue is a
	 * no-op.
	 */
	private synchronized void gattCmdExecuteSucceed() {
		if (allQueue.size() != 0) {
			allQueue.remove();
			Log.d(TAG, "gattCmdSucceed: queue size=" + allQueue.size());
			// The lock is reentrant, so a chain of commands that cannot start unwinds recursively:
			// with [write, read, notify], the write's callback removes it and starts the read; if
			// the read cannot start, it is removed and the notify starts.
			if (allQueue.size() > 0 && !allQueue.element().execute()) {
				gattCmdExecuteSucceed();
			}
		}
	}

	/**
	 * Not queued; the result arrives in onReadRemoteRssi.
	 */
	public void readRssi() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.readRemoteRssi();
		}
	}

	/**
	 * Returns the device last given to connect, even if no connection has completed; null after
	 * closeBluetoothGatt.
	 */
	public BluetoothDevice getConnectedDevice() {
		return mDeviceToConnect;
	}

	/**
	 * Clears the device cache by calling the hidden
	 * {@code BluetoothGatt#refresh()} method through reflection, so that
	 * services are discovered again instead of being taken from the cache.
	 */
	public void refreshDeviceCache() {
		if (mBluetoothGatt != null) {
			try {
				final Method refresh = mBluetoothGatt.getClass().getMethod(
						"refresh");
				if (refresh != null) {
					final boolean success = (Boolean) refresh
							.invoke(mBluetoothGatt);
					Log.i(TAG, "Refreshing result: " + success);
				}
			} catch (Exception e) {
				Log.e(TAG, "An exception occured while refreshing device", e);
			}
		}
	}

	public void restartGatt() {
		// Closing first matters: closeBluetoothGatt removes all pending handler posts, so the
		// reopen is posted only afterwards to survive.
		closeBluetoothGatt();
		reOpenBluetoothGattAndScan();
	}

	private void reOpenBluetoothGattAndScan() {
		Log.e(TAG, "reOpenBluetoothGattAndScan:");
		// After 3000 ms, registers the receiver again, reopens the server if configured, and
		// starts scanning.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				openBluetoothGatt();
				startScan();
			}
		}, 3000);
	}

	/**
	 * 获得本地地址
	 */
	public String getLocalAddress() {
		// Throws instead of returning null when no adapter was obtained.
		if (mBtAdapter == null) {
			throw new RuntimeException("getLocalAddress: mBtAdapter is null !!!!!!!!");
		}
		return mBtAdapter.getAddress();
	}

	private int mProfile;

	/**
	 * Returns nothing; the proxy arrives asynchronously in mProfileListener.onServiceConnected and
	 * is forwarded to the callbacks, from which connected devices can be read.
	 */
	public void getConnectedDeviceList(int profile) {
		L.i(TAG, "getConnectedDeviceList: profile=" + profile);
		mProfile = profile;
		mBtAdapter.getProfileProxy(mContext, mProfileListener, profile);
	}

	private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			// Stored so closeProfileProxy can release it on shutdown.
			mProfileProxy = proxy;
			mCallbacks.onServiceConnected(profile, proxy);
		}

		@Override
		public void onServiceDisconnected(int profile) {
			mCallbacks.onServiceDisconnected(profile);
		}
	};
	
	public Set<BluetoothDevice> getPairedDeviceList(){
		L.i(TAG, "getPairedDeviceList:..............");
		// All devices bonded with the adapter, whether connected or not.
		return mBtAdapter.getBondedDevices();
	}
}
