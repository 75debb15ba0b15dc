/*
 * Shows the settings screen for unit, gender, birthday, heart-rate minute and the connected band's
 * name, and lets the user change them. The views are filled from SettingConfig when the screen is
 * built. Each change is written back there right away. onClick dispatches by view id: unit and
 * gender toggle in place, birthday and minute open WheelActivity for a result, and physical data
 * and target open their own screens. Picker results come back through onActivityResult, keyed by
 * request code. Between onResume and onPause a local broadcast receiver refreshes the unit when
 * parameters change and the device name when the connect state changes.
 */
package com.jaltatec.blesports.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.blesports.util.DateUtil;
import com.jaltatec.library.utils.CrashHandler;
import com.google.analytics.tracking.android.EasyTracker;

public class SettingActivity extends Activity {
	private TextView metricTV;
	private TextView imperalTV;
	/**
	 * Unit currently shown; loaded from SettingConfig in initUnit and flipped by setSelectedUnit
	 * before it is saved.
	 */
	private int selectedUnit;

	private TextView birthdayTv;
	private TextView maleTv;
	private TextView femaleTv;
	private TextView minuteTv;
	private TextView deviceNameTv;

	private final static String TAG = "SettingActivity ";
	/**
	 * Receives only while registered, from onResume to onPause. A parameter broadcast's
	 * ParameterVO is handed on, but onParamterChanged only rereads the unit from SettingConfig. A
	 * connect-state broadcast without the extra counts as disconnected.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.d(TAG, "onReceive,action=" + action);
			if (BlePedoOperation.BROADCAST_PARAMETER_CHANGED
					.equals(action)) {
				ParameterVO param = (ParameterVO) intent
						.getSerializableExtra(BlePedoOperation.EXTRA_PARAMETER_VO);
				onParamterChanged(param);
			} else if (BlePedoOperation.BROADCAST_CONNECT_STATE
					.equals(action)) {
				boolean isConnected = intent.getBooleanExtra(
						BlePedoOperation.EXTRA_IS_CONNECTED, false);
				onConnectStateChanged(isConnected);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		CrashHandler.getInstance().init(this);
		init();
	}

	/**
	 * findView has to run first, because every later step writes into the views it looks up.
	 */
	private void init() {
		findView();
		initUnit();
		initGender();
		initBirthday();
		initHrmMinute();
		initDeviceName();
	}

	/**
	 * With no connected device the label keeps its current text; onConnectStateChanged is what
	 * sets it to the n/a string.
	 */
	private void initDeviceName() {
		final BluetoothDevice device = BlePedoOperation.getInstance()
				.getBleManager().getConnectedDevice();
		if (device != null) {
			deviceNameTv.setText(device.getName());
		}
	}

	private void initHrmMinute() {
		minuteTv.setText("" + SettingConfig.getHrmMinute());
	}

	private void initBirthday() {
		birthdayTv.setText(DateUtil.toDateString(SettingConfig.getBirthday()));
	}

	private void initGender() {
		setGenderView(SettingConfig.getGender());
	}

	/**
	 * Exactly one of the two labels is visible, and any value other than GENDER_MALE shows the
	 * female one.
	 */
	private void setGenderView(int gender) {
		if (gender == SettingConfig.GENDER_MALE) {
			maleTv.setVisibility(View.VISIBLE);
			femaleTv.setVisibility(View.GONE);
		} else {
			maleTv.setVisibility(View.GONE);
			femaleTv.setVisibility(View.VISIBLE);
		}
	}

	private void initUnit() {
		selectedUnit = SettingConfig.getUnit();
		Log.d(TAG, "initUnit(): selectedUnit=" + selectedUnit);
		setUnitView(selectedUnit);
	}

	private void findView() {
		metricTV = (TextView) findViewById(R.id.tv_metric);
		imperalTV = (TextView) findViewById(R.id.tv_imperal);
		birthdayTv = (TextView) findViewById(R.id.tv_birthday);
		maleTv = (TextView) findViewById(R.id.tv_male);
		femaleTv = (TextView) findViewById(R.id.tv_female);
		minuteTv = (TextView) findViewById(R.id.tv_minute_value);
		deviceNameTv = (TextView) findViewById(R.id.tv_device_name);

		// The bar button only closes the screen; each setting was already saved when it was
		// changed.
		final ImageView aboutImg = (ImageView) findViewById(R.id.setting_bar_menu_btn);
		aboutImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * An unknown unit value leaves both labels as they were.
	 */
	private void setUnitView(int unit) {
		switch (unit) {
		case SettingConfig.UNIT_METRIC:
			metricTV.setVisibility(View.VISIBLE);
			imperalTV.setVisibility(View.GONE);
			break;
		case SettingConfig.UNIT_IMPERAL:
			metricTV.setVisibility(View.GONE);
			imperalTV.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Maps each settings row's view id to its handler; any other id is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setting_device_name:
			doDeviceName();
			break;
		case R.id.btn_setting_phisical:
			doPhisicalSetting();
			break;
		case R.id.btn_setting_taget:
			doTagetSetting();
			break;
		case R.id.btn_setting_birthday:
			doBirthday();
			break;
		case R.id.btn_setting_gender:
			doGender();
			break;
		case R.id.btn_setting_system:
			doSystemSetting();
			break;
		case R.id.btn_setting_minute:
			doHrmMinute();
			break;
		default:
			break;
		}
	}

	/**
	 * Renaming needs a live connection, and without one only a toast is shown. The field's hint is
	 * the current label. On OK the typed text goes to writeCmdOfChangeName, and the label shows
	 * the name that call returns rather than the typed text. Cancel changes nothing.
	 */
	private void doDeviceName() {
		final BleSportsApplication app = BleSportsApplication.getInstance();
		if (!app.isBleConnected()) {
			Toast.makeText(this, R.string.connect_pedometer_first, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		final EditText deviceNameEt = new EditText(this);
		deviceNameEt.setHint(deviceNameTv.getText());
		new AlertDialog.Builder(this)
				.setTitle(R.string.device_name)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(deviceNameEt)
				.setPositiveButton(R.string.popup_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								final String name = deviceNameEt.getEditableText().toString();
								final String retName = BlePedoOperation.getInstance().writeCmdOfChangeName(name);
								deviceNameTv.setText(retName);
							}
						}).setNegativeButton(R.string.popup_cancel, null)
				.show();
	}

	/**
	 * The minute picker uses WHEEL_HRM_MINUTE as both wheel type and request code. onActivityResult
	 * parses that branch as the minute, so the two must stay paired.
	 */
	private void doHrmMinute() {
		Intent intent = new Intent(this, WheelActivity.class);
		intent.putExtra(SettingConfig.EXTRA_SETTING_TYPE,
				SettingConfig.WHEEL_HRM_MINUTE);
		intent.putExtra(SettingConfig.EXTRA_SETTING_VALUE, minuteTv.getText());
		this.startActivityForResult(intent, SettingConfig.WHEEL_HRM_MINUTE);
	}

	/**
	 * Toggles from the stored gender, not from the labels. A stored GENDER_MALE (0) saves
	 * GENDER_FEMALE (1), and any other stored value saves GENDER_MALE.
	 */
	private void doGender() {
		int gender = SettingConfig.GENDER_MALE;
		if (SettingConfig.getGender() == SettingConfig.GENDER_MALE) {
			gender = SettingConfig.GENDER_FEMALE;
		}
		setGenderView(gender);
		SettingConfig.saveGender(gender);
	}

	/**
	 * The birthday label's text is sent as the picker's starting value; the result returns under
	 * request code WHEEL_BIRTHDAY.
	 */
	private void doBirthday() {
		Intent intent = new Intent(this, WheelActivity.class);
		intent.putExtra(SettingConfig.EXTRA_SETTING_TYPE,
				SettingConfig.WHEEL_BIRTHDAY);
		intent.putExtra(SettingConfig.EXTRA_SETTING_VALUE, birthdayTv.getText());
		this.startActivityForResult(intent, SettingConfig.WHEEL_BIRTHDAY);
	}

	private void doTagetSetting() {
		Intent intent = new Intent(this, SetTargetActivity.class);
		startActivity(intent);
	}

	/**
	 * Flips the unit, updates the labels and saves it; saveUnit raises the sync flags only when
	 * the unit really changes. The new parameters are pushed to the band only while it is
	 * connected.
	 */
	private void doSystemSetting() {
		setSelectedUnit();
		setUnitView(selectedUnit);
		SettingConfig.saveUnit(selectedUnit);
		final BleSportsApplication app = BleSportsApplication.getInstance();
		if (app.isBleConnected()) {
			final BlePedoOperation pedoOptr = BlePedoOperation.getInstance();
			pedoOptr.saveParameter2Device();
		}
	}

	/**
	 * Any value other than UNIT_METRIC becomes metric.
	 */
	private void setSelectedUnit() {
		if (selectedUnit == SettingConfig.UNIT_METRIC) {
			selectedUnit = SettingConfig.UNIT_IMPERAL;
		} else {
			selectedUnit = SettingConfig.UNIT_METRIC;
		}
	}

	private void doPhisicalSetting() {
		Intent intent = new Intent(this, SetPhisicalActivity.class);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The unit is reread on every return, since other screens and the parameter broadcast can
		// change it in SettingConfig. So is the band's name, whose broadcast a paused screen misses.
		initUnit();
		onConnectStateChanged(BleSportsApplication.getInstance().isBleConnected());
		// Registering after the refresh means broadcasts from here on keep the values current.
		registerReceiver();
	}

	@Override
	protected void onPause() {
		unregisterReceiver();
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy");
		super.onDestroy();
	}

	private void registerReceiver() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(BlePedoOperation.BROADCAST_PARAMETER_CHANGED);
		filter.addAction(BlePedoOperation.BROADCAST_CONNECT_STATE);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				filter);
	}

	private void unregisterReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	/**
	 * Connected shows the connected device's name through initDeviceName, and disconnected shows
	 * the n/a string.
	 */
	private void onConnectStateChanged(boolean isConnected) {
		if (isConnected) {
			initDeviceName();
		} else {
			deviceNameTv.setText(getString(R.string.na));
		}
	}

	private void onParamterChanged(ParameterVO param) {
		initUnit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the label and the stored value untouched.
		if (resultCode != RESULT_OK) {
			return;
		}
		String value = null;
		int intValue;
		switch (requestCode) {
		case SettingConfig.WHEEL_BIRTHDAY:
			value = data.getStringExtra(SettingConfig.EXTRA_SETTING_VALUE);
			birthdayTv.setText(value);
			// The label keeps the picker's string as is, while the stored copy is first converted
			// by DateUtil.toCompatDateString.
			SettingConfig.saveBirthday(DateUtil.toCompatDateString(value));
			break;
		case SettingConfig.WHEEL_HRM_MINUTE:
			value = data.getStringExtra(SettingConfig.EXTRA_SETTING_VALUE);
			minuteTv.setText(value);
			// The label shows the returned text, and SettingConfig stores its integer form.
			intValue = Integer.parseInt(value);
			SettingConfig.saveHrmMinute(intValue);
			break;
		}
	}
}
