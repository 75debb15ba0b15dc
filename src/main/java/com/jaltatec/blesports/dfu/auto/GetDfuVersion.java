/*
 * Asks the server for the latest firmware for this device model and passes the answer on as a
 * local broadcast rather than a return value. The SyncTemplate base class calls getSyncUri and
 * getUpData to build the request and saveDownData with the reply. The single instance holds only
 * the application context, so keeping it in a static field does not hold on to an activity.
 */
package com.jaltatec.blesports.dfu.auto;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.sync.SyncTemplate;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDfuVersion extends SyncTemplate {
	private static final String TAG = "GetDfuVersion";
	private final Context mContext;
	private static GetDfuVersion instance;

	public static final String BROADCAST_DFU_VERSION = "com.jaltatec.blesports.dfu.version";
	public static final String VERSION = "version";
	public static final String PATH = "path";
	private static final String DEVICE_MODEL = "device_model";

	private GetDfuVersion(final Context context) {
		mContext = context;
	}

	public static GetDfuVersion getInstance(final Context context) {
		if (instance == null) {
			// The application context is stored so that no activity is kept alive by the static
			// instance.
			instance = new GetDfuVersion(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	protected String getSyncUri() {
		return "/dfu/version";
	}

	@Override
	protected void saveDownData(JSONObject result) throws JSONException {
		// 读取Json对象
		final String version = result.getString(VERSION);
		final String path = result.getString(PATH);

		sendDfuVersionBroadcast(version, path);
	}

	private void sendDfuVersionBroadcast(final String version,
			final String path) {
		final Intent intent = new Intent(BROADCAST_DFU_VERSION);
		intent.putExtra(VERSION, version);
		intent.putExtra(PATH, path);
		// Only receivers registered with LocalBroadcastManager inside this app, such as the one in
		// DfuAutoActivity, get the result.
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	@Override
	protected JSONObject getUpData() throws JSONException {

		JSONObject upData = new JSONObject();
		upData.put(DEVICE_MODEL, BleSportsApplication.getInstance()
				.getDeviceModel());

		// 返回Json对象
		return upData;
	}

}
