/*
 * Opened by a tap on the DFU notification, it never shows a screen of its own: it always finishes
 * at once, and it toasts only when no other activity of the app lies beneath it in the task.
 */
package com.jaltatec.blesports.dfu;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * If this activity is the root activity of the task, the app is not running
         */
        if (isTaskRoot()) {
            Toast.makeText(this, "NotificationActivity", Toast.LENGTH_LONG).show();
        }

        // Always finish the activity
        finish();
    }
}
