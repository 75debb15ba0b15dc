/*
 * Stand-in for Nordic Semiconductor's Android DFU library (no.nordicsemi.android.dfu.DfuBaseService),
 * which no registry here serves. It sends nothing over Bluetooth: it reads the firmware file it is
 * started with and reports the upload's progress and end as a DFU service does.
 *
 * Start it (startService) with EXTRA_DEVICE_ADDRESS (and optionally EXTRA_DEVICE_NAME) and the file
 * as EXTRA_FILE_PATH (String) or EXTRA_FILE_URI (Uri); the path wins when both are given. A ".hex"
 * file must be Intel HEX and its data bytes are what is sent; any other file is sent as it is.
 *
 * Reports go through android.support.v4.content.LocalBroadcastManager (register there, not with
 * Context.registerReceiver). Every report carries EXTRA_DEVICE_ADDRESS (null only with
 * ERROR_DEVICE_MISSING).
 * - BROADCAST_PROGRESS, int EXTRA_DATA: PROGRESS_STARTING, then the percentages 0 to 100, then
 *   PROGRESS_COMPLETED; PROGRESS_ABORTED instead when the service is stopped mid-upload.
 * - BROADCAST_ERROR, int EXTRA_DATA: ERROR_DEVICE_MISSING (no address), ERROR_FILE_NOT_FOUND (no file
 *   given, or none there), ERROR_FILE_IO_EXCEPTION (unreadable), ERROR_FILE_INVALID (empty, or a
 *   broken HEX file). Nothing else is sent for that request.
 * Requests run one after another like an IntentService, each step a message on the main thread (so
 * under Robolectric idling the main looper runs an upload to its end); the service stops itself
 * after the last one. A notification that opens getNotificationTarget() shows while it works.
 */
package no.nordicsemi.android.dfu;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.UUID;

public abstract class DfuBaseService extends Service {
    private static final String TAG = "DfuBaseService";

    /** The service a device in DFU mode (Nordic's legacy bootloader) advertises. */
    public static final UUID DFU_SERVICE_UUID = UUID.fromString("00001530-1212-EFDE-1523-785FEABCD123");

    public static final String EXTRA_DEVICE_ADDRESS = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_DEVICE_NAME = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME";
    public static final String EXTRA_FILE_PATH = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH";
    public static final String EXTRA_FILE_URI = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_URI";
    public static final String EXTRA_DATA = "no.nordicsemi.android.dfu.extra.EXTRA_DATA";

    public static final String BROADCAST_PROGRESS = "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS";
    public static final String BROADCAST_ERROR = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR";

    public static final int PROGRESS_STARTING = -1;
    public static final int PROGRESS_COMPLETED = -2;
    public static final int PROGRESS_ABORTED = -3;

    public static final int ERROR_DEVICE_MISSING = 1;
    public static final int ERROR_FILE_NOT_FOUND = 2;
    public static final int ERROR_FILE_IO_EXCEPTION = 3;
    public static final int ERROR_FILE_INVALID = 4;

    /** Bytes a packet carries; progress advances packet by packet. */
    private static final int PACKET_SIZE = 20;
    private static final int NOTIFICATION_ID = 283;
    private static final String CHANNEL_ID = "dfu";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<Intent> requests = new ArrayDeque<Intent>();
    private final ArrayDeque<Integer> startIds = new ArrayDeque<Integer>();
    /** The request being uploaded, null while idle. */
    private String address;
    private int total;
    private int sent;

    /** The activity the notification opens. */
    protected abstract Class<? extends Activity> getNotificationTarget();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        requests.add(intent != null ? intent : new Intent());
        startIds.add(startId);
        if (address == null && requests.size() == 1) {
            handler.post(nextRequest);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (address != null) {
            sendProgress(PROGRESS_ABORTED);
            showNotification("Firmware upload cancelled");
            address = null;
        }
        super.onDestroy();
    }

    private final Runnable nextRequest = new Runnable() {
        @Override
        public void run() {
            Intent intent = requests.peek();
            if (intent == null) {
                return;
            }
            String deviceAddress = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
            if (deviceAddress == null) {
                finishRequest(null, ERROR_DEVICE_MISSING);
                return;
            }
            int size;
            try {
                size = readFirmwareSize(intent);
            } catch (FileNotFoundException e) {
                finishRequest(deviceAddress, ERROR_FILE_NOT_FOUND);
                return;
            } catch (IOException e) {
                finishRequest(deviceAddress, ERROR_FILE_IO_EXCEPTION);
                return;
            } catch (IllegalArgumentException e) {
                finishRequest(deviceAddress, ERROR_FILE_INVALID);
                return;
            }
            if (size == 0) {
                finishRequest(deviceAddress, ERROR_FILE_INVALID);
                return;
            }
            address = deviceAddress;
            total = size;
            sent = 0;
            String name = intent.getStringExtra(EXTRA_DEVICE_NAME);
            showNotification("Uploading firmware to " + (name != null ? name : address));
            sendProgress(PROGRESS_STARTING);
            sendProgress(0);
            handler.post(sendPackets);
        }
    };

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
                sendProgress(PROGRESS_COMPLETED);
                showNotification("Firmware upload completed");
                String done = address;
                address = null;
                finishRequest(done, 0);
            }
        }
    };

    private int percent() {
        return (int) (sent * 100L / total);
    }

    /** Reports error (if not 0), drops the request and goes on with the next one or stops. */
    private void finishRequest(String deviceAddress, int error) {
        if (error != 0) {
            Log.w(TAG, "DFU error " + error + " for " + deviceAddress);
            Intent broadcast = new Intent(BROADCAST_ERROR);
            broadcast.putExtra(EXTRA_DEVICE_ADDRESS, deviceAddress);
            broadcast.putExtra(EXTRA_DATA, error);
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
            showNotification("Firmware upload failed");
        }
        requests.poll();
        int startId = startIds.poll();
        if (requests.isEmpty()) {
            stopSelf(startId);
        } else {
            handler.post(nextRequest);
        }
    }

    private void sendProgress(int progress) {
        Intent broadcast = new Intent(BROADCAST_PROGRESS);
        broadcast.putExtra(EXTRA_DEVICE_ADDRESS, address);
        broadcast.putExtra(EXTRA_DATA, progress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /** The number of bytes to send: the data bytes of a HEX file, else the file's length. */
    private int readFirmwareSize(Intent intent) throws IOException {
        String path = intent.getStringExtra(EXTRA_FILE_PATH);
        Uri uri = intent.getParcelableExtra(EXTRA_FILE_URI);
        InputStream in;
        String name;
        if (path != null) {
            in = new FileInputStream(path);
            name = path;
        } else if (uri != null) {
            in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                    : getContentResolver().openInputStream(uri);
            name = String.valueOf(uri.getLastPathSegment());
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
        } else {
            throw new FileNotFoundException("no firmware file given");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        if (!name.toLowerCase().endsWith(".hex")) {
            return bytes.size();
        }
        return hexDataSize(bytes.toString("US-ASCII"));
    }

    /** Counts the data bytes of Intel HEX text; IllegalArgumentException when it is broken. */
    private static int hexDataSize(String text) throws IOException {
        BufferedReader reader = new BufferedReader(new StringReader(text));
        int size = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0) {
                continue;
            }
            if (line.charAt(0) != ':' || line.length() < 11 || line.length() % 2 == 0) {
                throw new IllegalArgumentException("not a HEX record: " + line);
            }
            int sum = 0;
            for (int i = 1; i < line.length(); i += 2) {
                sum += Integer.parseInt(line.substring(i, i + 2), 16); // NumberFormatException is an IAE
            }
            int count = Integer.parseInt(line.substring(1, 3), 16);
            int type = Integer.parseInt(line.substring(7, 9), 16);
            if ((sum & 0xFF) != 0 || line.length() != 11 + 2 * count) {
                throw new IllegalArgumentException("bad HEX record: " + line);
            }
            if (type == 1) {
                return size;
            }
            if (type == 0) {
                size += count;
            }
        }
        throw new IllegalArgumentException("HEX file has no end record");
    }

    private void showNotification(String text) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent target = new Intent(this, getNotificationTarget());
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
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
