/*
 * Displays one sleep day at a time: totals of all, good, bad and awake minutes from SleepBiz, and
 * a 24-bar chart of hourly steps from SleepDetailBiz starting at hour 20. doDate is the single
 * entry point. It records selectDate and then refreshes the calendar bar, the time texts and the
 * chart. It is reached on start, on a horizontal fling, from the today and calendar controls, and
 * after a sync. The chart's dataset, series and renderer are built once and then cleared and
 * refilled in place for later dates.
 */
package com.jaltatec.blesports.sleep;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.TitleBarActivity;
import com.jaltatec.blesports.db.SleepEntity;
import com.jaltatec.blesports.util.DateUtil;
import com.jaltatec.library.utils.CrashHandler;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SleepActivity extends TitleBarActivity {
	private final static String TAG = "SleepActivity ";

	/**
	 * series, dataSet and renderer are created together in getChartView, and every later
	 * updateChart reuses them.
	 */
	private CategorySeries series;
	private XYMultipleSeriesDataset dataSet;
	private XYMultipleSeriesRenderer renderer;

	/**
	 * Null until the first updateChart call builds the chart; updateChart branches on it.
	 */
	private GraphicalView barChart;

	private TextView todayTotalTime;
	private TextView todayGoodTime;
	private TextView todayBadTime;
	private TextView todayAwakeTime;

	private GestureDetector gestureDetector;
	/**
	 * The date currently shown; fling navigation and the sync refresh step from it.
	 */
	private Date selectDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate()");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleep);

		CrashHandler.getInstance().init(this);

		init();
	}

	public void findView() {
		// Touches on layout_sleep are fed to the gesture detector, which turns flings into day
		// changes.
		gestureDetector = new GestureDetector(this, gestureListener);

		View v = findViewById(R.id.layout_sleep);
		v.setOnTouchListener(onTouchListener);

		todayTotalTime = (TextView) findViewById(R.id.total_sleep_num);
		todayGoodTime = (TextView) findViewById(R.id.good_sleep_num);
		todayBadTime = (TextView) findViewById(R.id.bad_sleep_num);
		todayAwakeTime = (TextView) findViewById(R.id.awake_num);
	}

	private  void updateTimeView(Date date) {

		SleepEntity data = SleepBiz.getInstance().getSleepDataByDate(date);
		Log.d(TAG, "updateTimeView: bad=" + data.getBad() + ", good="
				+ data.getGood() + ", wake=" + data.getWake());
		// The entity holds minutes, which are summed for the total and multiplied by 60 because
		// the formatter takes seconds, e.g. 320 good + 30 bad + 10 awake gives 360 minutes, or
		// 21600 seconds.
		int totalMinute = data.getBad() + data.getGood() + data.getWake();
		todayTotalTime.setText(DateUtil.formatTimeFromSecond(totalMinute * 60));
		todayGoodTime.setText(DateUtil.formatTimeFromSecond(data.getGood() * 60));
		todayBadTime.setText(DateUtil.formatTimeFromSecond(data.getBad() * 60));
		todayAwakeTime.setText(DateUtil.formatTimeFromSecond(data.getWake() * 60));
	}
	

	private void init() {
		findView();

		doDate(DateUtil.getCurrentDate());

	}

	/**
	 * Runs only when no chart exists yet and builds it with current-date data, which is the date
	 * init passes to doDate.
	 */
	public void initChart() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.sleep_chart);

		LinearLayout.LayoutParams zoomButtonLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		ll.addView(getChartView(DateUtil.getCurrentDate()),
				zoomButtonLayoutParams);
	}
	
	private void doNextDay() {
		// Forward navigation stops at today; backward navigation has no limit.
		if (!DateUtil.isToday(selectDate)) {
			Date date = DateUtil.addDay(selectDate, 1);
			doDate(date);
		}
	}

	private void doPreviousDay() {
		Date date = DateUtil.addDay(selectDate, -1);
		doDate(date);
	}
	
	public void doDate(Date date)
	{
		Log.d(TAG, "doDate: date="+DateUtil.formatDateString(date));
		// selectDate is set first so later flings and sync refreshes work from this date.
		selectDate = date;
		updateCalendarBar(date);
		updateTimeView(date);
		updateChart(date);
	}
	
	public void updateCalendarBar (Date date)
	{
		// calendarBtn and todayBtn are inherited; the today button is hidden while today is
		// already shown.
		calendarBtn.setText(DateUtil.formatDateString(date));
		if (DateUtil.isToday(date))
		{
			todayBtn.setVisibility(View.INVISIBLE);
		}else
		{
			todayBtn.setVisibility(View.VISIBLE);
		}
	}
	public void updateChart(Date date) {

		// The first call builds the chart from current-date data, and every later call reloads the
		// hour map for the given date and redraws.
		if (barChart == null) {
			initChart();
		} else {
			SparseIntArray hourStepMap = SleepDetailBiz.getInstance().getHourStepMapByDate(date);
			updateChart(hourStepMap);
		}

	}

	private void updateChart(SparseIntArray hourStepMap) {
		// The series and dataset are cleared before refilling because the same objects stay
		// attached to the chart, and the Y maximum is reset to the new largest bar.
		series.clear();
		dataSet.clear();
		int maxYValue = setSeriesData(hourStepMap, series);

		dataSet.addSeries(series.toXYSeries());
		renderer.setYAxisMax(maxYValue);
		barChart.repaint();
	}

	private GraphicalView getChartView(Date date) {
		// The dataset must be filled before the renderer is built, because setYAxis reads its
		// maximum from series.
		dataSet = getDataset(date);
		renderer = getRenderer();

		barChart = ChartFactory.getBarChartView(this, dataSet, renderer,
				BarChart.Type.DEFAULT);
		return barChart;
	}

	private XYMultipleSeriesDataset getDataset(Date date) {

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		series = new CategorySeries("History");
		SparseIntArray hourStepMap = SleepDetailBiz.getInstance().getHourStepMapByDate(date);
		
		setSeriesData(hourStepMap, series);

		dataset.addSeries(series.toXYSeries());

		return dataset;
	}

	/**
	 * Fills the series with 24 hourly bars, the first bar being hour 20.
	 * 
	 * @return the largest bar value
	 */
	private int setSeriesData(SparseIntArray hourStepMap, CategorySeries series) {
		int maxValue = 0;
		Log.d(TAG, "setSeriesData: hourStepMap size="+hourStepMap.size());
		for (int i = 0; i < 24; i++) {
			// Bar i shows hour (i + 20) mod 24, so i = 4 is hour 0 and i = 23 is hour 19. Hours
			// absent from the map read as 0, and each bar is the step sum divided by 10 with
			// integer division, e.g. 57 steps draw 5.
			int hour = (i - 4 + 24) % 24;
			int step = hourStepMap.get(hour);
			series.add(step / 10);
			if (step / 10 > maxValue) {
				maxValue = step / 10;
			}
		}
		return maxValue;
	}
	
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
	 * Scans the values already added to series, so it only works after setSeriesData has filled
	 * it; the int cast truncates any fraction, and with no steps at all the Y axis spans 0 to 0.
	 */
	private int getMaxYValue() {
		double maxValue = 0;
		for (int i = 0; i < series.getItemCount(); i++) {
			double value = series.getValue(i);
			if (value > maxValue) {
				maxValue = value;
			}
		}
		return (int) maxValue;
	}

	/**
	 * 设置X轴各个参数
	 * 
	 * @param renderer
	 */
	private void setXAxis(XYMultipleSeriesRenderer renderer) {
		renderer.setXLabelsAlign(Paint.Align.CENTER);

		// The range 0.5 to 24.5 leaves half a unit on each side of the 24 label positions 1 to 24.
		double min = 0 + 0.5;
		double max = 24 + 0.5;

		renderer.setXAxisMin(min);
		renderer.setXAxisMax(max);
		
		// Numeric X labels are turned off so only the text labels added below appear.
		renderer.setXLabels(0);	

		for (int i = 0; i <24; i++) {
			int hour = (i - 4 + 24)%24;
			// Every fourth bar gets its hour as text, giving 20, 0, 4, 8, 12 and 16 at positions
			// 1, 5, 9, 13, 17 and 21; the other bars get empty labels.
			if (i % 4 == 0) {
				renderer.addXTextLabel(i + 1, "" + hour);
			} else {
				renderer.addXTextLabel(i + 1, "");
			}
		}
	}

	/**
	 * 设置图表的属性
	 * 
	 * @param renderer
	 */
	private void setChartSetting(XYMultipleSeriesRenderer renderer) {
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(Color.parseColor("#f3711f"));

		renderer.addSeriesRenderer(r);

		// Zoom and pan are off so the 24-hour view stays fixed.
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false);
		renderer.setMarginsColor(Color.WHITE);

		renderer.setShowAxes(true);
		renderer.setShowLegend(false);
		renderer.setMargins(new int[] { 20, 50, 20, 20 });

		renderer.setBarSpacing(0.05);

		renderer.setAxesColor(Color.BLACK);
		renderer.setShowGrid(true);
		renderer.setLabelsColor(Color.BLACK);
		renderer.setLabelsTextSize(16);

	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			Log.i("Fling", "Fling Happened!");
			// A swipe more than 50 pixels to the left moves to the next day, and one more than 50
			// pixels to the right moves to the previous day. Shorter moves do nothing, and the
			// fling is reported as handled either way.
			if ((e1.getX() - e2.getX()) > 50) {
				doNextDay();
			} else if (((e1.getX() - e2.getX()) < -50)) {
				doPreviousDay();
			}
			return true;
		}
	};
	private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking is started here and stopped in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		EasyTracker.getInstance(this).activityStop(this);

		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy");

		super.onDestroy();
	}

	@Override
	protected void onTodayBtnClicked() {
		doDate(DateUtil.getCurrentDate());
	}

	@Override
	protected void onSyncSucceed() {
		// After a sync the shown date is reloaded so that newly stored records appear.
		doDate(selectDate);
	}

	@Override
	protected String buildSharedText() {
		// The shared text takes the date and the four time texts as currently shown, so it
		// reflects the last doDate.
		return getString(R.string.share_msg_sleep,
				calendarBtn.getText(),
				todayTotalTime.getText(),
				todayGoodTime.getText(),
				todayBadTime.getText(),
				todayAwakeTime.getText());
	}

	@Override
	protected void onCalendarSelectDate(Date date) {
		doDate(date);
	}

	@Override
	protected String getTitleString() {
		// The title is the second entry of the sportsort array.
		return getResources().getStringArray(R.array.sportsort)[1];
	}

	@Override
	protected int getTitleIcon() {
		return R.drawable.sleep;
	}

}
