package com.jaltatec.blesports.sync;

import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.setting.SettingConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that syncs the user's profile settings. The instance is created lazily on the first
 * call to getInstance().
 */
public class SyncUserInfo extends SyncTemplate {

	private static SyncUserInfo instance;

	private SyncUserInfo() {
	}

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

	@Override
	public void saveDownData(JSONObject jsonResult) throws JSONException {
		JSONArray userInfoArray = jsonResult.getJSONArray("user_info");
		JSONObject userInfo = null;
		for (int i = 0; i < userInfoArray.length(); i++) {
			userInfo = userInfoArray.getJSONObject(i);

			// Every element overwrites the same settings, so with several entries the last one
			// wins. An empty array leaves the settings and the sync flag untouched.
			SettingConfig.saveUnitNoSync(userInfo.getInt("unit"));
			SettingConfig.savePhisical(5,
					userInfo.getInt("height"), userInfo.getInt("weight"),
					userInfo.getInt("stride"));
			SettingConfig.saveBirthday(userInfo.getString("birthday"));
			SettingConfig.saveGender(userInfo.getInt("gender"));

			// The sync flag is cleared only after the server values and their timestamp have been
			// stored.
			SettingConfig.saveUserInfoLastModified(userInfo
					.getString("last_modified"));
			SettingConfig.saveUserInfoSyncNeeded(false);
		}
	}

	@Override
	public JSONObject getUpData() throws JSONException {
		JSONObject syncData = new JSONObject();
		syncData.put("user_id", LoginConfig.getUserId());
		syncData.put("user_pwd", LoginConfig.getUserPwd());
		// Sends the last stored server timestamp along with the credentials.
		syncData.put("max_last_modified", SettingConfig.getUserInfoLastModified());

		// The array is sent even when empty. It holds at most one entry, and only while local
		// changes are pending.
		JSONArray userInfoArray = new JSONArray();
		if (SettingConfig.isUserInfoSyncNeeded()) {
			JSONObject userInfo = new JSONObject();
			userInfo.put("unit", SettingConfig.getUnit());
			userInfo.put("height", SettingConfig.getHeight());
			userInfo.put("weight", SettingConfig.getWeight());
			userInfo.put("stride", SettingConfig.getStride());
			userInfo.put("birthday", SettingConfig.getBirthday());
			userInfo.put("gender", SettingConfig.getGender());

			userInfoArray.put(userInfo);
		}
		syncData.put("user_info", userInfoArray);

		return syncData;
	}

}
