/*
 * Screen that runs a live heart-rate session and browses stored sessions. BPM broadcasts from
 * BleHrmOperation are folded into running totals (average, max, calories, seconds per zone). A
 * one-second handler timer advances the elapsed time. Starting writes a start command and
 * schedules an automatic pause after the configured minutes. Pausing writes a stop command, saves
 * the session through HrmBiz and resets all counters. Swipes and the list screen switch to stored
 * sessions keyed by start-time strings, while a running session keeps counting in the background;
 * isShowingOnlineData decides whether live values reach the views.
 */
package com.jaltatec.blesports.hrm;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.TitleBarActivity;
import com.jaltatec.blesports.db.HeartRateEntity;
import com.jaltatec.blesports.db.SyncEntity;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.blesports.pedometer.TransparentVO;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.blesports.util.DateUtil;
import com.jaltatec.blesports.util.Formula;
import com.jaltatec.blesports.util.StringUtil;
import com.jaltatec.library.utils.CrashHandler;
import com.jaltatec.library.utils.Guid;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HrmActivity extends TitleBarActivity {
	private static final String TAG = "HrmActivity ";
	
	/**
	 * Shown in the BPM field whenever no live reading applies: in the history view and after a
	 * reset.
	 */
	private static final String NA_BPM = "--";
	
	/**
	 * Request code for HrmListActivity, matched in onActivityResult.
	 */
	private static final int REQ_HRM_LIST = 5;
	
	private TextView bpmValueTv;
	private TextView timeTv;
	private TextView averageTv;
	private TextView maxTv;
	private TextView kcalTv;
	private TextView warmupSecondTv;
	private TextView weightlossSecondTv;
	private TextView aerobicSecondTv;
	private TextView athleticSecondTv;
	
	private ImageView startBtn;
	/** The start button with its word: they go and come together. */
	private View startLayout;
	
	private GestureDetector gestureDetector;
	
	/**
	 * Seconds spent in each zone, indexed by sportsType; save reads the entries through the
	 * HrmConstant TYPE_ indices.
	 */
	private final int[] sportsSecond = new int[4];
    
	/**
	 * Guards doStart and doPause, so repeated start or stop triggers from the button, broadcasts
	 * or disconnects send each command only once.
	 */
	private boolean isStarted;
	private int sportsType = 0;
	private int bpm;
    /**
     * Value of totalSecond at the last zone update; the seconds since then are credited to
     * sportsType.
     */
    private int previousSecond;
    private int totalSecond = 0;
    /**
     * totalBpm and count sum only positive readings; their quotient is the average.
     */
    private int totalBpm;
    private int count;
    private int averageBpm;
    private int maxBpm;
    private double calories;
    
    private final List<Integer> bpmArray = new ArrayList<Integer>();
    
    /**
     * When false, a stored session is shown: the timer and readings still update the fields but
     * not the views.
     */
    private boolean isShowingOnlineData;
    /**
     * Start time of the session on screen, used as the key for previous and next lookups.
     */
    private String currentStartTime;
    /**
     * Start time of the running session; this one is saved, because currentStartTime may point at
     * a browsed record.
     */
    private String onlineStartTime;
    
    private final Handler mHandler = new Handler();
    
    private final BroadcastReceiver transparentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "onReceive,action=" + action);
			if (BlePedoOperation.BROADCAST_TRANSPARENT_CHANGED.equals(action)) {
				TransparentVO trans = (TransparentVO) intent.getSerializableExtra(
						BlePedoOperation.EXTRA_TRANSPARENT_VO);
				onTransparentChanged(trans);
			} else if (BleHrmOperation.BROADCAST_BPM_CHANGED.equals(action)) {
				// A missing extra reads as 0, which updateValues records as the current bpm
				// without counting it.
				int bpm = intent.getIntExtra(BleHrmOperation.EXTRA_BPM, 0);
				onBpmChanged(bpm);
			}
		}
    	
    };
    
	private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
	};
    
	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							   float velocityY) {
			Log.i("Fling", "Fling Happened!");
			// A horizontal move of more than 50 px decides the direction: e1.x 300 and e2.x 200
			// give 100, a leftward fling, so doNext runs; moves within ±50 do nothing.
			if (e1.getX() - e2.getX() > 50) {
				doNext();
			} else if (e1.getX() - e2.getX() < -50) {
				doPrevious();
			}
			return true;
		}
	};
	
	private final Runnable timer = new Runnable() {
		@Override
		public void run() {
			onTimerFired();
			// Reposts itself every second; doStart makes the first post and doPause or onDestroy
			// removes it.
			mHandler.postDelayed(this, 1000);
		}
	};
	
	// stops the measurement when the configured duration has elapsed
	private final Runnable autoPause = new Runnable() {
		@Override
		public void run() {
			doPause();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashHandler.getInstance().init(this);
		setContentView(R.layout.hrm);
		init();
		// Registered after init so the views exist before any broadcast reaches the view setters.
		registerTransparentReceiver();
	}
	
	private void init() {
		initDatabase();
		findView();
		// At creation nothing is started, so this shows the online label and zeroed values.
		setViewByOnlineData();
	}
	
	private void setCalendarBarOnline() {
		calendarBtn.setText(R.string.online);
		todayBtn.setVisibility(View.INVISIBLE);
	}
	
	private void initDatabase() {
		
	}
	
	private void registerTransparentReceiver() {
		IntentFilter filter = new IntentFilter();
        filter.addAction(BlePedoOperation.BROADCAST_TRANSPARENT_CHANGED);
        filter.addAction(BleHrmOperation.BROADCAST_BPM_CHANGED);
        LocalBroadcastManager.getInstance(this).registerReceiver(
        		transparentReceiver, filter);
	}
	
	private void unregisterTransparentReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(transparentReceiver);
	}
	
	private void onTransparentChanged(TransparentVO trans) {
		int hrmFlag = trans.getHeartRateFlag();
		Log.d(TAG, "hrmFlag=" + hrmFlag);
		// A flag of 0 pauses and any other value starts; both are no-ops if already in that state.
		if (hrmFlag == 0) {
			doPause();
		} else {
			doStart();
		}
	}
	
	private void onBpmChanged(int bpm) {
		// Readings that arrive outside a session are dropped.
		if (isStarted) {
			//update variables
			updateValues(bpm);
			if (isShowingOnlineData) {
				//update views
				setHrmViewByOnlineData();
			}
		}
	}

	private void findView() {
		bpmValueTv = (TextView) findViewById(R.id.tv_bpm_value);
		timeTv = (TextView) findViewById(R.id.tv_time_value);
		averageTv = (TextView) findViewById(R.id.tv_average_value);
		maxTv = (TextView) findViewById(R.id.tv_max_value);
		kcalTv = (TextView) findViewById(R.id.tv_kcal_value);
		warmupSecondTv = (TextView) findViewById(R.id.tv_warmup_time);
		weightlossSecondTv = (TextView) findViewById(R.id.tv_weightloss_time);
		aerobicSecondTv = (TextView) findViewById(R.id.tv_aerobic_time);
		athleticSecondTv = (TextView) findViewById(R.id.tv_athletic_time);
		
		startBtn = (ImageView) findViewById(R.id.start_btn);
		// The button's parent holds the button and its label, so hiding it hides both in the
		// history view.
		startLayout = (View) startBtn.getParent();
		startBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doStartOrPause();
			}
		});
		
		gestureDetector = new GestureDetector(this, gestureListener);
		View view = findViewById(R.id.layout_hrm);
		// Touches on the root layout feed the gesture detector that drives browsing by fling.
		view.setOnTouchListener(onTouchListener);
	}

	
	private void updateHrmRunUiByNotify(Bundle data) {

	}
	
	private double getCalories(int averageBpm) {
		// Uses the current totalSecond, so the same average BPM gives more kcal as the session
		// runs longer.
		return Formula.getCalories(averageBpm, SettingConfig.getWeightMetric(), 
				DateUtil.getAge(SettingConfig.getBirthday()),
				totalSecond, SettingConfig.getGender());
	}
	
	private int getAverageBpm() {
		// With no counted reading the stored average is kept, which avoids dividing by zero.
		return count <= 0 ? averageBpm : totalBpm / count;
	}
	
	private int getMaxBpm(int newBpm) {
		return Math.max(maxBpm, newBpm);
	}
	
	private void setSportsTypeTv(int type) {
		
	}
	
	private void setSportsSecond() {
		sportsSecond[sportsType] += (totalSecond - previousSecond);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		initDatabase();
	}
	
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Stops broadcasts from calling into this activity after it is gone.
		unregisterTransparentReceiver();
		// the timer and the auto pause of a running session go with the screen
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onSyncSucceed() {
	}

	@Override
	protected String buildSharedText() {
		// Uses whatever the views show, so a stored session can be shared as well as a live one.
		return getString(R.string.share_msg_hrm, 
				calendarBtn.getText(),
				timeTv.getText(), 
				averageTv.getText(), 
				maxTv.getText(), 
				kcalTv.getText());
	}

	@Override
	protected void onCalendarSelectDate(Date date) {
	}

	@Override
	protected String getTitleString() {
		return getResources().getStringArray(R.array.sportsort)[2];
	}

	@Override
	protected int getTitleIcon() {
		return R.drawable.hrmicon;
	}
	
	@Override
	protected void onTodayBtnClicked() {
		// The today button is shown only in the history view and returns to the live view.
		isShowingOnlineData = true;
		setViewByOnlineData();
	}
	
	private void doPrevious() {
		HeartRateEntity data;
		if (isShowingOnlineData) {
			// From the live view, "previous" means the newest stored session.
			data = HrmBiz.getInstance().getLatestHrmData();
		} else {
			if (currentStartTime == null) {
				return;
			} else {
				data = HrmBiz.getInstance().getPreviousHrmData(currentStartTime);
			}
		}
		if (data == null) {
			// No earlier record: the current view stays.
			showIsEarliestToast();
		} else {
			setViewByHistoryData(data);
		}
	}
	
	private void showIsEarliestToast() {
		Toast.makeText(this, R.string.popup_msg_is_earlist, Toast.LENGTH_SHORT).show();
	}
	
	private void showIsLatestToast() {
		Toast.makeText(this, R.string.popup_msg_is_latest, Toast.LENGTH_SHORT).show();
	}
	
	private void doNext() {
		if (isShowingOnlineData) {
			showIsLatestToast();
		} else if (currentStartTime != null) {
			HeartRateEntity data = HrmBiz.getInstance().getNextHrmData(currentStartTime);
			if (data == null) {
				// Moving past the newest stored session returns to the live view.
				onTodayBtnClicked();
			} else {
				setViewByHistoryData(data);
			}
		}
	}
	
	private void updateSportsType(int bpm) {
		int type = Formula.getSportsType(bpm, SettingConfig.getBirthday());
		Log.d(TAG, "type" + type);
		// The order matters: the old zone is credited before switching. For example, zone 1 since
		// previousSecond 10 with a reading at totalSecond 25 adds 15 to sportsSecond[1], then the
		// new zone starts counting from 25.
		updateSportsSecond();
		sportsType = type;
		previousSecond = totalSecond;
	}
	
	private void updateSportsSecond() {
		Log.d(TAG, String.format("sportsType=%d, sportsTime=%d", 
				sportsType, totalSecond - previousSecond));
		sportsSecond[sportsType] += (totalSecond - previousSecond);
	}
	
	private void onTimerFired() {
		// Counts even while a stored session is shown, so the live time is correct when the user
		// comes back.
		totalSecond++;
		if (isShowingOnlineData) {
			setTotalTimeTv(totalSecond);
		}
	}
	
	private void doStartOrPause() {
		if (isStarted) {
			doPause();
		} else {
			doStart();
		}
	}
	
	private void doStart() {
		if (!isStarted) {
			// A session needs a connected device; otherwise only a toast is shown.
			if (!BleSportsApplication.getInstance().isBleConnected()) {
				showConnectPedometerFirstToast();
			} else {
				startBtn.setImageDrawable(this.getResources().getDrawable(R.drawable.pause_80));
				Date today = DateUtil.getCurrentDate();
				currentStartTime = DateUtil.formatCompatDateTimeString(today);
				// The same start time becomes the screen key and the saved key of the session.
				onlineStartTime = currentStartTime;
				calendarBtn.setText(DateUtil.formatDateTimeString(today));
				mHandler.postDelayed(timer, 1000);
				isStarted = true;
				BleHrmOperation.getInstance().writeHrmCmd(
						BleHrmOperation.CMD_HRM_START_NO_RECORD, 
						SettingConfig.getHrmMinute());
				// For example, 5 configured minutes schedule the pause after 5 * 60 * 1000 =
				// 300000 ms.
				mHandler.postDelayed(autoPause, SettingConfig.getHrmMinute() * 60 * 1000);
			}
		}
	}
	
	private void showConnectPedometerFirstToast() {
		Toast.makeText(this, R.string.connect_pedometer_first, 
				Toast.LENGTH_SHORT).show();
	}
	
	private void doPause() {
		if (isStarted) {
			BleHrmOperation.getInstance().writeHrmCmd(BleHrmOperation.CMD_HRM_STOP, 0);
			// Whether to save depends on the latest reading in bpm, not on the number of counted
			// readings.
			if (bpm > 0) {
				save();
			}
			//stop timer
			mHandler.removeCallbacks(timer);
			mHandler.removeCallbacks(autoPause);
			isStarted = false;
			startBtn.setImageDrawable(this.getResources().getDrawable(R.drawable.start_80));
			// Resets the counters after saving, so the saved record holds the finished session's
			// values.
			clearView();
		}
	}
	
	private String getBpmArray() {
		StringBuilder sb = new StringBuilder();
		for (Integer bpm : bpmArray) {
			// Each value is followed by a comma: readings 70 and 72 give "70,72,".
			sb.append(bpm).append(",");
		}
		return sb.toString();
	}
	
	private void save() {
		// Credits the seconds of the current zone up to now before the zone totals are stored.
		updateSportsSecond();
		HeartRateEntity data = new HeartRateEntity();
		data.setAerobic(sportsSecond[HrmConstant.TYPE_AEROBIC]);
		data.setAthletic(sportsSecond[HrmConstant.TYPE_ATHLETIC]);
		data.setAvg_bpm(averageBpm);
		data.setBpm_array(getBpmArray());
		data.setDeleted(SyncEntity.DELETED_NO);
		data.setGuid(Guid.genCompatGuid());
		data.setKcal(getCalories(averageBpm));
		data.setMax_bpm(maxBpm);
		data.setStart(onlineStartTime);
		data.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);
		data.setTotal_sec(totalSecond);
		data.setWarmup(sportsSecond[HrmConstant.TYPE_WARMUP]);
		data.setWeightloss(sportsSecond[HrmConstant.TYPE_WEIGHTLOSS]);
		HrmBiz.getInstance().saveHrmData(data);
		Log.d(TAG, String.format("totalSecond=%d, athlectic=%d, aerobic=%d, weightloss=%d, warmup=%d", 
				totalSecond, sportsSecond[HrmConstant.TYPE_ATHLETIC], sportsSecond[HrmConstant.TYPE_AEROBIC],
				sportsSecond[HrmConstant.TYPE_WEIGHTLOSS], sportsSecond[HrmConstant.TYPE_WARMUP]));
		Log.d(TAG, "bpmArray=" + getBpmArray());
	}
	
	private void setHrmViewByOnlineData() {
		setBpmTv(bpm);
		setCaloriesTv(calories);
		setMaxTv(maxBpm);
		setAverageTv(averageBpm);
		setSportsTypeTimeTv();
	}
	
	private void updateValues(int bpm) {
		this.bpm = bpm;
		// Zero readings update the shown bpm but leave the totals, max, calories and zones
		// untouched.
		if (bpm > 0) {
			totalBpm += bpm;
			count++;
			maxBpm = getMaxBpm(bpm);
			averageBpm = getAverageBpm();
			double kcal = getCalories(averageBpm);
			// A larger formula result replaces the value; otherwise it still rises by 0.005. For
			// example, 1.20 with a formula result of 1.18 becomes 1.205, so the shown kcal never
			// drops during a session.
			if (kcal > 0 && kcal > calories) {
				calories = kcal;
			} else {
	            calories += 0.005; 
			}
			bpmArray.add(bpm);
			updateSportsType(bpm);
		}
	}
	
	private void setViewByHistoryData(HeartRateEntity data) {
		isShowingOnlineData = false;
		currentStartTime = data.getStart();
		calendarBtn.setText(DateUtil.toDateTimeString(currentStartTime));
		todayBtn.setText(R.string.online);
		todayBtn.setVisibility(View.VISIBLE);
		// The start control is hidden while browsing; a running session keeps counting.
		startLayout.setVisibility(View.INVISIBLE);
		bpmValueTv.setText(NA_BPM);
		setTotalTimeTv(data.getTotal_sec());
		setMaxTv(data.getMax_bpm());
		setAverageTv(data.getAvg_bpm());
		setCaloriesTv(data.getKcal());
		setSportsTypeTimeTv(data.getWarmup(), data.getWeightloss(),
				data.getAerobic(), data.getAthletic());
	}
	
	private void setViewByOnlineData() {
		isShowingOnlineData = true;
		if (isStarted) {
			// Returning to the live view during a session restores the running session's start
			// time as the key and the label.
			currentStartTime = onlineStartTime;
			calendarBtn.setText(DateUtil.toDateTimeString(currentStartTime));
		} else {
			calendarBtn.setText(R.string.online);
		}
		todayBtn.setVisibility(View.INVISIBLE);
		startLayout.setVisibility(View.VISIBLE);
		setTotalTimeTv(totalSecond);
		setHrmViewByOnlineData();
	}
	
	private void setTotalTimeTv(int totalSecond) {
		timeTv.setText(DateUtil.formatTimeFromSecond(totalSecond));
	}
	
	/**
	 * Resets the session state as well as the views, so the next start begins from zero. A
	 * stored session on the screen stays shown.
	 */
	private void clearView() {
	    totalSecond = 0;
	    previousSecond = 0;
	    averageBpm = 0;
	    maxBpm = 0;
	    calories = 0;
	    bpm = 0;
	    totalBpm = 0;
	    count = 0;
	    bpmArray.clear();
	    sportsType = 0;
	    sportsSecond[0] = 0;
	    sportsSecond[1] = 0;
	    sportsSecond[2] = 0;
	    sportsSecond[3] = 0;
		// Only the live view is repainted, so a stored session on screen stays as it is.
		if (isShowingOnlineData) {
			setTotalTimeTv(totalSecond);
			setMaxTv(maxBpm);
			setAverageTv(averageBpm);
			setCaloriesTv(calories);
			bpmValueTv.setText(NA_BPM);
			setSportsTypeTimeTv();
		}
	}
	
	private void setSportsTypeTimeTv() {
		setSportsTypeTimeTv(sportsSecond[HrmConstant.TYPE_WARMUP],
				sportsSecond[HrmConstant.TYPE_WEIGHTLOSS], sportsSecond[HrmConstant.TYPE_AEROBIC],
				sportsSecond[HrmConstant.TYPE_ATHLETIC]);
	}
	
	private void setSportsTypeTimeTv(int warmup, int weightloss, int aerobic,
			int athletic) {
		athleticSecondTv.setText(DateUtil.formatTimeFromSecond(athletic));
		aerobicSecondTv.setText(DateUtil.formatTimeFromSecond(aerobic));
		weightlossSecondTv.setText(DateUtil.formatTimeFromSecond(weightloss));
		warmupSecondTv.setText(DateUtil.formatTimeFromSecond(warmup));
	}
	
	private void setAverageTv(int averageBpm) {
		averageTv.setText("" + averageBpm);
	}
	
	private void setMaxTv(int maxBpm) {
		maxTv.setText("" + maxBpm);
	}
	
	private void setCaloriesTv(double calories) {
		// Two decimals in the default locale, for example 3.5 shown as "3.50".
		kcalTv.setText(String.format("%.2f", calories));
	}
	
	private void setBpmTv(int bpm) {
		bpmValueTv.setText("" + bpm);
	}
	
	private void doOnlineStateChanged() {
		if (isShowingOnlineData) {
			startLayout.setVisibility(View.VISIBLE);
			setBpmTv(bpm);
		} else {
			startLayout.setVisibility(View.INVISIBLE);
			bpmValueTv.setText(NA_BPM);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, StringUtil.format("onActivityResult(): requestCode={0}, resultCode={1}",
				requestCode, resultCode));
		// Only confirmed selections are acted on; the list returns the chosen start time under
		// "extra_start_time".
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQ_HRM_LIST:
				String startTime = data.getStringExtra("extra_start_time");
				onListItemSelected(startTime);
				break;
			}
		}
	}
	
	private void onListItemSelected(String startTime) {
	    currentStartTime = startTime;
	    // Loads the stored record with that start time and switches to the history view.
	    HeartRateEntity data = HrmBiz.getInstance().getHrmDataByStartTime(startTime);
	    setViewByHistoryData(data);
	}
	
	@Override
	protected void onCalendarBtnClicked() {
		Intent intent = new Intent(this, HrmListActivity.class);
		// The result comes back in onActivityResult under REQ_HRM_LIST.
		startActivityForResult(intent, REQ_HRM_LIST);
	}
	
	@Override
	protected void onConnectStateChanged(boolean isConnected) {
		super.onConnectStateChanged(isConnected);
		if (!isConnected) {
			// Losing the connection ends a running session the same way as a pause, including
			// saving it.
			doPause();
		}
	}
}
