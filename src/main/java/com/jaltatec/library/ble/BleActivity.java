/*
 * Base activity for BLE screens. On creation it checks for Bluetooth and BLE support, binds the
 * subclass's BleService and registers a receiver for adapter-state and close-system-dialogs
 * broadcasts. Each resume asks the user to enable Bluetooth and rebinds if the service is gone,
 * and onDestroy unbinds and unregisters. Subclasses react through the empty hook methods and reach
 * the service through mService. On the emulator that isRunOnPhone rejects, all Bluetooth work is
 * skipped.
 */
package com.jaltatec.library.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.jaltatec.library.utils.BaseActivity;

public abstract class BleActivity<E extends BleService> extends BaseActivity {

	private static final int PROFILE_CONNECTED = 20;
	private static final int PROFILE_DISCONNECTED = 21;
	private static final int STATE_OFF = 10;

	/**
	 * Same value as BluetoothAdapter.STATE_ON (12), so the receiver treats it as Bluetooth having
	 * turned on.
	 */
	public static final int STATE_READY = 12;

	public static final String TAG = "BleActivity";
	static final String SYSTEM_REASON = "reason";
	static final String SYSTEM_HOME_KEY = "homekey";
	static final String SYSTEM_RECENT_APPS = "recentapps";

	/**
	 * Set asynchronously by mServiceConnection and cleared on disconnect, so it is null until
	 * binding completes and subclasses must check it before use.
	 */
	protected BleService mService = null;
	private BluetoothAdapter mBtAdapter = null;

	private final static int REQ_ENABLE_BT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate called");
		super.onCreate(savedInstanceState);
		init();
	}


	private void checkBtSupport() {
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// Check for Bluetooth availability on the Android platform
		if (mBtAdapter == null) {
			Toast.makeText(this, R.string.libble_bt_not_available,
					Toast.LENGTH_LONG).show();
			// finish() does not stop init(), so bindService and initReceiver still run after it
			// and onDestroy releases both.
			finish();

		} else if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.libble_bluetooth4_need,
					Toast.LENGTH_LONG).show();
			finish();
		}

	}


	protected void doBluetoothStateOff(){

	}

	protected void doBluetoothStateOn(){

	}

	protected void doBluetoothTurningOff(){

	}


	private void init() {
		if (isRunOnPhone()) {
			checkBtSupport();
			bindService();
			initReceiver();
			Log.d(TAG,"init() mService= "+mService);
		}
		
	}

	protected void doHomeKeyPressed(){

	}

	protected void doHomeKeyLongPressed(){

	}

	/**
	 * Overrides must still register deviceStateListener, because onDestroy unregisters it on every
	 * phone and unregistering a receiver that was never registered throws
	 * IllegalArgumentException.
	 */
	protected void initReceiver(){
		final IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(deviceStateListener, filter);
	}


	private final BroadcastReceiver deviceStateListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent mIntent) {
			Log.e(TAG,
					"inside deviceStateListener ......................................................");
			String action = mIntent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = mIntent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					if (reason.equals(SYSTEM_HOME_KEY)) {
						Log.e(TAG, "SYSTEM_HOME_KEY");

						doHomeKeyPressed();
					} else if (reason.equals(SYSTEM_RECENT_APPS)) {
						doHomeKeyLongPressed();
					}
				}
			}

			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// The Integer.MIN_VALUE default matches no branch below, so a missing extra
				// triggers no hook, and neither does STATE_TURNING_ON (11).
				final int state = mIntent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);

				Log.e(TAG, "BluetoothAdapter.ACTION_STATE_CHANGED"
						+ "state is" + state);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (state == BluetoothAdapter.STATE_OFF) {
							doBluetoothStateOff();

						} else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
							doBluetoothTurningOff();
						} else if (state == STATE_READY) {
							doBluetoothStateOn();
						}
					}
				});
			}
		}
	};

	/**
	 * Connections with the Ble service
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder rawBinder) {
			// The cast holds only for the LocalBinder that BleService.onBind returns to a client
			// in the same process.
			mService = ((BleService.LocalBinder) rawBinder).getService();
			Log.d(TAG, "onServiceConnected mService= " + mService);
		}

		public void onServiceDisconnected(ComponentName classname) {
			Log.e(TAG, "onServiceDisconnected");
			// Null here lets bindServiceWhenNeeded rebind on the next resume.
			mService = null;
		}
	};


	@Override
	public void onStart() {
		super.onStart();

		Log.d(TAG, "onStart() mService= " + mService);

	}

	@Override
	protected void onDestroy() {
		Log.e(TAG, "onDestroy");

		// Nothing was bound or registered on the emulator, and unbindService or unregisterReceiver
		// would throw for a connection or receiver they do not know.
		if (!isRunOnPhone()) {
			super.onDestroy();
			return;
		}
		unbindService(mServiceConnection);
		unregisterReceiver(deviceStateListener);

		super.onDestroy();
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQ_ENABLE_BT:
				// The user declined the enable prompt, so the activity closes instead of running
				// without Bluetooth.
				if (resultCode != Activity.RESULT_OK) {
					Log.d(TAG, "BT not enabled");
					finish();
				}
				break;
			default:
				Log.e(TAG, "wrong requst Code");
				break;
		}
	}

	@Override
	protected void onPause() {
		Log.e(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.e(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume : mService=" + mService);

		if (!isRunOnPhone())return;
		enableBTWhenNeeded();
		bindServiceWhenNeeded();


	}

	private void enableBTWhenNeeded()
	{
		// BT请求打开
		if (!mBtAdapter.isEnabled()) {
			Log.i(TAG, "onResume - BT not enabled yet");
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The prompt's answer arrives in onActivityResult under REQ_ENABLE_BT.
			startActivityForResult(enableIntent, REQ_ENABLE_BT);
		}
	}

	private void bindServiceWhenNeeded() {

		if (mService == null) {
			bindService();
		}

	}

	protected void bindService() {
		// BIND_AUTO_CREATE starts the service if it is not already running, using the class from
		// getBleServiceClass.
		Intent bindIntent = new Intent(this,getBleServiceClass());
		bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	protected boolean isRunOnPhone() {
		// Only this exact emulator model string returns false; every other device counts as a
		// phone.
		if ("Android SDK built for x86".equals(Build.MODEL)) {
			return false;
		}
		return true;

	}



	protected abstract Class<E> getBleServiceClass();

}
