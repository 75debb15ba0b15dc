/*
 * Syncs sleep detail records through SleepDetailBiz. The upload carries the credentials, the
 * newest local last_modified and every flagged record, and each record in the reply is stored as
 * synced. Records are identified by guid and carry start, hour and step; unlike pedometer detail,
 * no date field is sent or read.
 */
package com.jaltatec.blesports.sync;

import com.jaltatec.blesports.db.SleepDetailEntity;
import com.jaltatec.blesports.db.SyncEntity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.sleep.SleepDetailBiz;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncSleepDetail extends SyncTemplate {

	private static SyncSleepDetail instance;

	private SyncSleepDetail() {
	}

	public static SyncSleepDetail getInstance() {
		if (instance == null) {
			instance = new SyncSleepDetail();
		}
		return instance;
	}

	@Override
	public String getSyncUri() {
		return "/sync/sleepDetail";
	}

	@Override
	public void saveDownData(JSONObject jsonResult) throws JSONException {
		// Reads the array under "sleep_detail". Each item is saved as soon as it is parsed, so a
		// JSONException partway through leaves the earlier items stored.
		JSONArray array = jsonResult.getJSONArray(SLEEP_DETAIL);
		for (int i = 0; i < array.length(); i++) {
			JSONObject one = array.getJSONObject(i);
			SleepDetailEntity entity = new SleepDetailEntity();
			entity.setGuid(one.getString(GUID));
			entity.setDeleted(one.getInt(DELETED));
			entity.setLast_modified(one.getString(LAST_MODIFIED));
			entity.setSync_status(SyncEntity.SYNC_STATUS_NONE);
			entity.setStart(one.getInt(START));
			entity.setHour(one.getInt(HOUR));
			entity.setStep(one.getInt(STEP));
			SleepDetailBiz.getInstance().saveSyncData(entity);
		}
	}

	@Override
	public JSONObject getUpData() throws JSONException {
		JSONObject all = new JSONObject();
		all.put(USER_ID, LoginConfig.getUserId());
		all.put(USER_PWD, LoginConfig.getUserPwd());
		all.put(MAX_LAST_MODIFIED, SleepDetailBiz.getInstance().getSyncMaxLastModified());
		JSONArray array = new JSONArray();
		List<SleepDetailEntity> list = SleepDetailBiz.getInstance()
				.getSyncNeededData();
		for (SleepDetailEntity data : list) {
			JSONObject one = new JSONObject();
			// Only guid, deleted, start, hour and step are uploaded; last_modified and sync_status
			// stay local.
			one.put(GUID, data.getGuid());
			one.put(DELETED, data.getDeleted());
			one.put(START, data.getStart());
			one.put(HOUR, data.getHour());
			one.put(STEP, data.getStep());
			array.put(one);
		}
		all.put(SLEEP_DETAIL, array);
		return all;
	}
}
