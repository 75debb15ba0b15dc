/*
 * Base Activity that tracks whether the whole app is in the foreground or background and announces
 * each switch as a local broadcast on BROADCAST_APP_RUNNING_STATE, carrying APP_ENTER_BACKGROUND
 * or APP_ENTER_FORGROUND in EXTRA_APP_RUNNING_STATE. The static state is shared by every subclass.
 * onResume moves it to foreground only when it was background. onStop moves it back when
 * isAppOnForeground finds no foreground process for this package.
 */
package com.jaltatec.library.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.List;

public class BaseActivity extends Activity {
	public static final String BROADCAST_APP_RUNNING_STATE="com.jaltatec.blesports.BROADCAST_APP_RUNNING_STATE";
	public static final String EXTRA_APP_RUNNING_STATE="com.jaltatec.blesports.EXTRA_APP_RUNNING_STATE";
	
	public static final int APP_ENTER_BACKGROUND=0;
	public static final int APP_ENTER_FORGROUND=1;

	private static final String TAG = "BaseActivity";

	/**
	 * Starts as background, so the first onResume in the process always sends a foreground
	 * broadcast.
	 */
	private static int state=APP_ENTER_BACKGROUND;
	@Override
	protected void onStop() {
		super.onStop();
		// When one screen of the app opens another, the new screen resumes before the old one
		// stops, so the process still reads foreground and no background broadcast is sent.
		if(!isAppOnForeground()){
			Log.e(TAG, "onStop: app enter background");
			state=APP_ENTER_BACKGROUND;
			sendAppRunningStateBroadcast(state);
		}
	}
	public void sendAppRunningStateBroadcast(int appRunningState){
		Intent intent=new Intent(BROADCAST_APP_RUNNING_STATE);
		intent.putExtra(EXTRA_APP_RUNNING_STATE, appRunningState);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(state==APP_ENTER_BACKGROUND){
			Log.e(TAG, "onResume: app enter foreground");
			state=APP_ENTER_FORGROUND;
			sendAppRunningStateBroadcast(state);
		}
	}
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list is treated as not being in the foreground.
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

				return true;
			}
		}

		return false;
	}
}
