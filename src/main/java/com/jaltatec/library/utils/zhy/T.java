/*
 * Shows a string resource as a short toast in one static call.
 */
package com.jaltatec.library.utils.zhy;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast shortcuts.
 */
public class T {

	private T() {
	}

	public static void showShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
