/*
 * Base activity for screens that share one title bar: it sets a title_bar layout and routes every
 * subclass setContentView call into its container, then wires the menu, title, calendar, today,
 * share and sync controls and a Bluetooth indicator. A sync runs a fixed chain of singleton sync
 * calls on a background thread, started by the sync button or by a local broadcast, and reports
 * through a toast and onSyncSucceed. The connection-state receiver lives from onCreate to
 * onDestroy and the firmware-version receiver from onResume to onPause. The sync-request receiver
 * is active only after a subclass calls registerSyncRequestReceiver.
 */
package com.jaltatec.blesports;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltatec.blesports.dfu.auto.DfuAutoActivity;
import com.jaltatec.blesports.dfu.auto.GetDfuVersion;
import com.jaltatec.blesports.dfu.auto.GetVersionTask;
import com.jaltatec.blesports.login.LoginActivity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.menu.SlideMenuActivity;
import com.jaltatec.blesports.menu.SpinnerAdapter;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.blesports.sync.SyncHeartRate;
import com.jaltatec.blesports.sync.SyncPedometer;
import com.jaltatec.blesports.sync.SyncPedometerDetail;
import com.jaltatec.blesports.sync.SyncRank;
import com.jaltatec.blesports.sync.SyncSleep;
import com.jaltatec.blesports.sync.SyncSleepDetail;
import com.jaltatec.blesports.sync.SyncTarget;
import com.jaltatec.blesports.sync.SyncUserInfo;
import com.jaltatec.blesports.util.DateUtil;
import com.jaltatec.blesports.util.StringUtil;
import com.jaltatec.library.utils.Network;

import java.util.Calendar;
import java.util.Date;

public abstract class TitleBarActivity extends SlideMenuActivity {
    private static final String TAG = "TitleBarActivity";

    /**
     * Local broadcast action that makes this screen run a sync and an upgrade check, but only
     * while a subclass has registered syncRequestReceiver.
     */
    public static final String BROADCAST_REQUEST_SYNC = "com.jaltatec.blesports.BROADCAST_REQUEST_SYNC";

    /**
     * Request code that lets onActivityResult tell the calendar's reply apart from other results.
     */
    private static final int REQ_CALENDAR = 31;

    private TextView titleTv;
    private ImageView syncBtn;
    protected Button calendarBtn;
    protected Button todayBtn;
    protected ImageView bluetoothIv;
    /**
     * Host view for subclass content, assigned in onCreate before any subclass can call
     * setContentView.
     */
    private FrameLayout container;

    protected abstract String getTitleString();

    protected abstract int getTitleIcon();

    /**
     * Called when the today button is tapped; the subclass decides what today means for its data.
     */
    protected abstract void onTodayBtnClicked();

    /**
     * Supplies the plain text placed in the share intent's EXTRA_TEXT.
     */
    protected abstract String buildSharedText();

    /**
     * Runs on the main thread after every sync step has finished without an exception.
     */
    protected abstract void onSyncSucceed();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must call super: the overrides below add views to container, which is still null at
        // this point.
        super.setContentView(R.layout.title_bar);
        // Subclasses call setContentView after super.onCreate returns, so container is always set
        // by then.
        container = (FrameLayout) findViewById(R.id.container);
        initTitleBar();
        // Paired with unregisterBleStateReceiver in onDestroy, so the indicator updates even while
        // the screen is paused.
        registerBleStateReceiver();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with container as the root attaches the subclass layout under the title bar
        // instead of replacing it.
        LayoutInflater.from(this).inflate(layoutResID, container);
    }

    @Override
    public void setContentView(View view) {
        container.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        container.addView(view, params);
    }

    /**
     * Every control shares one listener that dispatches on the view id; findViewById assumes the
     * title_bar layout is already set.
     */
    private void initTitleBar() {
        titleTv = (TextView) findViewById(R.id.title_bar_name);
        titleTv.setText(getTitleString());
        titleTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(getTitleIcon()), null, null, null);
        titleTv.setOnClickListener(onClickListener);
        calendarBtn = (Button) findViewById(R.id.calendar_btn);
        calendarBtn.setOnClickListener(onClickListener);
        todayBtn = (Button) findViewById(R.id.today_btn);
        todayBtn.setOnClickListener(onClickListener);

        ImageView menuImg = (ImageView) findViewById(R.id.title_bar_menu_btn);
        menuImg.setOnClickListener(onClickListener);

        syncBtn = (ImageView) findViewById(R.id.ib_sync);
        syncBtn.setOnClickListener(onClickListener);

        ImageView shareBtn = (ImageView) findViewById(R.id.ib_share);
        shareBtn.setOnClickListener(onClickListener);

        bluetoothIv = (ImageView) findViewById(R.id.iv_bluetooth);

        // Only the initial state is read here; later changes arrive through bleStateReceiver.
        if (BleSportsApplication.getInstance().isBleConnected()) {
            bluetoothIv.setVisibility(View.VISIBLE);
        } else {
            bluetoothIv.setVisibility(View.INVISIBLE);
        }
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_bar_menu_btn:
                    // Toggles the slide menu: it opens while the main screen shows and closes
                    // otherwise.
                    if (slideMenu.isMainScreenShowing()) {
                        slideMenu.openMenu();
                    } else {
                        slideMenu.closeMenu();
                    }
                    break;
                case R.id.title_bar_name:
                    SpinnerAdapter spinnerAdapter = new SpinnerAdapter(TitleBarActivity.this, titleTv);
                    spinnerAdapter.go();
                    break;
                case R.id.ib_share:
                    onShareBtnClicked();
                    break;
                case R.id.ib_sync:
                    onSyncBtnClicked(v);
                    break;
                case R.id.calendar_btn:
                    onCalendarBtnClicked();
                    break;
                case R.id.today_btn:
                    onTodayBtnClicked();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, StringUtil.format("onActivityResult(): requestCode={0}, resultCode={1}", requestCode, resultCode));
        // Any other result code, such as a cancelled calendar, is ignored and no date callback
        // runs.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_CALENDAR:
                    // If the calendar returns no selectedDateMillis extra, the current time is
                    // used, so the callback gets today's date.
                    long ms = data.getLongExtra("selectedDateMillis", Calendar.getInstance().getTimeInMillis());
                    onCalendarSelectDate(DateUtil.millis2Date(ms));
                    break;
            }
        }
    }

    protected void onCalendarBtnClicked() {
        Intent intent = new Intent(this, CalendarActivity.class);
        startActivityForResult(intent, REQ_CALENDAR);
    }

    /**
     * Empty hook; subclasses override it to reload data for the chosen date.
     */
    protected void onCalendarSelectDate(Date date) {
    }

    protected void onShareBtnClicked() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, buildSharedText());
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }

    /**
     * onSyncBtnClicked calls this first, even when the device is offline or the user is not logged
     * in.
     */
    protected void saveTodayOnlineData() {
        // do nothing; subclasses may override to save today's data before syncing
    }

    /**
     * Spins the sync icon on the main thread, runs every sync step off it, then stops the spin and
     * reports the result.
     */
    public class SyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            Animation rotateAnimation = AnimationUtils.loadAnimation(TitleBarActivity.this, R.anim.rotate);
            syncBtn.startAnimation(rotateAnimation);

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The steps run in this order; the first exception skips all later steps, while work
            // done by earlier steps stays.
            try {
                SyncUserInfo.getInstance().sync();

                SyncTarget.getInstance().sync();

                SyncPedometer.getInstance().sync();

                SyncPedometerDetail.getInstance().sync();

                SyncSleep.getInstance().sync();

                SyncSleepDetail.getInstance().sync();

                SyncHeartRate.getInstance().sync();

                SyncRank.getInstance().sync();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The animation is cleared on both success and failure, so the icon never keeps
            // spinning.
            syncBtn.clearAnimation();

            if (result) {
                // Uses the application context, so the toast does not hold the activity.
                Toast.makeText(BleSportsApplication.getInstance(), R.string.sync_succeed, Toast.LENGTH_SHORT).show();
                onSyncSucceed();
            } else {
                Toast.makeText(BleSportsApplication.getInstance(), R.string.sync_failed, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Saves today's data first, then picks one of three paths: warn when offline, open login when
     * there is no user id, otherwise sync.
     */
    public void onSyncBtnClicked(View v) {
        saveTodayOnlineData();

        if (!Network.isConnected(this)) {
            showNetworkToast();
        } else if (LoginConfig.getUserId() == null) {
            // 如果没登入，提示登入
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            new SyncTask().execute();
        }
    }

    private void showNetworkToast() {
        Toast.makeText(BleSportsApplication.getInstance(), R.string.network_abnormal, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with unregisterDfuReceiver in onPause, so version broadcasts are handled only
        // while this screen is in the foreground.
        registerDfuReceiver();
    }

    @Override
    protected void onPause() {
        unregisterDfuReceiver();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and releases the receiver registered in onCreate.
        unregisterBleStateReceiver();
    }



    /**
     * 注销同步请求接收器
     */
    protected void unregisterSyncRequestReceiver() {
        // Subclasses must pair this with registerSyncRequestReceiver; the base class never calls
        // either one.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(syncRequestReceiver);
    }

    /**
     * 注册同步请求接收器
     */
    protected void registerSyncRequestReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_REQUEST_SYNC);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(syncRequestReceiver, intentFilter);
    }

    /**
     * On a matching broadcast it first tries a sync and then checks for an upgrade, each with its
     * own guards.
     */
    private final BroadcastReceiver syncRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive,action=" + action);
            if (BROADCAST_REQUEST_SYNC.equals(action)) {
                onReceivedSyncRequest();

                // The upgrade check does not depend on login and runs even when the sync step was
                // skipped.
                doCheckUpgrade();
            }
        }
    };

    private void doCheckUpgrade() {
        // When offline the check is skipped silently, with no toast.
        if (Network.isConnected(this)) {
            new GetVersionTask(this, false).execute();
        }
    }

    /**
     * Unlike the button path, a missing user id makes the request a no-op instead of opening
     * login, and saveTodayOnlineData is not called.
     */
    private void onReceivedSyncRequest() {
        if (LoginConfig.getUserId() != null) {
            if (!Network.isConnected(this)) {
                showNetworkToast();
            } else {
                new SyncTask().execute();
            }
        }
    }

    /**
     * 注销蓝牙状态广播接收器
     */
    protected void unregisterBleStateReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(bleStateReceiver);
    }

    /**
     * 注册蓝牙状态广播接收器
     */
    protected void registerBleStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BlePedoOperation.BROADCAST_CONNECT_STATE);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(bleStateReceiver, filter);
    }

    private final BroadcastReceiver bleStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive,action=" + action);

            if (BlePedoOperation.BROADCAST_CONNECT_STATE.equals(action)) {
                // A broadcast without this extra counts as disconnected and hides the indicator.
                boolean isConnected = intent.getBooleanExtra(BlePedoOperation.EXTRA_IS_CONNECTED, false);

                onConnectStateChanged(isConnected);
            }

        }

    };

    /**
     * Connecting shows the icon and starts the flick animation; disconnecting hides it and stops
     * the animation.
     */
    protected void onConnectStateChanged(boolean isConnected) {
        if (isConnected) {
            bluetoothIv.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.flick);
            bluetoothIv.startAnimation(animation);
        } else {
            bluetoothIv.setVisibility(View.INVISIBLE);
            bluetoothIv.clearAnimation();
        }
    }

    private void unregisterDfuReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(dfuReceiver);
    }

    private void registerDfuReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GetDfuVersion.BROADCAST_DFU_VERSION);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(dfuReceiver, intentFilter);
    }

    /**
     * Passes the broadcast's version and path extras, this activity and false to
     * DfuAutoActivity.onGotDfuVersion.
     */
    private final BroadcastReceiver dfuReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (GetDfuVersion.BROADCAST_DFU_VERSION.equals(action)) {
                String version = intent.getStringExtra(GetDfuVersion.VERSION);
                String path = intent.getStringExtra(GetDfuVersion.PATH);
                DfuAutoActivity.onGotDfuVersion(version, path, TitleBarActivity.this, false);
            }

        }

    };

}
