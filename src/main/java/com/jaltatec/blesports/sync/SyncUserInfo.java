/*
 * Synchronizes the user's profile (unit, height, weight, stride, birthday, gender) with a server
 * endpoint as a SyncTemplate subclass reached through one lazily created instance. getUpData
 * builds the request from the login credentials, the stored last-modified stamp and, only when a
 * local change is flagged, the current SettingConfig values. saveDownData writes each returned
 * profile back into SettingConfig, stores its last-modified stamp and clears the change flag. The
 * stamp saved by saveDownData is the one the next getUpData sends.
 */
package com.jaltatec.blesports.sync;

import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.setting.SettingConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncUserInfo extends SyncTemplate {

	private static SyncUserInfo instance;

	private SyncUserInfo() {
	}

	/**
	 * Created on the first call; every later call returns that same object.
	 */
	public static SyncUserInfo getInstance() {
		if (instance == null) {
			instance = new SyncUserInfo();
		}
		return instance;
	}

	@Override
	public String getSyncUri() {
		return "/sync/userInfo";
	}

	/**
	 * Applies the entries of the returned array in order, so when several arrive the last one's
	 * values remain; an empty array writes nothing and leaves the sync-needed flag as it was.
	 */
	@Override
	public void saveDownData(JSONObject jsonResult) throws JSONException {
		JSONArray userInfoArray = jsonResult.getJSONArray(USER_INFO);
		JSONObject userInfo = null;
		for (int i = 0; i < userInfoArray.length(); i++) {
			userInfo = userInfoArray.getJSONObject(i);

			SettingConfig.saveUnitNoSync(userInfo.getInt(UNIT));
			SettingConfig.savePhisical(SettingConfig.PHSICAL_TYPE_HEIGHT,
					userInfo.getInt(HEIGHT), userInfo.getInt(WEIGHT),
					userInfo.getInt(STRIDE));
			SettingConfig.saveBirthday(userInfo.getString(BIRTHDAY));
			SettingConfig.saveGender(userInfo.getInt(GENDER));

			SettingConfig.saveUserInfoLastModified(userInfo
					.getString(LAST_MODIFIED));
			// Cleared only after every field of the entry is stored, so a JSONException from a
			// missing key leaves the flag unchanged.
			SettingConfig.saveUserInfoSyncNeeded(false);
		}
	}

	@Override
	public JSONObject getUpData() throws JSONException {
		JSONObject syncData = new JSONObject();
		syncData.put(USER_ID, LoginConfig.getUserId());
		syncData.put(USER_PWD, LoginConfig.getUserPwd());
		syncData.put(MAX_LAST_MODIFIED, SettingConfig.getUserInfoLastModified());

		JSONArray userInfoArray = new JSONArray();
		// With no pending local change the user-info array is still sent, but empty.
		if (SettingConfig.isUserInfoSyncNeeded()) {
			JSONObject userInfo = new JSONObject();
			userInfo.put(UNIT, SettingConfig.getUnit());
			userInfo.put(HEIGHT, SettingConfig.getHeight());
			userInfo.put(WEIGHT, SettingConfig.getWeight());
			userInfo.put(STRIDE, SettingConfig.getStride());
			userInfo.put(BIRTHDAY, SettingConfig.getBirthday());
			userInfo.put(GENDER, SettingConfig.getGender());

			userInfoArray.put(userInfo);
		}
		syncData.put(USER_INFO, userInfoArray);

		return syncData;
	}

}
