/*
 * Syncs heart-rate sessions. getUpData gathers the credentials, the newest local last_modified and
 * every session flagged for upload into one request, and saveDownData stores each session in the
 * reply through HrmBiz. The instance is created on the first getInstance call and reused after
 * that.
 */
package com.jaltatec.blesports.sync;

import com.jaltatec.blesports.db.HeartRateEntity;
import com.jaltatec.blesports.db.SyncEntity;
import com.jaltatec.blesports.hrm.HrmBiz;
import com.jaltatec.blesports.login.LoginConfig;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncHeartRate extends SyncTemplate {
	
	private static final String TAG = SyncHeartRate.class.getSimpleName();

	private static SyncHeartRate instance;
	
	private SyncHeartRate() {
	}
	
	public static SyncHeartRate getInstance() {
		if(instance == null) {
			instance = new SyncHeartRate();
		}
		return instance;
	}

	@Override
	protected String getSyncUri() {
		return "/sync/heartRate";
	}

	@Override
	protected void saveDownData(JSONObject jsonResult) throws JSONException {
		// Each reply item becomes a new entity saved with createOrUpdate. A missing or mistyped
		// field throws JSONException mid-loop, and the items before it stay saved.
		JSONArray array = jsonResult.getJSONArray(HEART_RATE);
		for(int i=0; i<array.length(); i++) {
			JSONObject one = array.getJSONObject(i);
			HeartRateEntity entity = new HeartRateEntity();
			entity.setAerobic(one.getInt(AEROBIC));
			entity.setAthletic(one.getInt(ATHLETIC));
			entity.setAvg_bpm(one.getInt(AVG_BPM));
			entity.setBpm_array(one.getString(BPM_ARRAY));
			entity.setDeleted(one.getInt(DELETED));
			entity.setGuid(one.getString(GUID));
			entity.setKcal(one.getDouble(KCAL));
			entity.setLast_modified(one.getString(LAST_MODIFIED));
			entity.setMax_bpm(one.getInt(MAX_BPM));
			entity.setStart(one.getString(START));
			// Rows from the server are marked as not needing sync, so getSyncNeededData will not
			// send them back on the next upload.
			entity.setSync_status(SyncEntity.SYNC_STATUS_NONE);
			entity.setTotal_sec(one.getInt(TOTAL_SEC));
			entity.setWarmup(one.getInt(WARMUP));
			entity.setWeightloss(one.getInt(WEIGHTLOSS));
			HrmBiz.getInstance().saveSyncData(entity);
		}
	}

	@Override
	protected JSONObject getUpData() throws JSONException {
		JSONObject all = new JSONObject();
		all.put(USER_ID, LoginConfig.getUserId());
		all.put(USER_PWD, LoginConfig.getUserPwd());
		// The newest last_modified held locally, or an empty string when the table is empty or the
		// query fails.
		all.put(MAX_LAST_MODIFIED, HrmBiz.getInstance().getSyncMaxLastModified());
		JSONArray array = new JSONArray();
		List<HeartRateEntity> list = HrmBiz.getInstance().getSyncNeededData();
		for(HeartRateEntity data : list) {
			// The upload omits last_modified; each downloaded row brings its own value, which
			// saveDownData stores.
			JSONObject one = new JSONObject();
			one.put(GUID, data.getGuid());
			one.put(DELETED, data.getDeleted());
			one.put(START, data.getStart());
			one.put(TOTAL_SEC, data.getTotal_sec());
			one.put(WARMUP, data.getWarmup());
			one.put(WEIGHTLOSS, data.getWeightloss());
			one.put(AEROBIC, data.getAerobic());
			one.put(ATHLETIC, data.getAthletic());
			one.put(AVG_BPM, data.getAvg_bpm());
			one.put(MAX_BPM, data.getMax_bpm());
			one.put(KCAL, data.getKcal());
			one.put(BPM_ARRAY, data.getBpm_array());
			array.put(one);
		}
		all.put(HEART_RATE, array);
		return all;
	}
}
