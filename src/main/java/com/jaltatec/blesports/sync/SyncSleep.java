/*
 * Syncs nightly sleep summaries through SleepBiz. getUpData sends the credentials, the newest
 * local last_modified and each summary flagged for upload, and saveDownData stores each summary in
 * the reply. Here start and end are read as ints, whereas heart-rate start is read as a string.
 */
package com.jaltatec.blesports.sync;

import com.jaltatec.blesports.db.SleepEntity;
import com.jaltatec.blesports.db.SyncEntity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.sleep.SleepBiz;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncSleep extends SyncTemplate {

	private static SyncSleep instance;

	private SyncSleep() {
	}

	public static SyncSleep getInstance() {
		if (instance == null) {
			instance = new SyncSleep();
		}
		return instance;
	}

	@Override
	public String getSyncUri() {
		return "/sync/sleep";
	}

	@Override
	public void saveDownData(JSONObject jsonResult) throws JSONException {
		JSONArray array = jsonResult.getJSONArray(SLEEP);
		for (int i = 0; i < array.length(); i++) {
			JSONObject one = array.getJSONObject(i);
			SleepEntity entity = new SleepEntity();
			entity.setGuid(one.getString(GUID));
			entity.setDeleted(one.getInt(DELETED));
			entity.setLast_modified(one.getString(LAST_MODIFIED));
			// Downloaded summaries are stored as already synced.
			entity.setSync_status(SyncEntity.SYNC_STATUS_NONE);
			entity.setDate(one.getString(DATE));
			// good, bad and wake are copied as ints, under the same keys the upload below uses.
			entity.setBad(one.getInt(BAD));
			entity.setEnd(one.getInt(END));
			entity.setGood(one.getInt(GOOD));
			entity.setStart(one.getInt(START));
			entity.setWake(one.getInt(WAKE));
			SleepBiz.getInstance().saveSyncData(entity);
		}
	}

	@Override
	public JSONObject getUpData() throws JSONException {
		JSONObject all = new JSONObject();
		all.put(USER_ID, LoginConfig.getUserId());
		all.put(USER_PWD, LoginConfig.getUserPwd());
		all.put(MAX_LAST_MODIFIED, SleepBiz.getInstance().getSyncMaxLastModified());
		JSONArray array = new JSONArray();
		// The loop adds one JSON object for each flagged row, in the order the query returns them.
		List<SleepEntity> list = SleepBiz.getInstance().getSyncNeededData();
		for (SleepEntity data : list) {
			JSONObject one = new JSONObject();
			one.put(GUID, data.getGuid());
			one.put(DELETED, data.getDeleted());
			one.put(DATE, data.getDate());
			one.put(START, data.getStart());
			one.put(END, data.getEnd());
			one.put(GOOD, data.getGood());
			one.put(BAD, data.getBad());
			one.put(WAKE, data.getWake());
			array.put(one);
		}
		all.put(SLEEP, array);
		return all;
	}
}
