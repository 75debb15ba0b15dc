package com.jaltatec.blesports.util;

public class Constants {
	public static final boolean IS_RUN_ON_PHONE = true;

	public static final boolean IS_INSERT_DEBUG_DATA = false;

	public static final String SETTING_FILE_NAME = "setting";

	public static final int SLEEP_BEGIN_HOUR = -4;

	public static final String DEF_FIRMWARE = "default-pd199n-ap-2.4.9.hex";

	/**
	 * Has no trailing slash, while sync paths such as "/sync/userInfo" begin with one.
	 */
	public static final String SYNC_SERVER_BASE = "https://www.sync-server.example/egm_web";

	/** Key in the "setting" preferences of a server base that replaces the sync and firmware addresses. */
	public static final String KEY_SERVER_BASE = "server_base";

}
