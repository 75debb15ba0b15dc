/*
 * Lets the user pick one target (calories, distance, pace or minutes) and its number on up to five
 * digit wheels, then stores it through SettingConfig and, when a BLE device is connected, pushes
 * it to the device. The stored values are loaded into one string per target. Clicking a target
 * button makes that target current, selects its button and writes its string onto the wheels.
 * Finishing a scroll reads the wheels back into that string and the button text. Minutes are
 * clamped to 0–1439, and because their allowed digits depend on the current value, their wheels
 * are rebuilt shortly after each scroll; a parameter-changed local broadcast reloads everything
 * from storage.
 */
package com.jaltatec.blesports.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.library.utils.CrashHandler;
import com.jaltatec.library.utils.NumberUtil;
import com.jaltatec.library.view.wheel.BaseWheelActivity;
import com.jaltatec.library.view.wheel.WheelView;
import com.google.analytics.tracking.android.EasyTracker;

public class SetTargetActivity extends BaseWheelActivity {
	private static final String TAG = "SetTargetActivity";
	
	// 				定义波轮的数量
	private static final int WHEEL_COUNT = 5;
	
	// 				定义里程的波轮
	private static final int WHEEL_INDEX_DISTANCE1 = 0;
	/**
	 * Each index equals the decimal power of its digit, so slot N holds the same digit place for
	 * every target type; distance uses only the two lowest slots.
	 */
	private static final int WHEEL_INDEX_DISTANCE10 = 1;

	// 				定义卡路里波轮
	private static final int WHEEL_INDEX_CALORIES1 = 0;
	private static final int WHEEL_INDEX_CALORIES10 = 1;
	private static final int WHEEL_INDEX_CALORIES100 = 2;
	private static final int WHEEL_INDEX_CALORIES1000 = 3;
	private static final int WHEEL_INDEX_CALORIES10000 = 4;

	//				定义分钟波轮
	private static final int WHEEL_INDEX_MINUTE1 = 0;
	private static final int WHEEL_INDEX_MINUTE10 = 1;
	private static final int WHEEL_INDEX_MINUTE100 = 2;
	private static final int WHEEL_INDEX_MINUTE1000 = 3;
	
	// 				定义配速波轮
	private static final int WHEEL_INDEX_PACE1 = 0;
	private static final int WHEEL_INDEX_PACE10 = 1;
	private static final int WHEEL_INDEX_PACE100 = 2;
	private static final int WHEEL_INDEX_PACE1000 = 3;
	private static final int WHEEL_INDEX_PACE10000 = 4;
	
	// 0~9
	private static final String[] values = new String[] { "0", "1", "2", "3",
			"4", "5", "6", "7", "8", "9" };
	// 0~1
	private static final String[] minutevalues1000 = new String[] { "0", "1" };
	// 0~4
	private static final String[] minutevalues100 = new String[] { "0", "1",
			"2", "3", "4" };
	// 0~3
	private static final String[] minutevalues10 = new String[] { "0", "1",
			"2", "3"};

	private Button distanceBtn;
	private Button caloriesBtn;
	private Button paceBtn;
	private Button minuteBtn;
	
	// 1 = calories, 2 = distance, 3 = pace, 4 = minute
	private int targetType;

	/**
	 * Current value of each target as a digit string. It is loaded from SettingConfig as a plain
	 * integer and replaced by wheel reads that keep leading zeros, e.g. "00150", which
	 * Integer.parseInt still reads as 150.
	 */
	private String caloriesNum;
	private String distanceNum;
	private String minuteNum;
	private String paceNum;
	/**
	 * Passed as the third argument to every setIntValue call: false for the first fill and after a
	 * broadcast reload, true once the user has clicked or scrolled.
	 */
	private boolean scroll;

	/**
	 * Slot N holds the wheel for the 10^N digit; findView fills all five, from wheel_0 to wheel_4.
	 */
	WheelView[] wheels = new WheelView[WHEEL_COUNT];

	final Handler handler = new Handler();
	int runCount;
	/**
	 * Runs setChangeTarget once per setChange. setChange zeroes runCount, the first run raises it
	 * to 1 and removes any other pending posts of this runnable, so quick successive scrolls end
	 * in one rebuild.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			runCount++;
			if (runCount == 1) {
				setChangeTarget();
				handler.removeCallbacks(this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_target);
		CrashHandler.getInstance().init(this);
		scroll = false;
		init();
	}

	/**
	 * 初始化界面的值
	 */
	private void init() {
		// Views must be found before any text or wheel value is set, and initSetting must run
		// before the last two steps because they read targetType and the stored strings.
		findView();
		initSetting();
		initBtnText();
		initWheel();
	}

	// 处理各个波轮
	private void initWheel() {
		// Shows the wheels for the stored target type; an unknown type leaves them untouched.
		switch (targetType) {
		case SettingConfig.TARGET_TYPE_CALORIES:
			doCalories();
			break;
		case SettingConfig.TARGET_TYPE_DISTANCE:
			doDistance();
			break;
		case SettingConfig.TARGET_TYPE_PACE:
			doPace();
			break;
		case SettingConfig.TARGET_TYPE_MINUTE:
			doMinute();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化存储的默认值
	 */
	private void initSetting() {
		targetType = SettingConfig.getTargetType();
		caloriesNum = "" + SettingConfig.getTargetKcal();
		distanceNum = "" + SettingConfig.getTargetDistance();
		minuteNum = "" + SettingConfig.getTargetMinute();
		paceNum = "" + SettingConfig.getTargetPace();
	}

	private void initBtnText() {
		setpromptText();
		setDistenceBtnText(distanceNum);
		setCaloriesBtnText(caloriesNum);
		setPaceBtnText(paceNum);
		setMinuteBtnText(minuteNum);
		// An unknown type falls back to the pace button.
		setSelected(this.getViewByTargetType(targetType));
	}

	private void findView() {
		this.distanceBtn = (Button) findViewById(R.id.btn_distance);
		this.caloriesBtn = (Button) findViewById(R.id.btn_calories);
		this.paceBtn = (Button) findViewById(R.id.btn_pace);
		this.minuteBtn = (Button) findViewById(R.id.btn_minute);
		// Only the calories indices are used here, but since every type's index N is the 10^N
		// digit, these five slots serve the distance, minute and pace indices as well.
		this.wheels[WHEEL_INDEX_CALORIES10000] = (WheelView) findViewById(R.id.wheel_4);
		this.wheels[WHEEL_INDEX_CALORIES1000] = (WheelView) findViewById(R.id.wheel_3);
		this.wheels[WHEEL_INDEX_CALORIES100] = (WheelView) findViewById(R.id.wheel_2);
		this.wheels[WHEEL_INDEX_CALORIES10] = (WheelView) findViewById(R.id.wheel_1);
		this.wheels[WHEEL_INDEX_CALORIES1] = (WheelView) findViewById(R.id.wheel_0);
	}

	private Button getViewByTargetType(int type) {
		Button view = paceBtn;
		switch (type) {
		case SettingConfig.TARGET_TYPE_CALORIES:
			view = caloriesBtn;
			break;
		case SettingConfig.TARGET_TYPE_DISTANCE:
			view = distanceBtn;
			break;
		case SettingConfig.TARGET_TYPE_PACE:
			view = paceBtn;
			break;
		case SettingConfig.TARGET_TYPE_MINUTE:
			view = minuteBtn;
			break;
		default:
			break;
		}
		return view;
	}

	private void setpromptText() {
	}

	private void setDistenceBtnText(String value) {
		String unitString;
		if(!SettingConfig.isMetric()){
			unitString = getString(R.string.mi);
		}else{
			unitString = getString(R.string.km);
		}
		// The value is parsed as an integer, so a wheel string such as "07" shows as 7.
		String seting_value = getString(R.string.setting_distance,Integer.parseInt(value),unitString);
		this.distanceBtn.setText(seting_value);
	}

	private void setCaloriesBtnText(String value) {
		String seting_value = getString(R.string.setting_calories,Integer.parseInt(value));
		this.caloriesBtn.setText(seting_value);
	}

	private void setPaceBtnText(String value) {
		// Starts from 1000 so that a pace string that fails to parse still yields a label; the
		// failure is only logged.
		String seting_value = getString(R.string.setting_pace, 1000);
		try {
			seting_value = getString(R.string.setting_pace,Integer.parseInt(value));
		} catch (Exception e) {
			Log.e(TAG, "setPaceBtnText", e);
		}
		this.paceBtn.setText(seting_value);
	}

	private void setMinuteBtnText(String value) {
		String seting_value = getString(R.string.setting_minute,Integer.parseInt(value));
		this.minuteBtn.setText(seting_value);
	}

	public void onClick(View v) {
		scroll = true;
		// Detaches this activity from every wheel before any branch runs, including cancel and
		// save, so the values the do* methods write below are set while these listeners are off.
		for (int i = 0; i < WHEEL_COUNT; i++) {
			wheels[i].removeChangingListener(this);
			wheels[i].removeScrollingListener(this);
		}

		switch (v.getId()) {
		case R.id.btn_target_cancel:
			doCancel();
			break;
		case R.id.btn_target_save:
			doSave();
			break;
		case R.id.btn_pace:
			doPace();
			break;
		case R.id.btn_distance:
			doDistance();
			break;
		case R.id.btn_calories:
			doCalories();
			break;
		case R.id.btn_minute:
			doMinute();
			break;
		}
	}

	private void doPace() {
		checkPace();
		this.targetType = SettingConfig.TARGET_TYPE_PACE;
		setSelected(this.paceBtn);
		// Pace, like calories, uses all five wheels, highest digit first.
		showWheel(WHEEL_INDEX_PACE10000, WHEEL_INDEX_PACE1000,
				WHEEL_INDEX_PACE100, WHEEL_INDEX_PACE10, WHEEL_INDEX_PACE1);
		setStringValue(paceNum);
	}

	public void checkPace() {

	}

	public void checkDistance() {
		// Keeps distance within what the two distance wheels can show, 0 to 99. A non-numeric
		// string throws NumberFormatException.
		if (Double.parseDouble(distanceNum) < 0) {
			distanceNum = "0";
		} else if (Double.parseDouble(distanceNum) > 99) {
			distanceNum = "99";
		}
	}

	public void checkCalories() {

	}

	public void checkMinute() {
		// 1439 is the largest value the minute wheels offer, since getContent narrows the lower
		// digits once the thousands digit is 1.
		if (Double.parseDouble(minuteNum) < 0) {
			minuteNum = "0";
		} else if (Double.parseDouble(minuteNum) > 1439) {
			minuteNum = "1439";
		}
	}

	private void setSelected(Button v) {
		// Clears the selected state and left drawable on all four buttons, then marks only v with
		// the check drawable; v must not be null.
		this.paceBtn.setSelected(false);
		this.paceBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		this.caloriesBtn.setSelected(false);
		this.caloriesBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		this.distanceBtn.setSelected(false);
		this.distanceBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		this.minuteBtn.setSelected(false);
		this.minuteBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		v.setSelected(true);
		v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
	}

	private void doCalories() {
		checkCalories();
		this.targetType = SettingConfig.TARGET_TYPE_CALORIES;
		setSelected(this.caloriesBtn);
		showWheel(WHEEL_INDEX_CALORIES10000, WHEEL_INDEX_CALORIES1000,
				WHEEL_INDEX_CALORIES100, WHEEL_INDEX_CALORIES10,
				WHEEL_INDEX_CALORIES1);
		setStringValue(caloriesNum);
	}

	private void doMinute() {
		checkMinute();
		this.targetType = SettingConfig.TARGET_TYPE_MINUTE;
		setSelected(this.minuteBtn);
		// Minutes use four wheels, slots 3 down to 0.
		showWheel(WHEEL_INDEX_MINUTE1000, WHEEL_INDEX_MINUTE100,
				WHEEL_INDEX_MINUTE10, WHEEL_INDEX_MINUTE1);
		setStringValue(minuteNum);
	}

	private void doDistance() {
		checkDistance();
		this.targetType = SettingConfig.TARGET_TYPE_DISTANCE;
		setSelected(this.distanceBtn);
		// Distance uses only slots 1 and 0.
		showWheel(WHEEL_INDEX_DISTANCE10, WHEEL_INDEX_DISTANCE1);
		setStringValue(distanceNum);
	}

	private void doCancel() {
		finish();
	}

	private void doSave() {
		// All four strings are parsed, not just the current one, so every stored target is
		// rewritten. A value like "00150" is saved as 150.
		SettingConfig.saveTarget(this.targetType, Integer.parseInt(paceNum),
				Integer.parseInt(caloriesNum), Integer.parseInt(minuteNum),
				Integer.parseInt(distanceNum));
		
		// Without a BLE connection the target is only stored locally.
		if(BleSportsApplication.getInstance().isBleConnected()){
			BlePedoOperation.getInstance().saveParameter2Device();
		}
		
		finish();
	}

	/**
	 * Copies the wheel digits into the current target's string and refreshes its button. Only
	 * minutes are clamped here. Example: wheels reading 1950 (the hundreds wheel not yet narrowed
	 * after the thousands wheel moved to 1) become 1439.
	 */
	private void doChange() {
		switch (this.targetType) {
		case SettingConfig.TARGET_TYPE_CALORIES:
			caloriesNum = getStringValue();
			setCaloriesBtnText(caloriesNum);
			break;
		case SettingConfig.TARGET_TYPE_DISTANCE:
			distanceNum = getStringValue();
			setDistenceBtnText(distanceNum);
			break;
		case SettingConfig.TARGET_TYPE_PACE:
			paceNum = getStringValue();
			setPaceBtnText(paceNum);
			break;
		case SettingConfig.TARGET_TYPE_MINUTE:
			minuteNum = getStringValue();
			checkMinute();
			setMinuteBtnText(minuteNum);
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so broadcasts are handled only between resume and
		// pause.
		registerReceiver();
	}


	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		unregisterReceiver();
		// Detaches this activity from all wheels while paused.
		for (int i = 0; i < WHEEL_COUNT; i++) {
			wheels[i].removeChangingListener(this);
			wheels[i].removeScrollingListener(this);
		}
		super.onPause();
	}

	@Override
	protected String getStringValue() {
		StringBuffer sb = new StringBuffer();
		// 从高位到低位依次拼接各波轮的数字（各分支有意贯穿）
		switch (this.targetType) {
		// Digit counts by type are 5 for calories and pace, 4 for minutes and 2 for distance. The
		// CALORIES indices work for every type because index N is always the 10^N digit. Example:
		// minute wheels 1, 4, 3, 9 give "1439".
		case SettingConfig.TARGET_TYPE_CALORIES:
		case SettingConfig.TARGET_TYPE_PACE:
			sb.append(getStringValue(WHEEL_INDEX_CALORIES10000));
		case SettingConfig.TARGET_TYPE_MINUTE:
			sb.append(getStringValue(WHEEL_INDEX_CALORIES1000));
			sb.append(getStringValue(WHEEL_INDEX_CALORIES100));
		case SettingConfig.TARGET_TYPE_DISTANCE:
			sb.append(getStringValue(WHEEL_INDEX_CALORIES10));
			sb.append(getStringValue(WHEEL_INDEX_CALORIES1));
			break;
		}

		return sb.toString();
	}

	@Override
	protected void setStringValue(String value) {
		// An unknown target type leaves the wheels as they are.
		switch (this.targetType) {
		case SettingConfig.TARGET_TYPE_CALORIES:
			setCaloriesWheelValue(value);
			break;
		case SettingConfig.TARGET_TYPE_DISTANCE:
			setDistanceWheelValue(value);
			break;
		case SettingConfig.TARGET_TYPE_PACE:
			setPaceWheelValue(value);
			break;
		case SettingConfig.TARGET_TYPE_MINUTE:
			setMinuteWheelValue(value);
			break;
		}

	}

	private void setCaloriesWheelValue(String value) {
		// Writes each digit of value, as split by the NumberUtil getBit helpers, onto the wheel
		// for that place.
		setIntValue(NumberUtil.getBit10000(value), WHEEL_INDEX_CALORIES10000,
				scroll);
		setIntValue(NumberUtil.getBit1000(value), WHEEL_INDEX_CALORIES1000,
				scroll);
		setIntValue(NumberUtil.getBit100(value), WHEEL_INDEX_CALORIES100,
				scroll);
		setIntValue(NumberUtil.getBit10(value), WHEEL_INDEX_CALORIES10, scroll);
		setIntValue(NumberUtil.getBit1(value), WHEEL_INDEX_CALORIES1, scroll);
	}

	private void setMinuteWheelValue(String value) {
		setIntValue(NumberUtil.getBit1000(value), WHEEL_INDEX_MINUTE1000,
				scroll);
		setIntValue(NumberUtil.getBit100(value), WHEEL_INDEX_MINUTE100, scroll);
		setIntValue(NumberUtil.getBit10(value), WHEEL_INDEX_MINUTE10, scroll);
		setIntValue(NumberUtil.getBit1(value), WHEEL_INDEX_MINUTE1, scroll);
	}

	private void setPaceWheelValue(String value) {
		setIntValue(NumberUtil.getBit10000(value), WHEEL_INDEX_PACE10000,
				scroll);
		setIntValue(NumberUtil.getBit1000(value), WHEEL_INDEX_PACE1000, scroll);
		setIntValue(NumberUtil.getBit100(value), WHEEL_INDEX_PACE100, scroll);
		setIntValue(NumberUtil.getBit10(value), WHEEL_INDEX_PACE10, scroll);
		setIntValue(NumberUtil.getBit1(value), WHEEL_INDEX_PACE1, scroll);
	}

	private void setDistanceWheelValue(String value) {
		setIntValue(NumberUtil.getBit10(value), WHEEL_INDEX_DISTANCE10, scroll);
		setIntValue(NumberUtil.getBit1(value), WHEEL_INDEX_DISTANCE1, scroll);
	}

	@Override
	protected String[] getContent(int wheelIndex) {
		// Any wheel not narrowed below offers all ten digits, 0 to 9.
		String[] str = values;
		switch (this.targetType) {
		case SettingConfig.TARGET_TYPE_CALORIES:
			switch (wheelIndex) {
			case WHEEL_INDEX_CALORIES10000:
				str = values;
				break;
			}
			break;
		case SettingConfig.TARGET_TYPE_PACE:
			switch (wheelIndex) {
			case WHEEL_INDEX_PACE10000:
				str = values;
				break;
			}
			break;
		case SettingConfig.TARGET_TYPE_MINUTE:
			// 分钟上限为 1439，高位为 1 时限制低位的可选范围
			switch (wheelIndex) {
			case WHEEL_INDEX_MINUTE10:
				// Example: with minuteNum "1400" the hundreds wheel offers 0–4 and the tens wheel
				// 0–3, so 1439 is the top choice.
				if (NumberUtil.getBit1000(minuteNum) == 1
						&& NumberUtil.getBit100(minuteNum) > 3) {
					str = minutevalues10;
				}
				break;
			case WHEEL_INDEX_MINUTE100:
				if (NumberUtil.getBit1000(minuteNum) == 1) {
					str = minutevalues100;
				}
				break;
			case WHEEL_INDEX_MINUTE1000:
				str = minutevalues1000;
				break;
			}
			break;
		}
		return str;
	}

	@Override
	protected WheelView getWheel(int wheelIndex) {
		return wheels[wheelIndex];
	}

	@Override
	protected int getWheelCount() {
		return WHEEL_COUNT;
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// Reads the wheels into the current target, then schedules the delayed rebuild through
		// setChange, 10 ms later.
		scroll = true;
		doChange();
		setChange();
	}

	protected void setChange() {
		runCount = 0;
		handler.postDelayed(runnable, 10);
	}

	// 分钟波轮的可选内容依赖当前值，滚动结束后重新显示
	protected void setChangeTarget() {
		// Only minutes are rebuilt, because only their wheel contents depend on the current value.
		switch (this.targetType) {
		case SettingConfig.TARGET_TYPE_MINUTE:
			showWheel(WHEEL_INDEX_MINUTE1000, WHEEL_INDEX_MINUTE100,
					WHEEL_INDEX_MINUTE10, WHEEL_INDEX_MINUTE1);
			setStringValue(minuteNum);
			break;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop for analytics tracking.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	private void registerReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(BlePedoOperation.BROADCAST_PARAMETER_CHANGED);
		filter.addAction(BlePedoOperation.BROADCAST_TRANSPARENT_CHANGED);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

	private void unregisterReceiver(){
	    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}
	
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d(TAG, "onReceive,action=" + action);
            // Only the parameter-changed action leads to a reload.
            if (BlePedoOperation.BROADCAST_PARAMETER_CHANGED.equals(action)) {
            	ParameterVO param = (ParameterVO)intent.getSerializableExtra(BlePedoOperation.EXTRA_PARAMETER_VO);
				onParamterChanged(param);
            } 
        }
    };
    
    private void onParamterChanged(ParameterVO param) {
		 
		// Resets scroll so the reload fills the wheels as in onCreate, and re-runs init, replacing
		// any unsaved edits with the values stored in SettingConfig.
		scroll = false;
		init();
	}


}
