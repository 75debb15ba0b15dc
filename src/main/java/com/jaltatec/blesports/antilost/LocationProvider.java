/*
 * One-shot location capture on top of the Baidu LocationClient. initLocation must run first to
 * create the client; until then, start, stop and update do nothing. After startListener, the first
 * fix stops the client and, if it carries a time, is stored through AntiLostConfig as the
 * disconnect location.
 */
package com.jaltatec.blesports.antilost;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationProvider {
	private static final String TAG = "LocationProvider";
	private static LocationClient mLocationClient = null;	
	Context context;
	private static LocationProvider locationProvider = null;
	private final MyBDListener listener = new MyBDListener();			

	public LocationProvider(Context context) {	    
		this.context = context;  
		locationProvider = this;
	}
	
	/**
	 * The constructor stores itself in the static field, so the context from the first call is
	 * kept for all later calls.
	 */
	public static LocationProvider getInstance(Context context) {
		if(locationProvider == null) {
			new LocationProvider(context);
		}
		
		return locationProvider;
	}


	public void initLocation() {
		Log.d(TAG, "initLocation:");
		mLocationClient = new LocationClient(context);

		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll"); // Baidu lat/long coordinates
		option.setLocationMode(com.baidu.location.LocationClientOption.LocationMode.Hight_Accuracy);
		option.setIsNeedAddress(true); // need address
		// A 1000 ms scan span would repeat fixes, but the listener stops the client on the first
		// one.
		option.setScanSpan(1000); // get per 1000 ms	
		
		mLocationClient.setLocOption(option);		
		mLocationClient.registerLocationListener(listener);
		
	}


	public void stopListener() {
		if (mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.stop();
	}
	
	public void startListener() {
		Log.d(TAG, "startListener:");
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}

	public void updateListener() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		}
	}


	private class MyBDListener implements BDLocationListener {		

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopping first makes each startListener call yield at most one stored fix.
			stopListener();			
			Log.i(TAG, "onReceiveLocation: addr=" + location.getAddrStr()
					   + ", long=" + location.getLongitude()
					   + ", latitude=" + location.getLatitude()
					   + ", time=" + location.getTime());
					
			// A fix without a time is not saved; the activity treats an empty stored time as "no
			// data".
			if (location.getTime() != null) {   
				AntiLostConfig.saveDisconnectedLocation(location);
			}
		}


	}

}
