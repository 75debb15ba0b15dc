/*
 * Bound service that owns the BLE manager. onCreate builds the manager through initializeManager
 * and registers the service itself as its callbacks. Clients obtain the instance through
 * LocalBinder, and onDestroy closes the GATT connection.
 */
package com.jaltatec.library.ble;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public abstract class BleService extends Service  implements
		BleManagerCallbacks {
	private static final String TAG ="BleService";
	
	protected BleGoogleManager bleManager;


	public class LocalBinder extends Binder {
		public BleService getService() {
			// Delegates to the subclass, so the activity's cast receives the concrete service
			// instance.
			return getServiceInstance();
		}

	}
	
	protected IBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		Log.e(TAG, "onCreate");
		super.onCreate();
		bleManager = initializeManager();
		bleManager.setGattCallbacks(this);

	}

	abstract protected BleGoogleManager initializeManager() ;

	abstract protected BleService getServiceInstance();

	public BleGoogleManager getBleManager() {
		return bleManager;
	}

	public void onDestroy() {
		Log.e(TAG, "onDestroy");
		bleManager.closeBluetoothGatt();
		super.onDestroy();

	}


}
