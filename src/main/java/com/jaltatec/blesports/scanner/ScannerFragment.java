/*
 * Shows a dialog that runs a five-second BLE scan and lists each device whose advertising data
 * carries the UUID passed to getInstance. The UUID travels as a ParcelUuid argument and is read
 * back in onCreateDialog. Scan callbacks check each record with BleUtil and post matches to the
 * main thread, where devices and rssis are kept as parallel lists behind DeviceAdapter. A single
 * button dismisses the dialog while scanning and starts a new scan when idle.
 */
package com.jaltatec.blesports.scanner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatec.blesports.R;
import com.jaltatec.library.ble.util.BleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 搜索设备的对话框：列出广播数据含有过滤UUID的设备
 */
public class ScannerFragment extends DialogFragment {
	private static final String PARAM_UUID = "param_uuid";
	/**
	 * Milliseconds after which the runnable posted by startScan stops the scan.
	 */
	private static final long SCAN_DURATION = 5000;

	private final Handler mHandler = new Handler();
	/**
	 * devices and rssis always share length and order: entry i of rssis is the last signal
	 * strength seen for entry i of devices.
	 */
	private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private final List<Integer> rssis = new ArrayList<Integer>();
	private BluetoothAdapter mBluetoothAdapter;
	private UUID mUuid;
	private Button scanButton;
	private DeviceAdapter mAdapter;
	/**
	 * Set in startScan and cleared in stopScan; it decides what the button does and keeps stopScan
	 * from running twice.
	 */
	private boolean mIsScanning;

	/** isCustomUUID is kept for the caller: BleUtil matches 16- and 128-bit UUIDs alike */
	public static ScannerFragment getInstance(Context context, UUID uuid, boolean isCustomUUID) {
		final ScannerFragment fragment = new ScannerFragment();
		final Bundle args = new Bundle();
		args.putParcelable(PARAM_UUID, new ParcelUuid(uuid));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Read before startScan below, since the scan callback filters on it.
		mUuid = ((ParcelUuid) getArguments().getParcelable(PARAM_UUID)).getUuid();
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		final View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_device_selection, null);
		final ListView listView = (ListView) view.findViewById(android.R.id.list);
		listView.setEmptyView(view.findViewById(android.R.id.empty));
		listView.setAdapter(mAdapter = new DeviceAdapter());
		scanButton = (Button) view.findViewById(R.id.action_cancel);
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsScanning) {
					dismiss();
				} else {
					startScan();
				}
			}
		});
		// mAdapter and scanButton must already be set here, as startScan uses both.
		startScan();
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.scanner_title).setView(view).create();
	}

	@Override
	public void onDestroyView() {
		// Stops the scan when the view goes away, so no new devices are fed to the adapter
		// afterwards.
		stopScan();
		super.onDestroyView();
	}

	private void startScan() {
		devices.clear();
		rssis.clear();
		mAdapter.notifyDataSetChanged();
		scanButton.setText(R.string.scanner_action_cancel);
		mBluetoothAdapter.startLeScan(mLeScanCallback);
		mIsScanning = true;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopScan();
			}
		}, SCAN_DURATION);
	}

	private void stopScan() {
		if (mIsScanning) {
			scanButton.setText(R.string.scanner_action_scan);
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mIsScanning = false;
		}
	}

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			if (!BleUtil.decodeDeviceAdvData(scanRecord, mUuid)) {
				return;
			}
			// The callback may arrive off the main thread, so list changes and
			// notifyDataSetChanged are posted to the handler created with the fragment.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// indexOf uses BluetoothDevice equality, which compares addresses, so a device
					// seen again only updates its RSSI.
					int index = devices.indexOf(device);
					if (index < 0) {
						devices.add(device);
						rssis.add(rssi);
					} else {
						rssis.set(index, rssi);
					}
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	};

	private class DeviceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.device_list_row, parent, false);
			}
			final BluetoothDevice device = devices.get(position);
			// Devices that advertise no name show the not_available text instead.
			final String name = device.getName();
			((TextView) view.findViewById(R.id.name)).setText(name != null ? name : getString(R.string.not_available));
			((TextView) view.findViewById(R.id.address)).setText(device.getAddress());
			((TextView) view.findViewById(R.id.rssi)).setText(String.valueOf(rssis.get(position)));
			return view;
		}
	}
}
