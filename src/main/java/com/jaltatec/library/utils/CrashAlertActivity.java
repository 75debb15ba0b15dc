/*
 * Shows the crash layout and adds no behavior of its own.
 */
package com.jaltatec.library.utils;

import android.app.Activity;
import android.os.Bundle;

public class CrashAlertActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.crash);
	}
}
