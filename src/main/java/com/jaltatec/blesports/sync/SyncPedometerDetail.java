/*
 * Syncs hourly step records, each keyed by date and hour, through PedometerDetailBiz, using the
 * same upload-then-store pattern as the other sync classes. Its three overrides are public here,
 * so callers can build the payload or store a reply directly, without going through sync().
 */
package com.jaltatec.blesports.sync;

import com.jaltatec.blesports.db.PedometerDetailEntity;
import com.jaltatec.blesports.db.SyncEntity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.pedometer.PedometerDetailBiz;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncPedometerDetail extends SyncTemplate {

	private static SyncPedometerDetail instance;

	private SyncPedometerDetail() {
	}

	public static SyncPedometerDetail getInstance() {
		if (instance == null) {
			instance = new SyncPedometerDetail();
		}
		return instance;
	}

	@Override
	public String getSyncUri() {
		return "/sync/pedometerDetail";
	}

	@Override
	public void saveDownData(JSONObject jsonResult) throws JSONException {
		// Each item fills guid, deleted, last_modified, date, hour and step. Any missing key
		// throws and stops the loop, and the items before it are already saved.
		JSONArray array = jsonResult.getJSONArray(PEDOMETER_DETAIL);
		for (int i = 0; i < array.length(); i++) {
			JSONObject one = array.getJSONObject(i);
			PedometerDetailEntity entity = new PedometerDetailEntity();
			entity.setGuid(one.getString(GUID));
			entity.setDeleted(one.getInt(DELETED));
			entity.setLast_modified(one.getString(LAST_MODIFIED));
			// The status is set locally instead of being read from the reply, so stored server
			// rows are not pending upload.
			entity.setSync_status(SyncEntity.SYNC_STATUS_NONE);
			entity.setDate(one.getString(DATE));
			entity.setHour(one.getInt(HOUR));
			entity.setStep(one.getInt(STEP));
			PedometerDetailBiz.getInstance().saveSyncData(entity);
		}
	}

	@Override
	public JSONObject getUpData() throws JSONException {
		JSONObject all = new JSONObject();
		all.put(USER_ID, LoginConfig.getUserId());
		all.put(USER_PWD, LoginConfig.getUserPwd());
		// An empty string when no detail rows exist yet.
		all.put(MAX_LAST_MODIFIED, PedometerDetailBiz.getInstance().getSyncMaxLastModified());
		JSONArray array = new JSONArray();
		List<PedometerDetailEntity> list = PedometerDetailBiz.getInstance().getSyncNeededData();
		for (PedometerDetailEntity data : list) {
			JSONObject one = new JSONObject();
			one.put(GUID, data.getGuid());
			one.put(DELETED, data.getDeleted());
			one.put(DATE, data.getDate());
			one.put(HOUR, data.getHour());
			one.put(STEP, data.getStep());
			array.put(one);
		}
		all.put(PEDOMETER_DETAIL, array);
		return all;
	}
}
