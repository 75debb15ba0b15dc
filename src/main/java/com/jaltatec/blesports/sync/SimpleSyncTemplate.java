/*
 * Sends a payload that is fixed when the object is built to a URI that is also fixed then, through
 * the shared sync() flow. saveDownData is empty, so only the reply's result code is used.
 */
package com.jaltatec.blesports.sync;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleSyncTemplate extends SyncTemplate {
	
	private final String syncUri;
	
	private final JSONObject upData;
	
	public SimpleSyncTemplate(String syncUri, JSONObject updata) {
		this.syncUri = syncUri;
		this.upData = updata;
	}

	@Override
	protected String getSyncUri() {
		return syncUri;
	}

	@Override
	protected void saveDownData(JSONObject jsonResult) throws JSONException {
		
	}

	@Override
	protected JSONObject getUpData() throws JSONException {
		return upData;
	}

}
