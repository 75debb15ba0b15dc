/*
 * Screen for a paired pedometer with three toggles: making the device ring ("find me"), the
 * anti-lost alarm, and the alarm distance. It also offers a way to open the last saved disconnect
 * location. Connection and finding-me state come from BleSportsApplication, and the alarm settings
 * come from AntiLostConfig. Each toggle reads the current value, inverts it, redraws its label,
 * persists or stores the new value, and passes it to BleAntiLostOperation. While resumed, a local
 * broadcast receiver redraws the find-me label and the whole screen when the device's finding-me
 * or connection state changes.
 */
package com.jaltatec.blesports.antilost;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.library.utils.CrashHandler;
import com.google.analytics.tracking.android.EasyTracker;

public class AntiLostActivity extends Activity {
	private static final String TAG = "AntiLostActivity ";
	private View findmeBtn;
	private View antilostAlarmBtn;
	private View alarmDistanceBtn;
	private TextView findMeTv;
	private TextView alarmOffTv;
	private TextView alarmOnTv;
	private TextView connectFirstTv;
	private TextView farTv;
	private TextView nearTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anti_lost);
		CrashHandler.getInstance().init(this);
		init();
	}

	private void init() {
		// findView must run first, because every init method below dereferences the view fields it
		// assigns.
		findView();
		initView();
	}

	private void initView() {		
		Log.i(TAG, "initView:");
		initConnectFirstText();
		initFindmeBtn();
		initAntilostAlarmBtn();
		initAlarmDistanceBtn();
	}

	/**
	 * The "connect first" hint is the counterpart of the three buttons: it is visible exactly when
	 * they are hidden because there is no BLE connection.
	 */
	private void initConnectFirstText() {		
		boolean isConnected = BleSportsApplication.getInstance().isBleConnected();
		if (!isConnected) {
			connectFirstTv.setVisibility(View.VISIBLE);
		} else {
			connectFirstTv.setVisibility(View.INVISIBLE);
		}
	}

	private void initFindmeBtn() {
		boolean isConnected = BleSportsApplication.getInstance().isBleConnected();
		if (!isConnected) {
			// INVISIBLE rather than GONE, so the button keeps its place in the layout while
			// disconnected.
			findmeBtn.setVisibility(View.INVISIBLE);
		} else {	    	
			findmeBtn.setVisibility(View.VISIBLE);
			setFindMeTv(BleSportsApplication.getInstance().isFindingMe());	
		}
	}

	private void initAntilostAlarmBtn() {
		boolean isConnected = BleSportsApplication.getInstance().isBleConnected();
		if (!isConnected) {
			antilostAlarmBtn.setVisibility(View.INVISIBLE);
		} else {
			antilostAlarmBtn.setVisibility(View.VISIBLE);
			setAntiLostAlarm(AntiLostConfig.isAntiLostAlarmOn());
		}
	}

	private void initAlarmDistanceBtn() {
		boolean isConnected = BleSportsApplication.getInstance().isBleConnected();
		// The distance choice only matters while the anti-lost alarm is on, so it is hidden when
		// disconnected or when the alarm is off.
		if (!isConnected || !AntiLostConfig.isAntiLostAlarmOn()) {
			alarmDistanceBtn.setVisibility(View.INVISIBLE);
		} else {
			alarmDistanceBtn.setVisibility(View.VISIBLE);
			setAlarmDistance(AntiLostConfig.isAlarmDistanceFar());
		}
	}
	
	private void findView() {
		findMeTv = (TextView)findViewById(R.id.findme);
		alarmOffTv = (TextView)findViewById(R.id.alert_off);
		alarmOnTv = (TextView)findViewById(R.id.alert_on);
		connectFirstTv = (TextView) findViewById(R.id.tv_connect_first);
		findmeBtn = findViewById(R.id.btn_findme);
		antilostAlarmBtn = findViewById(R.id.btn_antilost_alarm);
		farTv = (TextView)findViewById(R.id.switch_far);
		nearTv = (TextView)findViewById(R.id.switch_near);
		alarmDistanceBtn = findViewById(R.id.btn_antilost_distance);
	}

	/**
	 * Dispatches by view id; ids not matched here are ignored.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.setting_bar_menu_btn:
			finish();
			break;
		case R.id.btn_findme:
			doFindMe();
			break;
		case R.id.btn_antilost_alarm:
			doAntiLostAlarm();
			break;
		case R.id.btn_antilost_distance:
			doAlarmDistance();
			break;
		case R.id.btn_disconnected_location:
			doDisconnectedLocation();
			break;
		default:
			break;
		}

	}

	private void doDisconnectedLocation() {
		// AntiLostConfig.getTime returns "" when nothing was saved, and LocationProvider only
		// saves fixes that carry a time, so an empty time means there is no location to show.
		if (AntiLostConfig.getTime().equals("")) {
			Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();			
		} else {
			Intent intent = new Intent(this, DisconnectedLocationActivity.class);
			startActivity(intent);
		}
		
	}

	private void doFindMe() {		
		// The new state is the inverse of the application's flag, so two taps return the device to
		// its previous state.
		boolean isFind = !BleSportsApplication.getInstance().isFindingMe();
		BleAntiLostOperation.getInstance().findOrSilentPedometer(isFind);
		setFindMeTv(isFind);
		BleSportsApplication.getInstance().setFindingMe(isFind);
	}

	private void setFindMeTv(boolean isFind) {
		if (isFind) {
			findMeTv.setText(getString(R.string.findme_silent));
		} else {
			findMeTv.setText(getString(R.string.findme_find));			
		}
		
	}

	private void doAntiLostAlarm() {
		
		boolean isAntiLost = !AntiLostConfig.isAntiLostAlarmOn();
		setAntiLostAlarm(isAntiLost);
		
		// Must be saved before initAlarmDistanceBtn below, which reads the saved value to decide
		// whether the distance button is visible; otherwise it would follow the old setting.
		AntiLostConfig.saveAntiLostAlarm(isAntiLost);
		
		// Starts or stops the periodic RSSI polling that drives the distance alarm.
		BleAntiLostOperation.getInstance().startOrStopReadRssi(isAntiLost);		
		initAlarmDistanceBtn();
	}

	private void doAlarmDistance() {
		// The stored default is far (true), so the first tap on a fresh install switches to near.
		boolean far = !AntiLostConfig.isAlarmDistanceFar();
		setAlarmDistance(far);
		AntiLostConfig.saveAlarmDistance(far);		
	}
	
	private void setAntiLostAlarm(boolean on) {
		// The on and off labels are separate views, and GONE keeps the hidden one from taking
		// space, so only one shows at a time.
		if (on) {
			alarmOffTv.setVisibility(View.GONE);
			alarmOnTv.setVisibility(View.VISIBLE);
		} else {
			alarmOffTv.setVisibility(View.VISIBLE);
			alarmOnTv.setVisibility(View.GONE);
		}
	}

	private void setAlarmDistance(boolean far) {
		if (far) {
			nearTv.setVisibility(View.GONE);
			farTv.setVisibility(View.VISIBLE);
		} else {
			nearTv.setVisibility(View.VISIBLE);
			farTv.setVisibility(View.GONE);
		}
	}

	@Override
    public void onStart() {
        super.onStart();
        
	    EasyTracker.getInstance(this).activityStart(this);  // Google Analytics（分析）        
    }

    @Override
    protected void onStop() {
        super.onStop();
        
	    EasyTracker.getInstance(this).activityStop(this);  // Google Analytics（分析）
    }

	@Override
	protected void onResume() {
		// The receiver lives only between onResume and onPause, so broadcasts sent while paused
		// are not delivered here; the screen is refreshed from the current state instead.
		registerFindmeReceiver();		
		initView();
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterFindmeReceiver();		
		super.onPause();
	}
	
	private void registerFindmeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BleAntiLostOperation.BROADCAST_FINDME_STATE);
		filter.addAction(BlePedoOperation.BROADCAST_CONNECT_STATE);
		LocalBroadcastManager.getInstance(this).registerReceiver(findmeReceiver, filter);
	}
	
	private void unregisterFindmeReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(findmeReceiver);
	}

	/**
	 * Handles only the two actions added in registerFindmeReceiver; an intent without the boolean
	 * extra is treated as false.
	 */
	private final BroadcastReceiver findmeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.d(TAG, "onReceive,action=" + action);
			if(BleAntiLostOperation.BROADCAST_FINDME_STATE.equals(action)) {
				boolean isFinding = intent.getBooleanExtra(BleAntiLostOperation.EXTRA_IS_FINDING_ME, false);
				onFindMeStateChanged(isFinding);
			}
			
			else if(BlePedoOperation.BROADCAST_CONNECT_STATE.equals(action)) {
				boolean isConnected = intent.getBooleanExtra(BlePedoOperation.EXTRA_IS_CONNECTED, false);
				onConnectStateChanged(isConnected);
				
			}
			
		}
	};

	private void onFindMeStateChanged(boolean isFinding) {
		setFindMeTv(isFinding);
		
	}
	
	private void onConnectStateChanged(boolean isConnected) {
		// Stored before initView because every init method reads the connection state back from
		// the application rather than from this argument.
		BleSportsApplication.getInstance().setBleConnected(isConnected);
		initView();
	}

}
