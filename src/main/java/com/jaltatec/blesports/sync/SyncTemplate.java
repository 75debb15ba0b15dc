/*
 * Runs one HTTP round trip for a sync. sync() builds a POST to the configured server base plus the
 * subclass's URI and sends the subclass's JSON from getUpData. When the server answers with status
 * 200 and a result of SYNC_SUCCESS, it hands the whole reply to saveDownData. Subclasses supply
 * only those three hooks and share the key names and result codes declared here. sync() blocks on
 * the network until the reply has been read and stored.
 */
package com.jaltatec.blesports.sync;

import android.util.Log;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.util.Constants;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步的模板基类
 * 
 * 
 */
public abstract class SyncTemplate {

	private static final String TAG = "SyncTemplate ";

	/* 公用json参数 */
	public static final String RESULT = "result";
	public static final String USER_ID = "user_id";
	public static final String USER_PWD = "user_pwd";
	public static final String MAX_LAST_MODIFIED = "max_last_modified";
	public static final String LAST_MODIFIED = "last_modified";
	public static final String GUID = "guid";
	public static final String DELETED = "deleted";
	public static final String DATE = "date";
	public static final String STEP = "step";

	/* 计步json参数 */
	public static final String PEDOMETER = "pedometer";
	public static final String SECOND = "second";
	public static final String METER = "meter";
	public static final String KCAL = "kcal";

	/* 用户信息json参数 */
	public static final String USER_INFO = "user_info";
	public static final String GENDER = "gender";
	public static final String BIRTHDAY = "birthday";
	public static final String HEIGHT = "height";
	public static final String WEIGHT = "weight";
	public static final String STRIDE = "stride";

	/* 计步详情json参数 */
	public static final String PEDOMETER_DETAIL = "pedometer_detail";
	public static final String HOUR = "hour";

	/* 心率json参数 */
	public static final String HEART_RATE = "heart_rate";
	public static final String START = "start";
	public static final String TOTAL_SEC = "total_sec";
	public static final String WARMUP = "warmup";
	public static final String WEIGHTLOSS = "weightloss";
	public static final String AEROBIC = "aerobic";
	public static final String ATHLETIC = "athletic";
	public static final String AVG_BPM = "avg_bpm";
	public static final String MAX_BPM = "max_bpm";
	public static final String BPM_ARRAY = "bpm_array";

	/* 目标json参数 */
	public static final String TARGET = "target";
	public static final String UNIT = "unit";
	public static final String TYPE = "type";
	public static final String MINUTE = "minute";

	/* 睡眠json参数 */
	public static final String SLEEP = "sleep";
	public static final String END = "end";
	public static final String GOOD = "good";
	public static final String BAD = "bad";
	public static final String WAKE = "wake";

	/* 睡眠详情json参数 */
	public static final String SLEEP_DETAIL = "sleep_detail";

	/* 好友排名记录 */
	public static final String SCORE_STEP_WEEK = "score_step_week";

	/* 同步返回值 */
	public static final int SYNC_SUCCESS = 0;
	/**
	 * These are the values the server may put under "result". sync() returns any of them
	 * unchanged, and only SYNC_SUCCESS leads to saving the reply.
	 */
	public static final int SYNC_EMPTY_USER_ID = -1;
	public static final int SYNC_EMPTY_USER_PWD = -2;
	public static final int SYNC_USER_ID_DUPLICATED = -3;
	public static final int SYNC_USER_ID_NOT_EXIST = -4;
	public static final int SYNC_USER_PWD_WRONG = -5;
	public static final int SYNC_MAIL_SEND_FAILED = -6;
	public static final int SYNC_EMPTY_NEW_PWD = -7;
	/**
	 * sync() itself never produces SYNC_FAILED; its own failures are thrown as exceptions.
	 */
	public static final int SYNC_FAILED = -8;

	/**
	 * 同步数据
	 * 
	 * @return 服务器返回的结果码，SYNC_SUCCESS表示同步成功
	 * @throws Exception
	 *             invoke getSyncUri(), getUpData(), invoke
	 *             saveDownData(JSONObject), HttpClient.execute, getEntity,
	 *             toString, toJSONObject, JSONObject.getInt
	 */
	public int sync() throws Exception {
		Log.d(TAG, "sync()");
		// The address is the base stored under Constants.KEY_SERVER_BASE, or the built-in default,
		// followed by getSyncUri(). The two are joined with no separator, so base B and URI
		// /sync/sleep give B/sync/sleep.
		HttpPost httpRequest;
		// 1. 创建同步请求
		httpRequest = new HttpPost(BleSportsApplication.getConfig().getString(
				Constants.KEY_SERVER_BASE, "https://api.sync.example/web") + getSyncUri());
		JSONObject upData;
		StringEntity entity;
		try {
			// getUpData runs after getSyncUri. If it throws JSONException, sync() ends before any
			// request is sent.
			upData = getUpData(); // 获取要上传到服务器的数据
			// 日志中不输出密码
			JSONObject logData = new JSONObject(upData.toString());
			logData.remove(USER_PWD);
			Log.d(TAG, "sync: upData=" + logData.toString(4));
			entity = new StringEntity(upData.toString());
		} catch (Exception e) {
			throw e;
		}
		httpRequest.setEntity(entity);
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse;
		try {
			httpResponse = httpClient.execute(httpRequest);
		} catch (Exception e) {
			// The client is shut down on every exit path, here on a failed execute, so its
			// connections are released before the exception reaches the caller.
			httpClient.getConnectionManager().shutdown();
			throw e;
		}
		int result;
		// 3.1 如果请求成功
		if (httpResponse != null
				&& httpResponse.getStatusLine().getStatusCode() == 200) {
			try {
				// 4. 解析要下载的数据保存到数据库
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				JSONObject jsonResult = new JSONObject(strResult);
				Log.d(TAG, "sync: jsonResult=" + jsonResult.toString(4));
				// getInt throws if the reply has no integer "result", and sync() passes that
				// exception on to the caller.
				result = jsonResult.getInt(RESULT);
				Log.d(TAG, "sync: result = " + result);
				// Any other code is returned without touching local data. For example, a reply of
				// {"result": -5} makes sync() return SYNC_USER_PWD_WRONG, and saveDownData is
				// never called.
				if(result == SYNC_SUCCESS) {
					// An exception from saveDownData leaves sync() after the shutdown in finally,
					// and rows already saved stay saved.
					saveDownData(jsonResult);
				}
			} catch (Exception e) {
				throw e;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
		// 3.2 如果请求失败
		else {
			httpClient.getConnectionManager().shutdown();
			// A null response or any status other than 200, such as 500, becomes a plain Exception
			// with no message, and no result code is returned.
			throw new Exception();
		}

		return result;
	}

	/**
	 * 获取同步请求的URI
	 * 
	 * @return 同步请求的URI
	 */
	protected abstract String getSyncUri();

	/**
	 * 获取上传到服务器的数据
	 * 
	 * @return 上传到服务器的数据
	 */
	protected abstract JSONObject getUpData() throws JSONException;

	/**
	 * 保存服务器返回的数据
	 * 
	 * @param jsonResult
	 *            服务器返回的数据
	 */
	protected abstract void saveDownData(JSONObject jsonResult)
			throws JSONException;
}
