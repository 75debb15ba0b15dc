/*
 * Plugs the Nordic DFU base service into the app, naming NotificationActivity as the screen its
 * progress notification opens.
 */
package com.jaltatec.blesports.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        /*
         * As a target activity the NotificationActivity is returned.
         */
        return NotificationActivity.class;
    }
}
