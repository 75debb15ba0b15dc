/*
 * Shows a modal dialog over a transparent layout, chosen by the integer FLAG extra of the
 * launching intent, and finishes itself once a button is pressed. FLAG_STOP_ALARM offers one
 * button that calls silentPedometer on BleAntiLostOperation. FLAG_PARAMETER_DIFFRENT reads a
 * ParameterVO extra and offers two choices: save it into SettingConfig and broadcast it, or have
 * BlePedoOperation save parameters to the device. Both dialogs are not cancelable and Back is
 * ignored, so only a button press closes the activity.
 */
package com.jaltatec.blesports.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.antilost.BleAntiLostOperation;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.blesports.setting.ParameterVO;
import com.jaltatec.blesports.setting.SettingConfig;

public class TransparentActivity extends Activity {
	public static final String FLAG = "flag";

	public static final int FLAG_STOP_ALARM = 1;
	public static final int FLAG_PARAMETER_DIFFRENT = 2;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transparent);

		// A missing or unknown flag shows no dialog and the activity does not finish.
		int flag = getIntent().getIntExtra(FLAG, 0);
		switch ( flag ) {
		case FLAG_STOP_ALARM:
			showStopAlarmAlert();
			break;
		case FLAG_PARAMETER_DIFFRENT:
			final ParameterVO param = (ParameterVO) getIntent()
				.getSerializableExtra(BlePedoOperation.EXTRA_PARAMETER_VO);
			showParameterAlert(param);
			break;

		default:
			break;
		}

	}

	private void showStopAlarmAlert() {
		new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.popup_title)
			.setMessage(R.string.popup_msg_stop_alarm)
			.setPositiveButton(R.string.popup_ok,
				new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int whichButton )
					{
						BleAntiLostOperation.getInstance().silentPedometer();
						finish();
					}
				}).setCancelable(false).show();
	}

	private void showParameterAlert( final ParameterVO param ) {
		new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.popup_title)
			.setMessage(R.string.popup_msg_parameter)
			.setPositiveButton(R.string.popup_pedometer,
				new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int whichButton )
					{
						saveParameter2Phone(param);
						// Posted 500 ms later on a Handler of the current thread, so the broadcast
						// runs after the settings are saved and after finish() has been called.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								BlePedoOperation.getInstance().sendParameterChangedBroadcast(param);
							}
						}, 500);			
						
						finish();
					}
				})
			.setNegativeButton(R.string.popup_cellphone,
				new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int whichButton )
					{
						BlePedoOperation.getInstance().saveParameter2Device();
						finish();
					}
				}).setCancelable(false).show();
	}

	private void saveParameter2Phone( ParameterVO param ) {
		SettingConfig.savePedometerParamter(param);
	}

	@Override
	public void onBackPressed() {
	}
}
