/*
 * Fetches the weekly step ranking and replaces the locally stored ranking with it. The request
 * carries only the user's credentials, with no local records and no sync point.
 */
package com.jaltatec.blesports.sync;

import com.jaltatec.blesports.db.RankEntity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.rank.RankBiz;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncRank extends SyncTemplate {
	
	@SuppressWarnings("unused")
	private static final String TAG = SyncRank.class.getSimpleName();

	private static SyncRank instance;
	
	private SyncRank() {
	}
	
	public static SyncRank getInstance() {
		if(instance == null) {
			instance = new SyncRank();
		}
		return instance;
	}

	@Override
	protected String getSyncUri() {
		return "/score/stepWeek";
	}

	@Override
	protected void saveDownData(JSONObject jsonResult) throws JSONException {
		// All type 0 rows are deleted before the reply is read, so the stored ranking is replaced
		// rather than merged. If the reply lacks the array, the old rows are already gone.
		RankBiz.getInstance().deleteAllByType(0);
		JSONArray array = jsonResult.getJSONArray(SCORE_STEP_WEEK);
		for(int i=0; i<array.length(); i++) {
			JSONObject one = array.getJSONObject(i);
			RankEntity entity = new RankEntity();
			entity.setType(0);
			entity.setUser_id(one.getString(USER_ID));
			entity.setValue(one.getInt(STEP));
			RankBiz.getInstance().saveRankData(entity);
		}
	}

	@Override
	protected JSONObject getUpData() throws JSONException {
		JSONObject all = new JSONObject();
		all.put(USER_ID, LoginConfig.getUserId());
		all.put(USER_PWD, LoginConfig.getUserPwd());
		return all;
	}
}
