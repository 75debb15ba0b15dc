/*
 * Reads and writes the saved user id and password in the application's SharedPreferences, which
 * are fetched on first use and kept in a static field.
 */
package com.jaltatec.blesports.login;

import android.content.SharedPreferences;

import com.jaltatec.blesports.BleSportsApplication;

public class LoginConfig {
	private static SharedPreferences config;
	
	public static final String USER_ID = "user_id";
	public static final String USER_PWD = "user_pwd";
	
	private static SharedPreferences getConfig() {
		if (config == null) {
			config = BleSportsApplication.getConfig();
		}
		return config;
	}
	
	public static String getUserId() {
		// Returns null until saveLoginConfig has been called, because null is the default passed
		// to getString.
		return getConfig().getString(USER_ID, null);
	}
	
	public static String getUserPwd() {
		return getConfig().getString(USER_PWD, null);
	}
	
	/**
	 * Writes both keys through one editor and commits synchronously, so the next read sees both
	 * values together.
	 */
	public static void saveLoginConfig(String userId, String userPwd) {
		getConfig().edit().
			putString(USER_ID, userId).
			putString(USER_PWD, userPwd).
			commit();
	}
	
}
