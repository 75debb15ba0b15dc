/*
 * Upgrade screen offering two routes to new pedometer firmware. Manual update copies a firmware
 * file bundled in the assets into internal storage the first time, then passes its file URI to
 * DfuActivity. Check update runs GetVersionTask, whose GetDfuVersion sync sends the server's
 * version and path as a local broadcast. The receiver here, registered only between onResume and
 * onPause, hands that result to onGotDfuVersion, which compares it with the device version and may
 * offer a download dialog. The same receiver switches between the "connect first" text and the
 * update controls when the connection state changes.
 */
package com.jaltatec.blesports.dfu.auto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltatec.blesports.BackTitleBarActivity;
import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.dfu.DfuActivity;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.blesports.util.Constants;
import com.jaltatec.library.utils.CrashHandler;
import com.jaltatec.library.utils.Network;
import com.jaltatec.library.utils.zhy.L;
import com.jaltatec.library.utils.zhy.T;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DfuAutoActivity extends BackTitleBarActivity {
	private static final String TAG = "DfuAutoActivity";

	private TextView connectFirstView;
	private View updateLayout;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate called");
		super.onCreate(savedInstanceState);

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);

		setContentView(R.layout.dfu_auto);
		findView();
	}

	private void findView() {
		setTitleString(R.string.upgrade);

		connectFirstView = (TextView) findViewById(R.id.tv_connect_first);
		updateLayout = findViewById(R.id.layout_update);
		progressBar = (ProgressBar) findViewById(R.id.pb_wait);
	}

	/**
	 * Only the two update buttons are handled; clicks on any other view id do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_manual_update:
			doManualUpdate();
			break;
		case R.id.btn_check_update:
			doCheckUpdate();
			break;
		}
	}

	private void doManualUpdate() {
		String filename = Constants.DEF_FIRMWARE;
		File firmwareFile = getFirmwareFile(filename);
		// The copy runs only when no firmware is stored yet, so a file left by an earlier run is
		// reused as it is.
		if (!firmwareFile.exists()) {
			copyDefaultFirmware(filename);
		}
		// Checked again because a failed copy deletes the file; without it DfuActivity would be
		// started with a file that does not exist.
		if (!firmwareFile.exists()) {
			return;
		}

		Intent intent = new Intent(this, DfuActivity.class);
		intent.setData(Uri.fromFile(firmwareFile));
		startActivity(intent);
		// Finishing removes this screen from the back stack, so leaving DfuActivity does not
		// return here.
		finish();
	}

	/** get firmware file by filename */
	private File getFirmwareFile(String filename) {
		// The file is stored in the app's private files directory, under the same name it has in
		// the assets.
		return new File(getFilesDir() + File.separator + filename);
	}

	/** deploy default firmware from assets to internal storage */
	private void copyDefaultFirmware(String filename) {
		try {
			InputStream is = getAssets().open(filename);
			int size = is.available();
			L.i(TAG, "copyDefaultFirmware: filename=" + filename + ", size="
					+ size);

			byte[] buffer = new byte[size];
			// readFully either fills the whole buffer or throws, and the exception is handled by
			// the catch below.
			new DataInputStream(is).readFully(buffer);
			is.close();

			// FileOutputStream replaces any existing file of that name rather than appending to
			// it.
			OutputStream os = new FileOutputStream(getFirmwareFile(filename));
			os.write(buffer);
			os.flush();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
			// no partial firmware is left to upload
			getFirmwareFile(filename).delete();
		}
	}

	private void doCheckUpdate() {
		// Network is checked before Bluetooth, so with both missing only the network message is
		// shown.
		if (!Network.isConnected(this)) {
			T.showShort(this, R.string.network_abnormal);
		} else if (!BleSportsApplication.getInstance().isBleConnected()) {
			T.showShort(this, R.string.connect_pedometer_first);
		} else {
			// The progress dialog is shown, but the version itself arrives later through the
			// dfuReceiver broadcast, not as the task's result.
			new GetVersionTask(this, true).execute();
		}
	}

	private void showGetVersionFailedToast() {
		T.showShort(this, R.string.t_get_version_failed);
	}

	private static void showDownloadAlert(final String version,
			final String path, final Activity context,
			boolean showIgnoreBtn) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.popup_title)
				.setMessage(
						context.getString(R.string.popup_download_now,
								version, BleSportsApplication.getInstance()
										.getDeviceSoftwareVersion()))
				.setPositiveButton(R.string.popup_yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// download
								int pos = path.lastIndexOf("/");
								String file = path.substring(pos + 1);
								// The download URL is the configured server base, or the built-in
								// default when none is saved, followed by the full path.
								String url = BleSportsApplication.getConfig().getString(
										Constants.KEY_SERVER_BASE, "https://www.vendor.example/web")
										+ path;
								new DownloadFile(context, url, file)
										.execute();

							}

						})
				.setNegativeButton(R.string.popup_no, null).setCancelable(true);
		// The ignore button appears only for automatic checks; it saves this version so later
		// automatic checks stay silent for it and any older version.
		if (showIgnoreBtn) {
			builder.setNeutralButton(R.string.popup_ignore_version,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							DfuConfig.saveIgnoreVersion(version);
							dialog.dismiss();
						}
					});
		}
		builder.show();
	}

	private static void showNoUpdateAlert(Activity context) {
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.popup_title)
				.setMessage(R.string.popup_no_update)
				.setNegativeButton(R.string.popup_ok, null).setCancelable(true)
				.show();
	}

	/** check if firmware need update; offer download if true. */
	public static void onGotDfuVersion(String version, String path,
			Activity context, boolean isManualCheckUpgrade) {
		// A manual check always offers a newer version and has no ignore button, while an
		// automatic one skips versions the user ignored; "no update" is reported only for manual
		// checks.
		if (isNewVersion(version)) {
			boolean showIgnoreBtn = !isManualCheckUpgrade;
			if (isManualCheckUpgrade || !DfuConfig.isIgnoreVersion(version)) {
				showDownloadAlert(version, path, context, showIgnoreBtn);
			}
		} else {
			if (isManualCheckUpgrade) {
				showNoUpdateAlert(context);
			}
		}
	}

	private static boolean isNewVersion(final String version) {
		// compare with device current software version
		int compared = DfuConfig.compareVersion(BleSportsApplication.getInstance()
				.getDeviceSoftwareVersion(), version);
		// compareVersion(device, server) is negative when the device is older; e.g. device "1.9"
		// against server "1.10" gives -1, so the update is offered.
		return compared < 0; // device version is less than the parameter version?
	}

	private void onConnectStateChanged(boolean bleConnected) {
		initView(bleConnected);
	}

	private void initView(boolean bleConnected) {
		if (bleConnected) {
			connectFirstView.setVisibility(View.INVISIBLE);
			updateLayout.setVisibility(View.VISIBLE);
		} else {
			connectFirstView.setVisibility(View.VISIBLE);
			updateLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 广播接收器
	 */
	private final BroadcastReceiver dfuReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			// getDfuVersion broadcast
			if (GetDfuVersion.BROADCAST_DFU_VERSION.equals(action)) {
				final String version = intent
						.getStringExtra(GetDfuVersion.VERSION);
				final String path = intent.getStringExtra(GetDfuVersion.PATH);
				// Every version broadcast received here is handled as a manual check, so the
				// no-update dialog can appear and the ignore button never does.
				onGotDfuVersion(version, path, DfuAutoActivity.this, true);
			} else if (BlePedoOperation.BROADCAST_CONNECT_STATE.equals(action)) {
				// A broadcast without the extra counts as disconnected and shows the "connect
				// first" text.
				onConnectStateChanged(intent.getBooleanExtra(BlePedoOperation.EXTRA_IS_CONNECTED, false));
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Connection changes broadcast while the screen was paused were missed, so the current
		// state is read directly before the receiver is registered again.
		onConnectStateChanged(BleSportsApplication.getInstance().isBleConnected());
		registerDfuReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here matches the registration in onResume, so the receiver is active only
		// while the screen is in front.
		unregisterDfuReceiver();
	}

	/**
	 * 注销广播接收器
	 */
	private void unregisterDfuReceiver() {
		final LocalBroadcastManager manager = LocalBroadcastManager
				.getInstance(this);
		manager.unregisterReceiver(dfuReceiver);
	}

	/**
	 * 注册广播接收器
	 */
	private void registerDfuReceiver() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(GetDfuVersion.BROADCAST_DFU_VERSION);
		filter.addAction(BlePedoOperation.BROADCAST_CONNECT_STATE);
		final LocalBroadcastManager manager = LocalBroadcastManager
				.getInstance(this);
		manager.registerReceiver(dfuReceiver, filter);
	}
}
