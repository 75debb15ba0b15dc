/*
 * Stand-in for Nordic Semiconductor's Android DFU library (no.nordicsemi.android.dfu.DfuBaseService),
 * which no registry here serves. It sends nothing over Bluetooth: started (startService) with
 * EXTRA_DEVICE_ADDRESS, EXTRA_DEVICE_NAME and the firmware file as EXTRA_FILE_PATH, it goes through
 * the file's length in packets and reports by android.support.v4.content.LocalBroadcastManager:
 * - BROADCAST_PROGRESS, int EXTRA_DATA: PROGRESS_STARTING, the percentages 0 to 100, then
 *   PROGRESS_COMPLETED; PROGRESS_ABORTED instead when the service is stopped mid-upload.
 * - BROADCAST_ERROR when the file isn't there.
 * Each step is a message on the main thread (so under Robolectric idling the main looper runs an
 * upload to its end); the service stops itself at the end. A notification that opens
 * getNotificationTarget() shows while it works.
 */
package no.nordicsemi.android.dfu;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.util.UUID;

/**
 * Nordic's DfuBaseService is an IntentService that runs the upload on a worker thread. This stub
 * is a plain Service, and every step runs on the main looper.
 */
public abstract class DfuBaseService extends Service {
    /** The service a device in DFU mode (Nordic's legacy bootloader) advertises. */
    public static final UUID DFU_SERVICE_UUID = UUID.fromString("00001530-1212-EFDE-1523-785FEABCD123");

    public static final String EXTRA_DEVICE_ADDRESS = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_DEVICE_NAME = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME";
    public static final String EXTRA_FILE_PATH = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH";
    public static final String EXTRA_DATA = "no.nordicsemi.android.dfu.extra.EXTRA_DATA";

    public static final String BROADCAST_PROGRESS = "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS";
    public static final String BROADCAST_ERROR = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR";

    public static final int PROGRESS_STARTING = -1;
    public static final int PROGRESS_COMPLETED = -2;
    public static final int PROGRESS_ABORTED = -3;

    /** Bytes a packet carries; progress advances packet by packet. */
    private static final int PACKET_SIZE = 20;
    private static final int NOTIFICATION_ID = 283;
    private static final String CHANNEL_ID = "dfu";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean uploading;
    private long total;
    private long sent;

    /** The activity the notification opens. */
    protected abstract Class<? extends Activity> getNotificationTarget();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        File file = new File(String.valueOf(intent.getStringExtra(EXTRA_FILE_PATH)));
        if (!file.isFile()) {
            // Nordic's service puts an error code in EXTRA_DATA with BROADCAST_ERROR. This stub's
            // error broadcast carries no extras.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST_ERROR));
            showNotification("Firmware upload failed");
            stopSelf();
            return START_NOT_STICKY;
        }
        String name = intent.getStringExtra(EXTRA_DEVICE_NAME);
        showNotification("Uploading firmware to " + (name != null ? name : intent.getStringExtra(EXTRA_DEVICE_ADDRESS)));
        uploading = true;
        total = file.length();
        sent = 0;
        sendProgress(PROGRESS_STARTING);
        sendProgress(0);
        handler.post(sendPackets);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (uploading) {
            uploading = false;
            sendProgress(PROGRESS_ABORTED);
            showNotification("Firmware upload cancelled");
        }
        super.onDestroy();
    }

    /** Sends packets until the percentage grows, reports it, and goes on until all are sent. */
    private final Runnable sendPackets = new Runnable() {
        @Override
        public void run() {
            int before = percent();
            do {
                sent = Math.min(total, sent + PACKET_SIZE);
            } while (sent < total && percent() == before);
            sendProgress(percent());
            if (sent < total) {
                handler.post(this);
            } else {
                uploading = false;
                sendProgress(PROGRESS_COMPLETED);
                showNotification("Firmware upload completed");
                stopSelf();
            }
        }
    };

    private int percent() {
        return total == 0 ? 100 : (int) (sent * 100 / total);
    }

    private void sendProgress(int progress) {
        Intent broadcast = new Intent(BROADCAST_PROGRESS);
        broadcast.putExtra(EXTRA_DATA, progress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    private void showNotification(String text) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent target = new Intent(this, getNotificationTarget());
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Firmware upgrade",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle("Firmware upgrade")
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(this, 0, target, flags));
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
