/*
 * Syncs the user's single target setting, which is kept in SettingConfig rather than in a table.
 * The upload holds the target only when it is flagged as changed, and the values in the reply are
 * written back into the settings.
 */
package com.jaltatec.blesports.sync;

import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.setting.SettingConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncTarget extends SyncTemplate {


	private static SyncTarget instance;
	
	private SyncTarget() {
	}
	
	public static SyncTarget getInstance() {
		if(instance == null) {
			instance = new SyncTarget();
		}
		return instance;
	}


	@Override
	public String getSyncUri() {
		return "/sync/target";
	}

	@Override
	public void saveDownData(JSONObject jsonResult) throws JSONException {
		JSONArray array = jsonResult.getJSONArray(TARGET);
		// Every item writes the same settings, so when there are several items the last one wins.
		// Clearing the flag afterwards stops the values just received from being uploaded again.
		for(int i=0; i<array.length(); i++) {
			JSONObject one = array.getJSONObject(i);
			SettingConfig.saveUnitNoSync(one.getInt(UNIT));
			SettingConfig.saveTarget(one.getInt(TYPE), one.getInt(STEP), one.getInt(KCAL), one.getInt(MINUTE), one.getInt(METER));
			SettingConfig.saveTargetLastModified(one.getString(LAST_MODIFIED));
			SettingConfig.saveTargetSyncNeeded(false);
		}
	}

	@Override
	public JSONObject getUpData() throws JSONException {
		JSONObject all = new JSONObject();
		all.put(USER_ID, LoginConfig.getUserId());
		all.put(USER_PWD, LoginConfig.getUserPwd());
		all.put(MAX_LAST_MODIFIED, SettingConfig.getTargetLastModified());
		JSONArray array = new JSONArray();
		// The array stays empty when the target is not flagged, so the request then carries only
		// the credentials and the sync point.
		if(SettingConfig.isTargetSyncNeeded()) {
			JSONObject one = new JSONObject();
			one.put(UNIT, SettingConfig.getUnit());
			one.put(TYPE, SettingConfig.getTargetType());
			one.put(METER, SettingConfig.getTargetDistance());
			one.put(MINUTE, SettingConfig.getTargetMinute());
			one.put(STEP, SettingConfig.getTargetPace());
			one.put(KCAL, SettingConfig.getTargetKcal());
			array.put(one);
		}
		all.put(TARGET, array);
		return all;
	}
}
