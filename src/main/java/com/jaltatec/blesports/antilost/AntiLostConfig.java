/*
 * Static access to the application's SharedPreferences for the anti-lost settings and for the last
 * location recorded after a disconnect. Defaults when nothing is stored: alarm off, distance far,
 * coordinates 0, time and address "".
 */
package com.jaltatec.blesports.antilost;

import android.content.SharedPreferences;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.jaltatec.blesports.BleSportsApplication;

public class AntiLostConfig {
	public static final String KEY_ANTILOST_ALARM = "alarmOn";
	public static final String KEY_ALARM_DISTANCE_FAR = "alarmDistance";
	public static final String KEY_LONGTITUDE = "longtitud";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_TIME = "time";
	public static final String KEY_ADDRESS = "address";
	private static final String TAG = "AntiLostConfig";
	private static SharedPreferences config;
	
	/**
	 * The preferences object is fetched once from BleSportsApplication and cached in the static
	 * field for all later calls.
	 */
	private static SharedPreferences getConfig() {
		if(config == null) {			
			config = BleSportsApplication.getConfig();
		}		
		return config;
	}
	
	public static boolean isAntiLostAlarmOn() {
		return getConfig().getBoolean(KEY_ANTILOST_ALARM, false);
	}

	public static void saveAntiLostAlarm(boolean on) {
		getConfig().edit().putBoolean(KEY_ANTILOST_ALARM, on).commit();
	}
	
	public static boolean isAlarmDistanceFar() {
		return getConfig().getBoolean(KEY_ALARM_DISTANCE_FAR, true);
	}
	
	public static void saveAlarmDistance(boolean far) {
		getConfig().edit().putBoolean(KEY_ALARM_DISTANCE_FAR, far).commit();		
	}

	public static double getLongtitude() {
		// Coordinates are stored as float, so a double saved here comes back with float precision
		// of about seven significant digits.
		return getConfig().getFloat(KEY_LONGTITUDE, 0);
	}
	
	public static double getLatitude() {
		return getConfig().getFloat(KEY_LATITUDE, 0);
	}
	
	public static String getTime() {
		return getConfig().getString(KEY_TIME, "");
	}
	
	public static String getAddress() {
		return getConfig().getString(KEY_ADDRESS, "");
	}

	/**
	 * The returned location carries longitude, latitude and time; the stored address is only
	 * logged.
	 */
	public static BDLocation getDisconnectedLocation() {
		Log.i(TAG, "getDisconnectedLocation: addr=" + getAddress());
		BDLocation location = new BDLocation();
		location.setLongitude(getLongtitude());
		location.setLatitude(getLatitude());
		location.setTime(getTime());
		return location;
	}

	public static void saveDisconnectedLocation(BDLocation location) {
		Log.i(TAG, "saveDisconnectedLocation: addr=" + location.getAddrStr());
		
		// commit writes all four keys in one synchronous edit, so readers never see a mix of old
		// and new values from this save.
		getConfig().edit()
		  .putFloat(KEY_LONGTITUDE, (float)location.getLongitude())
		  .putFloat(KEY_LATITUDE, (float)location.getLatitude())
		  .putString(KEY_TIME, location.getTime())
		  .putString(KEY_ADDRESS, location.getAddrStr())
		  .commit();
	}
}
