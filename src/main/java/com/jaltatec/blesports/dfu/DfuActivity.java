/*
 * Runs a firmware upload for the file given in the Intent's data Uri. onCreate checks the file and
 * registers a local receiver. Upload marks the application as being in DFU and sends the band the
 * DFU command. When BleSportsService broadcasts the DFU device it found, the receiver starts
 * DfuService with the device's address and the file path; DfuService's progress and error
 * broadcasts then drive the screen. isUploading gates every step, and onUploadEnded is the single
 * exit that clears it and the application's DFU flag.
 */
package com.jaltatec.blesports.dfu;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltatec.blesports.BackTitleBarActivity;
import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.BleSportsService;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.pedometer.BlePedoOperation;

import java.io.File;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * 固件升级界面：固件文件由Intent的data Uri给出。
 * Upload让手环进入DFU模式，BleSportsService搜到DFU设备后由DfuService上传固件。
 */
public class DfuActivity extends BackTitleBarActivity {
	private File file;
	private TextView mustInDfuView;
	private TextView uploadingView;
	private TextView progressView;
	private ProgressBar progressBar;
	private Button uploadBtn;
	/** 从点击Upload到完成、失败或取消 */
	private boolean isUploading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feature_dfu);
		setTitleString(R.string.upgrade);

		mustInDfuView = (TextView) findViewById(R.id.tv_must_in_dfu);
		uploadingView = (TextView) findViewById(R.id.textviewUploading);
		progressView = (TextView) findViewById(R.id.textviewProgress);
		progressBar = (ProgressBar) findViewById(R.id.progressbar_file);
		uploadBtn = (Button) findViewById(R.id.action_upload);

		// getData() must be set, as DownloadFile does with a file Uri; only its path is used.
		file = new File(getIntent().getData().getPath());
		((TextView) findViewById(R.id.file_name)).setText(file.getName());
		((TextView) findViewById(R.id.file_size)).setText(getString(R.string.dfu_file_size_text, file.length()));
		// Upload is enabled only for an existing file whose name ends in .hex in any letter case;
		// a missing file reports no_file before its name is checked.
		boolean isHex = file.getName().toLowerCase().endsWith(".hex");
		int status = !file.isFile() ? R.string.dfu_file_status_no_file
				: isHex ? R.string.dfu_file_status_ok : R.string.dfu_file_status_invalid;
		((TextView) findViewById(R.id.file_status)).setText(status);
		uploadBtn.setEnabled(status == R.string.dfu_file_status_ok);

		IntentFilter filter = new IntentFilter(BleSportsService.BROADCAST_DFU_FOUND);
		filter.addAction(DfuBaseService.BROADCAST_PROGRESS);
		filter.addAction(DfuBaseService.BROADCAST_ERROR);
		// The receiver stays registered for the whole life of the screen, not just during an
		// upload; it drops every broadcast while isUploading is false.
		LocalBroadcastManager.getInstance(this).registerReceiver(dfuReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// leaving the screen cancels the upload
		if (isUploading) {
			// This runs before unregistering, so DfuService is stopped and the application's DFU
			// flag is reset when the screen goes.
			cancelUpload();
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dfuReceiver);
		super.onDestroy();
	}

	/** Upload, or while uploading cancel */
	public void onUploadClicked(View v) {
		if (isUploading) {
			cancelUpload();
			return;
		}
		// The flag is set before the command goes out, so a DFU_FOUND broadcast that arrives at
		// once is not dropped by the receiver.
		isUploading = true;
		uploadBtn.setText(R.string.dfu_action_upload_cancel);
		mustInDfuView.setVisibility(View.VISIBLE);
		uploadingView.setText(R.string.dfu_status_connecting);
		// 进入DFU模式：手环重启为DFU设备，BleSportsService搜到后广播BROADCAST_DFU_FOUND
		BleSportsApplication.getInstance().setEnteredDFU(true);
		BlePedoOperation.getInstance().writeCmdOfDfu();
	}

	private void cancelUpload() {
		// DfuService reports the abort, but the upload ends here already
		stopService(new Intent(this, DfuService.class));
		onUploadEnded(R.string.dfu_aborted);
	}

	private void startDfuService(BluetoothDevice device) {
		mustInDfuView.setVisibility(View.GONE);
		Intent service = new Intent(this, DfuService.class);
		service.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, device.getAddress());
		service.putExtra(DfuBaseService.EXTRA_DEVICE_NAME, device.getName());
		service.putExtra(DfuBaseService.EXTRA_FILE_PATH, file.getPath());
		startService(service);
	}

	private void onProgress(int progress) {
		// DfuBaseService reports states as special progress values; any other value is taken as a
		// percentage, e.g. 42 moves the bar to 42 and puts 42 into the percentage label.
		if (progress == DfuBaseService.PROGRESS_STARTING) {
			uploadingView.setText(R.string.dfu_status_starting);
		} else if (progress == DfuBaseService.PROGRESS_COMPLETED) {
			onUploadEnded(R.string.dfu_success);
		} else if (progress == DfuBaseService.PROGRESS_ABORTED) {
			onUploadEnded(R.string.dfu_aborted);
		} else {
			uploadingView.setText(R.string.dfu_status_uploading);
			progressBar.setProgress(progress);
			progressView.setText(getString(R.string.dfu_uploading_percentage_label, progress));
		}
	}

	/** 完成、失败或取消：离开DFU模式 */
	private void onUploadEnded(int messageId) {
		// This guard makes sure the views and the DFU flag are reset only once per upload, however
		// many end events arrive.
		if (!isUploading) {
			return;
		}
		isUploading = false;
		BleSportsApplication.getInstance().setEnteredDFU(false);
		mustInDfuView.setVisibility(View.GONE);
		uploadBtn.setText(R.string.dfu_action_upload);
		uploadingView.setText(messageId);
	}

	private final BroadcastReceiver dfuReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (!isUploading) {
				return;
			}
			if (BleSportsService.BROADCAST_DFU_FOUND.equals(action)) {
				// The device comes as a parcelable extra from BleSportsService; its address and
				// name are passed on to DfuService.
				startDfuService((BluetoothDevice) intent.getParcelableExtra(BleSportsService.EXTRA_DFU_DEVICE));
			} else if (DfuBaseService.BROADCAST_PROGRESS.equals(action)) {
				onProgress(intent.getIntExtra(DfuBaseService.EXTRA_DATA, 0));
			} else if (DfuBaseService.BROADCAST_ERROR.equals(action)) {
				onUploadEnded(R.string.dfu_failed);
			}
		}
	};
}
