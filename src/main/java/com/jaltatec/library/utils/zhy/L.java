/*
 * Hands a tag and message straight to Android's Log at info or error level.
 */
package com.jaltatec.library.utils.zhy;

import android.util.Log;

/**
 * Static log calls.
 */
public class L {

	private L() {
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
