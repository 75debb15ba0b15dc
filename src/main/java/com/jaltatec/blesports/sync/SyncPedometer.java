/*
 * Syncs daily pedometer totals through PedometerBiz. getUpData sends the credentials, the newest
 * local last_modified and each record flagged for upload, and saveDownData stores each record
 * returned. The single instance is created on the first getInstance call.
 */
package com.jaltatec.blesports.sync;

import com.jaltatec.blesports.db.PedometerEntity;
import com.jaltatec.blesports.db.SyncEntity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.pedometer.PedometerBiz;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncPedometer extends SyncTemplate {
	
	@SuppressWarnings("unused")
	private static final String TAG = SyncPedometer.class.getSimpleName();

	private static SyncPedometer instance;
	
	private SyncPedometer() {
	}
	
	public static SyncPedometer getInstance() {
		if(instance == null) {
			instance = new SyncPedometer();
		}
		return instance;
	}

	@Override
	protected String getSyncUri() {
		return "/sync/pedometer";
	}

	@Override
	protected void saveDownData(JSONObject jsonResult) throws JSONException {
		// getJSONArray throws if the "pedometer" key is absent, so a success reply without it
		// makes the whole sync() call throw.
		JSONArray array = jsonResult.getJSONArray(PEDOMETER);
		for(int i=0; i<array.length(); i++) {
			JSONObject one = array.getJSONObject(i);
			PedometerEntity entity = new PedometerEntity();
			entity.setDate(one.getString(DATE));
			entity.setDeleted(one.getInt(DELETED));
			entity.setGuid(one.getString(GUID));
			entity.setKcal(one.getDouble(KCAL));
			entity.setLast_modified(one.getString(LAST_MODIFIED));
			entity.setMeter(one.getInt(METER));
			entity.setSecond(one.getInt(SECOND));
			entity.setStep(one.getInt(STEP));
			// Marking downloaded rows as SYNC_STATUS_NONE keeps them out of the next upload list.
			entity.setSync_status(SyncEntity.SYNC_STATUS_NONE);
			PedometerBiz.getInstance().saveSyncData(entity);
		}
	}

	@Override
	protected JSONObject getUpData() throws JSONException {
		JSONObject all = new JSONObject();
		all.put(USER_ID, LoginConfig.getUserId());
		all.put(USER_PWD, LoginConfig.getUserPwd());
		all.put(MAX_LAST_MODIFIED, PedometerBiz.getInstance().getSyncMaxLastModified());
		JSONArray array = new JSONArray();
		// Only rows whose sync status equals SYNC_STATUS_NEEDED are included. An empty list still
		// sends an empty array under "pedometer".
		List<PedometerEntity> list = PedometerBiz.getInstance().getSyncNeededData();
		for(PedometerEntity data : list) {
			JSONObject one = new JSONObject();
			one.put(GUID, data.getGuid());
			one.put(DELETED, data.getDeleted());
			one.put(DATE, data.getDate());
			one.put(STEP, data.getStep());
			one.put(SECOND, data.getSecond());
			one.put(METER, data.getMeter());
			one.put(KCAL, data.getKcal());
			array.put(one);
		}
		all.put(PEDOMETER, array);
		return all;
	}
}
