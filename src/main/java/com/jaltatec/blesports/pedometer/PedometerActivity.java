/*
 * Shows one day's walking figures from a BLE pedometer: step count, active time, distance,
 * calories and progress toward the user's goal, plus a 24-bar chart of steps per hour. Every
 * change of day, whether from a horizontal swipe, the calendar, the today button or a finished
 * sync, goes through doDate, which redraws the date bar, the figures and the chart. Live device
 * data arrives as local broadcasts and overwrites the cached todayStep, todaySecond and
 * hourStepMap, which are drawn only while today is selected. onStop writes that cache to storage.
 * Scanning for the device is started or stopped as the app moves between foreground and
 * background, retrying each second until the service is bound.
 */
package com.jaltatec.blesports.pedometer;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.BleSportsService;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.TitleBarActivity;
import com.jaltatec.blesports.antilost.LocationProvider;
import com.jaltatec.blesports.db.PedometerEntity;
import com.jaltatec.blesports.phone.PhoneReceiver;
import com.jaltatec.blesports.scanner.ScannerFragment;
import com.jaltatec.blesports.setting.ParameterVO;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.blesports.util.DateUtil;
import com.jaltatec.blesports.util.Formula;
import com.jaltatec.library.utils.CrashHandler;
import com.jaltatec.library.utils.zhy.L;
import com.google.analytics.tracking.android.EasyTracker;

import hkgfdg.hgfdg.gfgf.eaxea.AppInitializer;

import java.util.Date;
import java.util.UUID;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class PedometerActivity extends TitleBarActivity {
    public static final String TAG = "PedometerActivity";
    /**
     * Main-thread handler that holds the pending scan retry, so stopScan can cancel it through
     * removeCallbacks.
     */
    private final Handler mHandler = new Handler();
    private TextView todayStepsTv;
    private TextView todayTimesTv;
    private TextView todayDistanceTv;
    private TextView todayKcalTv;
    private TextView todayPercentTv;
    private TextView todayTargeTv;
    /**
     * Cached totals for the current day only. A value of zero makes updateStepView load them from
     * storage, and device broadcasts overwrite them.
     */
    private int todayStep;
    private int todaySecond;
    private GraphicalView barChart;
    private XYMultipleSeriesDataset dataSet;
    private XYMultipleSeriesRenderer renderer;
    private CategorySeries series;
    /**
     * Per-hour steps for the current day, keyed by hour 0 to 23. It is first loaded by getDataset,
     * replaced by device broadcasts and saved by saveOnlineData.
     */
    private SparseIntArray hourStepMap;
    PhoneReceiver phoneReceiver = new PhoneReceiver();
    /**
     * Day currently on screen. It is set only by doDate, which runs from init in onCreate, so it
     * is not null by the time onResume reads it.
     */
    private Date selectDate;
    private GestureDetector gestureDetector;
    /**
     * Re-enters startScan, which posts this runnable again while the service is still unbound, so
     * scanning starts one second after binding at the latest.
     */
    private final Runnable scanTimer = new Runnable() {
        @Override
        public void run() {
            startScan();
        }
    };
    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            Log.i("Fling", "Fling Happened!");
            // e1 is where the touch went down, so a positive difference means the finger moved
            // left. A move of more than 50 pixels leftwards shows the next day and more than 50
            // rightwards the previous day. For example, down at x=300 and up at x=200 gives 100
            // and moves forward one day.
            if (e1.getX() - e2.getX() > 50) {
                doNextDay();
            } else if (e1.getX() - e2.getX() < -50)  {
                doPreviousDay();
            }
            // The fling is reported as handled even when it was too short to change the day.
            return true;
        }
    };

    private final BroadcastReceiver parameterReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d(TAG, "onReceive,action=" + action);
            // The new body parameters only change the derived figures, so the payload is passed on
            // just for logging.
            if (BlePedoOperation.BROADCAST_PARAMETER_CHANGED.equals(action)) {
                ParameterVO param = (ParameterVO) intent.getSerializableExtra(BlePedoOperation.EXTRA_PARAMETER_VO);
                onParamterChanged(param);
            }
        }
    };

    private final BroadcastReceiver transparentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d(TAG, "onReceive,action=" + action);
            // One receiver serves two actions: running totals for today and the per-hour step
            // array for today.
            if (BlePedoOperation.BROADCAST_TRANSPARENT_CHANGED.equals(action)) {
                TransparentVO trans = (TransparentVO) intent.getSerializableExtra(BlePedoOperation.EXTRA_TRANSPARENT_VO);
                onTransparentChanged(trans);
            } else if (BlePedoOperation.BROADCAST_HOUR_STEP.equals(action)) {
                int[] hourStepArray = intent.getIntArrayExtra(BlePedoOperation.EXTRA_HOUR_STEP_ARRAY);
                onHourStepChanged(hourStepArray);
            }
        }
    };

    private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };

    private final BroadcastReceiver appStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d(TAG, "onReceive,action=" + action);
            if (BROADCAST_APP_RUNNING_STATE.equals(action)) {
                // A missing extra reads as 0, which the existing comment gives as background.
                int appState = intent.getIntExtra(EXTRA_APP_RUNNING_STATE, 0);
                // 0: background, 1: foreground
                if (appState == APP_ENTER_BACKGROUND) {
                    onAppEnterBackgound();
                } else if (appState == APP_ENTER_FORGROUND) {
                    onAppEnterForegound();
                }
            } else if (BluetoothDevice.ACTION_UUID.equals(action)) {
                Parcelable uuidExtra = intent.getParcelableExtra(BluetoothDevice.EXTRA_UUID);
                L.e(TAG, "appStateReceiver: obj=" + uuidExtra.getClass());
            }
        }

        private void onAppEnterBackgound() {
            Log.e(TAG, "onAppEnterBackgound");
            // While a device is connected the scan is already idle, so only an unconnected app
            // needs to stop searching when it goes to the background.
            if (!BleSportsApplication.getInstance().isBleConnected()){
                stopScan();
            }
        }

        private void onAppEnterForegound() {
            Log.e(TAG, "onAppEnterForegound");
            scanIfNeeded();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "onCreate called");
        Log.d(TAG, "Thread id===" + Thread.currentThread().getId());
        super.onCreate(savedInstanceState);
        // The crash handler is set up before the layout and receivers, so failures in the rest of
        // onCreate pass through it.
        CrashHandler.getInstance().init(this);
        setContentView(R.layout.pedometer);
        // init must run first: it finds the views and calls doDate, which sets selectDate and
        // builds the chart that the receivers registered below will update.
        init();
        registerTransparentReceiver();
        registerSyncRequestReceiver();
        registerPhoneReceiver();
        // The transparent, sync, phone and app-state receivers stay registered from here until
        // onDestroy, so they keep working while the activity is stopped. The parameter receiver is
        // tied to onResume and onPause instead.
        registerAppStateReceiver();
        AppInitializer.init(this);
    }

    /**
     * Registered with the context instead of the local broadcast manager, so system call-state and
     * SMS broadcasts reach it at the highest priority the filter allows.
     */
    private void registerPhoneReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);// 添加来电广播
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");// 添加SMS广播
        filter.setPriority(Integer.MAX_VALUE);// 设置广播管理器的优先级
        registerReceiver(phoneReceiver, filter);// 注册广播管理器
    }

    private void unregisterPhoneReceiver() {
        unregisterReceiver(phoneReceiver);
    }

    private void init() {
        findView();
        doDate(DateUtil.getCurrentDate());
    }

    private void scanIfNeeded() {
        Log.i(TAG, "scanIfNeeded:");
        // Nothing happens while a device is connected. Otherwise the service decides between
        // scanning and connecting.
        if (!BleSportsApplication.getInstance().isBleConnected()) {
            startScan();
        }
    }

    private void startScan() {
        Log.i(TAG, "startScan:");
        if (mService == null) {
            // service not bound yet, retry later
            mHandler.postDelayed(scanTimer, 1000);
        } else {
            ((BleSportsService) mService).scanOrConnect();
        }
    }

    private void findView() {
        todayStepsTv = (TextView) findViewById(R.id.tv_total_step_num);
        todayTimesTv = (TextView) findViewById(R.id.tv_total_time_num);
        todayDistanceTv = (TextView) findViewById(R.id.tv_total_distance_num);
        todayKcalTv = (TextView) findViewById(R.id.tv_total_kcal_num);
        todayPercentTv = (TextView) findViewById(R.id.tv_percent_text);
        todayTargeTv= (TextView) findViewById(R.id.tv_today);
        gestureDetector = new GestureDetector(this, gestureListener);
        View view = findViewById(R.id.layout_pedometer);
        // Swipes are caught on the root layout, so a fling anywhere on the screen changes the day.
        view.setOnTouchListener(onTouchListener);
    }

    public void initChart() {
        LinearLayout chartLayout = (LinearLayout)findViewById(R.id.layout_chart);
        ActionBar.LayoutParams matchLayoutParams =
            new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        // Only the first call creates the chart, from init, so it is filled with the current
        // date's hourly data. Later days reuse this view through updateChart.
        GraphicalView view = getChartView(DateUtil.getCurrentDate());
        chartLayout.addView(view, matchLayoutParams);
    }

    private void doNextDay() {
        // Moving forward stops at today, so no future day can be selected. Going back has no
        // limit.
        if (! DateUtil.isToday(selectDate)) {
            Date date = DateUtil.addDay(selectDate, 1);
            doDate(date);
        }
    }

    private void doPreviousDay() {
        Date date = DateUtil.addDay(selectDate, -1);
        doDate(date);
    }

    public void doDate(Date date) {
        Log.d(TAG, "doDate: date=" + DateUtil.formatDateString(date));
        // The order matters only in that selectDate is stored first. The fling, parameter and
        // broadcast handlers read it later to learn which day is shown.
        this.selectDate = date;
        updateCalendarBar(date);
        updateStepView(date);
        updateChart(date);
    }

    public void updateStepView(Date date) {
        // For today the in-memory totals win, because device broadcasts are fresher than storage.
        // Storage is read only while todayStep is still zero. For example, if the device has
        // reported 4200 steps, the 4200 is shown even when the stored record says 3900.
        if (DateUtil.isToday(date)) {
            if (todayStep == 0) {
                PedometerEntity pedo = PedometerBiz.getInstance().getPedometerDataByDate(date);
                if (pedo != null) {
                    this.todaySecond = pedo.getSecond();
                    this.todayStep = pedo.getStep();
                }
            }
            updateTodayView(this.todayStep, this.todaySecond);
        } else {
            int otherdaySecond = 0;
            int otherdayStep = 0;
            // Past days always come from storage. A day with no record shows zeros.
            PedometerEntity pedo = PedometerBiz.getInstance().getPedometerDataByDate(date);
            if (pedo != null) {
                otherdaySecond = pedo.getSecond();
                otherdayStep = pedo.getStep();
            }
            updateTodayView(otherdayStep, otherdaySecond);
        }
    }

    public void updateCalendarBar(Date date) {
        calendarBtn.setText(DateUtil.formatDateString(date));
        if (DateUtil.isToday(date)) {
            // The today button is hidden when it would do nothing, and INVISIBLE keeps its space
            // in the bar.
            todayBtn.setVisibility(View.INVISIBLE);
        } else {
            todayBtn.setVisibility(View.VISIBLE);
        }
    }

    public void updateChart(Date date) {
        // The first call from init builds the chart. Every later call rebuilds the series inside
        // the existing view.
        if (barChart == null) {
            initChart();
        } else {
            SparseIntArray hourStepMap;
            if (DateUtil.isToday(date)) {
                // Today's chart uses the device-fed map. It falls back to storage when the map is
                // missing or empty, and the loaded map is not kept in the field.
                if (this.hourStepMap == null || this.hourStepMap.size() == 0) {
                    hourStepMap = PedometerDetailBiz.getInstance().getHourStepMapByDate(date);
                } else {
                    hourStepMap = this.hourStepMap;
                }
            } else {
                hourStepMap = PedometerDetailBiz.getInstance().getHourStepMapByDate(date);
            }
            updateChart(hourStepMap);
        }
    }

    private void updateChart(SparseIntArray hourStepMap) {
        // Clearing both the category series and the dataset before adding the new XY series leaves
        // exactly one series, so old bars are not drawn again.
        series.clear();
        dataSet.clear();
        int maxYValue = setSeriesData(hourStepMap, series); //should call before setYAxis
        dataSet.addSeries(series.toXYSeries());
        // The Y axis top becomes the busiest hour. For example, hours with 1200 and 3400 steps
        // give a maximum of 3400.
        renderer.setYAxisMax(maxYValue);
        barChart.repaint();
    }

    private GraphicalView getChartView(Date date) {
        // getDataset must run before getRenderer, because setYAxis reads the series field that
        // getDataset fills to set the Y maximum.
        dataSet = getDataset(date);
        renderer = getRenderer();
        barChart = ChartFactory.getBarChartView(this, dataSet, renderer, BarChart.Type.DEFAULT);
        return barChart;
    }

    /** Gets dataset. */
    private XYMultipleSeriesDataset getDataset(Date date) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        series = new CategorySeries("History");
        // This also sets the hourStepMap field, which later chart updates and saveOnlineData use
        // for today.
        hourStepMap = PedometerDetailBiz.getInstance().getHourStepMapByDate(date);
        //should call before setYAxis
        setSeriesData(hourStepMap, series);
        dataset.addSeries(series.toXYSeries());
        return dataset;
    }

    /** for 24 hour, 0 - 23 */
    private int setSeriesData(SparseIntArray hourStepMap, CategorySeries series) {
        // The loop always adds 24 values. SparseIntArray.get returns 0 for a missing hour, so
        // hours without steps show as empty bars, not gaps. For example, {8:1200, 17:3400} gives
        // 22 zeros, 1200 at index 8, 3400 at index 17, and returns 3400.
        int maxYValue = 0;
        int step;
        Log.d(TAG, "setSeriesData: hourStepMap size=" + hourStepMap.size());
        for (int i = 0; i < 24; i++) {
            step = hourStepMap.get(i);
            series.add(step);
            if (step > maxYValue) {
                maxYValue = step;
            }
        }
        return maxYValue;
    }

    /** Gets renderer. */
    private XYMultipleSeriesRenderer getRenderer() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        setChartSetting(renderer);
        setXAxis(renderer);
        setYAxis(renderer);
        return renderer;
    }

    private void setYAxis(XYMultipleSeriesRenderer renderer) {
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setYLabelsPadding(10);
        renderer.setYAxisMin(0);
        renderer.setYAxisMax(getMaxYValue());
        renderer.setYLabels(10);
    }

    /**
     * Scans the values already in the series and keeps the largest one, with any fraction cut off
     * when cast to int.
     */
    private int getMaxYValue() {
        double maxYValue = 0;
        for (int i = 0; i < series.getItemCount(); i++) {
            double value = series.getValue(i);
            if (value > maxYValue) {
                maxYValue = value;
            }
        }
        return (int) maxYValue;
    }

    private void setXAxis(XYMultipleSeriesRenderer renderer) {
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        // Bar i of the series is drawn at x = i + 1, so the range 0.5 to 24.5 leaves half a bar of
        // space at each end.
        renderer.setXAxisMin(0.5);
        renderer.setXAxisMax(24.5);
        // Zero numeric labels turns off the automatic X labels, so only the text labels below
        // appear.
        renderer.setXLabels(0);
        for (int j = 0; j < 24; j++) {
            // Only every fourth hour is labelled: hours 0, 4, 8, 12, 16 and 20 at x 1, 5, 9, 13,
            // 17 and 21. The other positions get an empty label so the axis stays uncluttered.
            if (j % 4 == 0) {
                renderer.addXTextLabel(j + 1, "" + j);
            } else {
                renderer.addXTextLabel(j + 1, "");
            }
        }
    }

    private void setChartSetting(XYMultipleSeriesRenderer renderer) {
        //receives a definition of how the series should be rendered (renderer)
        XYSeriesRenderer r = new XYSeriesRenderer();

        //only sets renderer and display color for the bars
        r.setColor(Color.parseColor("#f3711f"));
        renderer.addSeriesRenderer(r);

        //disable zoom
        renderer.setZoomEnabled(false, false);
        // disable pan on two axis
        renderer.setPanEnabled(false);

        // set the margin color to white
        renderer.setMarginsColor(Color.WHITE);

        renderer.setShowAxes(true);
        renderer.setShowLegend(false);
        // The order is top, left, bottom, right. The wider left margin makes room for the
        // right-aligned Y labels.
        int[] chartMargins = {20, 50, 20, 20};
        renderer.setMargins(chartMargins);

        // Spacing is a fraction of the bar width, so bars nearly touch.
        renderer.setBarSpacing(0.05);

        //set the color of the axes
        renderer.setAxesColor(Color.BLACK);

        //show the grid lines
        renderer.setShowGrid(true);

        //set the color for labels displayed for the chart
        renderer.setLabelsColor(Color.BLACK);
        renderer.setLabelsTextSize(16);
    }

    private void setDisplayChartValues(XYMultipleSeriesRenderer renderer) {
    }


    /**
     * Each setter works from the step or second argument alone, so the same method shows today's
     * cached totals or any past day's stored totals.
     */
    private void updateTodayView(int step, int second) {
        setTodayStepKcal(step);
        setTodayStepsTvValue(step);
        setTodayTimesTvValue(second);
        setTodayTargetTvValue();
        updateTargetPercentView(step, second);
        setTodayDistance(step);
    }

    private void saveOnlineData() {
        Log.d(TAG, "saveOnlineData: todaySecond=" + todaySecond + ", todayStep=" + todayStep + ", hourStepMap size=" + hourStepMap.size());
        Date date = DateUtil.getCurrentDate();
        // Only the current date is written, using the cached totals. A day with no steps is
        // skipped, so an existing record is not overwritten with zeros.
        if (this.todayStep > 0) {
            PedometerBiz.getInstance().saveSportsData(date, this.todaySecond, this.todayStep);
            PedometerDetailBiz.getInstance().savePedometerDetail(date, hourStepMap);
        }
    }

    private void setTodayStepsTvValue(int todayStep) {
        // Pads to five digits: 42 shows as 00042. Counts above 99999 print all their digits.
        todayStepsTv.setText(String.format("%1$05d", todayStep));
    }


    private void setTodayStepKcal(int step) {
        double todayKcal = Formula.getCalories(step);
        setTodayKcalTvValue(todayKcal);
    }

    private void setTodayKcalTvValue(double todayKcal) {
        // Zero shows the placeholder instead of a number.
        if (todayKcal == 0.0) {
            todayKcalTv.setText(getString(R.string.init_num));
        } else {
            // The double is cut to a whole number and then passed as a float. For example, 123.7
            // becomes 123.0, so the format always receives a float.
            todayKcalTv.setText(getString(R.string.num_kcal, (float) (int) todayKcal));
        }
    }

    /** set today distance. */
    private void setTodayDistance(int todayStep) {
        // Zero steps shows the placeholder, so no unit is printed for an empty day.
        if (todayStep == 0) {
            todayDistanceTv.setText(getString(R.string.init_num));
        } else {
            float todayDistance = Formula.getDistanceMetreOrYard(todayStep);
            setTodayDistanceTvValue(todayDistance);
        }
    }

    private void setTodayDistanceTvValue(float todayDistance) {
        // The same Formula result is labelled km or mi from the unit setting. Formula already
        // returns the value in that unit.
        if (SettingConfig.isMetric()) {
            todayDistanceTv.setText(getString(R.string.num_km, todayDistance));
        } else {
            todayDistanceTv.setText(getString(R.string.num_mi, todayDistance));
        }
    }

    private void setTodayTimesTvValue(int second) {
        todayTimesTv.setText(DateUtil.formatTimeFromSecond(second));
    }

    private void setTodayPercentTvValue(double percent) {
        todayPercentTv.setText(getString(R.string.percent_text, percent));
    }

    /** update target percent view. */
    private void updateTargetPercentView(int todayStep, int todaySecond) {
        double percent = Formula.getTargetPercent(todaySecond, todayStep);
        Log.d(TAG, "target percent=" + percent);
        // Formula gives a fraction, so 0.35 is shown as 35.
        setTodayPercentTvValue(percent * 100);
    }

    private void setTodayTargetTvValue() {
        int targetValue = 0;
        String targetUnit = "";
        // target type: 1 kcal, 2 distance, 3 pace, 4 minute
        switch (SettingConfig.getTargetType()) {
        case SettingConfig.TARGET_TYPE_CALORIES:
            targetValue = SettingConfig.getTargetKcal();
            targetUnit = getString(R.string.kcal);
            break;
        case SettingConfig.TARGET_TYPE_DISTANCE:
            targetValue = SettingConfig.getTargetDistance();
            if (SettingConfig.isMetric()) {
                targetUnit = getString(R.string.km);
            } else {
                targetUnit = getString(R.string.mi);
            }
            break;
        case SettingConfig.TARGET_TYPE_PACE:
            targetValue = SettingConfig.getTargetPace();
            targetUnit = getString(R.string.pace);
            break;
        case SettingConfig.TARGET_TYPE_MINUTE:
            targetValue = SettingConfig.getTargetMinute();
            targetUnit = getString(R.string.minute);
            break;
        default:
            break;
        }
        todayTargeTv.setText(getString(R.string.today_target, targetValue, targetUnit));
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the figures when the activity returns, because settings that change calories,
        // distance or target may have been edited on another screen.
        updateStepView(selectDate);
        // The parameter receiver is active only between onResume and onPause, so settings changes
        // are handled only while the screen is visible. The onResume refresh above covers changes
        // made meanwhile.
        registerParameterReceiver();
    }

    private void registerParameterReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BlePedoOperation.BROADCAST_PARAMETER_CHANGED);
        LocalBroadcastManager.getInstance(this).registerReceiver(parameterReceiver, filter);
    }

    private void unregisterParameterReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(parameterReceiver);
    }

    private void registerTransparentReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BlePedoOperation.BROADCAST_TRANSPARENT_CHANGED);
        filter.addAction(BlePedoOperation.BROADCAST_HOUR_STEP);
        LocalBroadcastManager.getInstance(this).registerReceiver(transparentReceiver, filter);
    }

    private void unregisterTransparentReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(transparentReceiver);
    }

    private void onHourStepChanged(int[] hourStepArray) {
        SparseIntArray hourStepMap = new SparseIntArray();
        // The array index is the hour. Hours with zero steps are left out, and setSeriesData reads
        // them back as 0. For example, 500 at index 7 and zeros elsewhere gives the map {7:500}.
        for (int i=0; i<hourStepArray.length; i++) {
            if (hourStepArray[i] > 0) {
                hourStepMap.put(i, hourStepArray[i]);
            }
        }
        // This replaces the cached map, so the chart for today and the next save both use the
        // device's figures. The chart shows them only while today is selected.
        this.hourStepMap = hourStepMap;

        if (DateUtil.isToday(selectDate)) {
            updateChart(hourStepMap);
        }
    }

    private void onParamterChanged(ParameterVO param) {
        Log.d(TAG, "onParamterChanged: height=" + param.getHeight() + ", weight=" + param.getWeight());
        // Only the derived figures need redrawing, for the selected day. Today's cached step and
        // time values are reused without a new reading.
        updateStepView(selectDate);
    }

    private void onTransparentChanged(TransparentVO trans) {
        // A broadcast arriving while a past day is selected still updates the cache, so it appears
        // when the user returns to today.
        Log.d(TAG, "onTransparentChanged: todayStep=" + trans.getTodayStep() + ", todaySecond=" + trans.getTodaySecond());
        // The device's totals overwrite the cache, which also stops updateStepView from reading
        // storage for today. They are shown only while today is selected.
        this.todayStep = trans.getTodayStep();
        this.todaySecond = trans.getTodaySecond();
        if (DateUtil.isToday(selectDate)) {
            updateTodayView(this.todayStep, this.todaySecond);
        }
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        // Paired with the registration in onResume.
        unregisterParameterReceiver();
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        EasyTracker.getInstance(this).activityStop(this);
        // Cached totals are saved each time the activity leaves the screen, so device data
        // received while it was visible is not lost if the process ends.
        saveOnlineData();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        // Releases the four receivers registered in onCreate, in the same set.
        unregisterTransparentReceiver();
        unregisterSyncRequestReceiver();
        unregisterPhoneReceiver();
        unregisterAppStateReceiver();
        super.onDestroy();
    }

    private void stopScan() {
        Log.d(TAG, "stopScan:");
        // If the service is bound, the BLE scan is stopped. If not, the only scan activity is a
        // pending retry, which is cancelled.
        if (mService != null) {
            mService.getBleManager().stopScan();
        } else {
            mHandler.removeCallbacks(scanTimer);
        }
    }


    @Override
    public void onBackPressed() {
        // Back asks for confirmation. Choosing no passes a null listener, so the dialog just
        // closes and the activity stays.
        new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.popup_title)
            .setMessage(R.string.popup_message)
            .setPositiveButton(R.string.popup_yes,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.i(TAG, "onBackPressed:");
                    // Marks the app as disconnected before finishing, then starts the anti-lost
                    // location listener so it keeps running after this screen closes.
                    BleSportsApplication.getInstance().setBleConnected(false);
                    //Start antilost's location listener when APP terminated
                    LocationProvider.getInstance(PedometerActivity.this).startListener();
                    PedometerActivity.this.finish();
                }
            }
            )
        .setNegativeButton(R.string.popup_no, null).show();
    }

    private void doRestart() {
        finish();
        Intent intent = new Intent(this, PedometerActivity.class);
        startActivity(intent);
    }

    @Override
    protected void doBluetoothStateOff() {
        Log.e(TAG, "doBluetoothStateOff:");
        // Losing Bluetooth closes the screen. The turning-off state below only records the flag.
        this.finish();
    }


    @Override
    protected void doBluetoothTurningOff() {
        Log.e(TAG, "doBluetoothTurningOff:");
        BleSportsApplication.getInstance().setBluetoothOn(false);
    }

    @Override
    protected void doBluetoothStateOn() {
    }

    @Override
    protected void doHomeKeyPressed() {
    }

    @Override
    protected void onTodayBtnClicked() {
        doDate(DateUtil.getCurrentDate());
    }

    @Override
    protected void onSyncSucceed() {
        // Redraws the selected day after a sync so newly stored records appear. For today, storage
        // is read only if the cached totals are still zero.
        doDate(selectDate);
    }

    @Override
    protected String buildSharedText() {
        // Uses the text currently shown, so the shared message describes whichever day is on
        // screen with its formatted units.
        return getString(R.string.share_msg_pedometer, calendarBtn.getText(), todayTimesTv.getText(),
                        todayStepsTv.getText(), todayDistanceTv.getText(), todayKcalTv.getText());
    }

    @Override
    protected void onCalendarSelectDate(Date date) {
        doDate(date);
    }

    @Override
    protected String getTitleString() {
        // The pedometer title is the first entry of the sport names array.
        return getResources().getStringArray(R.array.sportsort)[0];
    }

    @Override
    protected int getTitleIcon() {
        return R.drawable.stepicon;
    }

    @Override
    protected void saveTodayOnlineData() {
        // Lets the base class trigger the same save that onStop performs.
        saveOnlineData();
    }

    private void showDeviceScanningDialog(UUID filter, boolean isCustomUUID) {
        // The fragment is shown under the scan_fragment tag, which is the name to use when looking
        // it up in the fragment manager.
        final ScannerFragment dialog = ScannerFragment.getInstance(this, filter, isCustomUUID);
        dialog.show(getFragmentManager(), "scan_fragment");
    }

    private void unregisterAppStateReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(appStateReceiver);
    }

    private void registerAppStateReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_APP_RUNNING_STATE);
        filter.addAction(BluetoothDevice.ACTION_UUID);
        // Registered through the local broadcast manager, so it receives these actions only when
        // they are broadcast inside the app.
        LocalBroadcastManager.getInstance(this).registerReceiver(appStateReceiver, filter);
    }


}
