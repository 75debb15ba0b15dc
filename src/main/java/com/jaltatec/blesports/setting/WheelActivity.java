/*
 * Shows a bottom-anchored picker of up to three wheels, chosen by the setting type passed in the
 * starting intent. One wheel handles a heart-rate minute value; day, month and year wheels handle
 * a birthday. The incoming string value is split or rounded onto the wheels, and getContent
 * supplies the item lists. Scrolling the year or month wheel rebuilds the day list. Pressing done
 * joins the wheels back into a string of the same format and returns it as the activity result.
 */
package com.jaltatec.blesports.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.util.DateUtil;
import com.jaltatec.library.view.wheel.BaseWheelActivity;
import com.jaltatec.library.view.wheel.WheelView;

public class WheelActivity extends BaseWheelActivity {

	private static final String TAG = "WheelActivity";

	private int wheelType;
	private String currentValue;

	private final boolean scroll = true;

	/**
	 * The minute picker uses only wheel 0, while the birthday picker puts day, month and year on
	 * wheels 0, 1 and 2.
	 */
	private static final int WHEEL_INDEX_HRM_MINUTE = 0;

	private static final int WHEEL_INDEX_DAY = 0;
	private static final int WHEEL_INDEX_MONTH = 1;
	private static final int WHEEL_INDEX_YEAR = 2;

	/**
	 * Filled by initView from wheel_0 to wheel_2; getWheel indexes it directly, so an index above
	 * 2 throws.
	 */
	private final WheelView[] wheels = new WheelView[3];
	private static final int WHEEL_COUNT = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wheel);

		init();
	}

	/**
	 * Order matters: initWheel switches on the wheelType read by initExtra and uses the wheels
	 * found by initView.
	 */
	private void init() {
		initLayout();
		initView();
		initExtra();
		initWheel();
	}

	/**
	 * Makes the window span the full screen width and sit at the bottom of the screen.
	 */
	private void initLayout() {
		final WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(p);
	}

	private void initWheel() {
		switch (wheelType) {
		case SettingConfig.WHEEL_HRM_MINUTE:
			initHrmMinute();
			break;
		case SettingConfig.WHEEL_BIRTHDAY:
			initBirthday();
			break;
		default:
			break;
		}
	}

	private void initExtra() {
		Intent intent = getIntent();

		// A missing type yields -1, which matches no case, so no wheel is set up and
		// getStringValue returns null.
		wheelType = intent.getIntExtra(SettingConfig.EXTRA_SETTING_TYPE, -1);
		currentValue = intent.getStringExtra(SettingConfig.EXTRA_SETTING_VALUE);
	}

	private void initView() {
		wheels[0] = (WheelView) findViewById(R.id.wheel_0);
		wheels[1] = (WheelView) findViewById(R.id.wheel_1);
		wheels[2] = (WheelView) findViewById(R.id.wheel_2);
		Log.d(TAG,
				String.format("wheels[0]=%s, wheels[1]=%s, wheels[2]=%s",
						wheels[0], wheels[1], wheels[2]));
	}

	private void initHrmMinute() {
		showWheel(WHEEL_INDEX_HRM_MINUTE);
		setStringValue(currentValue);
	}

	private void initBirthday() {
		showWheel(WHEEL_INDEX_DAY, WHEEL_INDEX_MONTH, WHEEL_INDEX_YEAR);
		setLabel(R.string.year, WHEEL_INDEX_YEAR);
		setLabel(R.string.month, WHEEL_INDEX_MONTH);
		setLabel(R.string.day, WHEEL_INDEX_DAY);
		setStringValue(currentValue);
	}

	/**
	 * Only the birthday picker reacts, and a scroll of the day wheel itself leaves the day list
	 * alone.
	 */
	@Override
	public void onScrollingFinished(WheelView wheel) {
		if (wheelType == SettingConfig.WHEEL_BIRTHDAY) {
			// year or month changed: rebuild the day wheel for that month
			if (wheel != wheels[WHEEL_INDEX_DAY]) {
				// The day list is rebuilt from the year and month now selected and then replaces
				// the day wheel's items.
				int year = getIntValue(WHEEL_INDEX_YEAR);
				int month = getIntValue(WHEEL_INDEX_MONTH);
				int days = DateUtil.getDays(year, month);
				String[] s = buildStringContent(SettingConfig.MIN_DAY, days);
				setContent(s, WHEEL_INDEX_DAY);
			}

		}
	}

	@Override
	protected String getStringValue() {
		String stringValue = null;
		switch (wheelType) {
		case SettingConfig.WHEEL_HRM_MINUTE:
			stringValue = getWheelHrmMinuteValue();
			break;
		case SettingConfig.WHEEL_BIRTHDAY:
			// Month and day are padded to two digits, so year 1990, month 5 and day 7 yield
			// "1990-05-07"; setWheelBirthdayValue strips that padding again.
			String month = getStringValue(WHEEL_INDEX_MONTH);
			if (month.length() == 1) {
				month = "0" + month;
			}
			String day = getStringValue(WHEEL_INDEX_DAY);
			if (day.length() == 1) {
				day = "0" + day;
			}
			stringValue = getStringValue(WHEEL_INDEX_YEAR) + "-" + month + "-"
					+ day;
			break;
		default:
			break;
		}

		return stringValue;
	}

	private String getWheelHrmMinuteValue() {
		return getStringValue(WHEEL_INDEX_HRM_MINUTE);
	}

	@Override
	protected void setStringValue(String value) {
		switch (wheelType) {
		case SettingConfig.WHEEL_HRM_MINUTE:
			setWheelHrmMinuteValue(value);
			break;
		case SettingConfig.WHEEL_BIRTHDAY:
			setWheelBirthdayValue(value);
			break;
		default:
			break;
		}
	}

	private void setWheelBirthdayValue(String value) {
		// Expects at least three dash-separated parts with non-empty month and day, or the
		// indexing or charAt throws. One leading zero is removed, so "1990-05-07" sets 1990, 5 and
		// 7, which match the unpadded items from buildStringContent.
		String[] array = value.split("-");
		if (array[1].charAt(0) == '0') {
			array[1] = array[1].substring(1);
		}
		if (array[2].charAt(0) == '0') {
			array[2] = array[2].substring(1);
		}

		setStringValue(array[0], WHEEL_INDEX_YEAR, scroll);
		setStringValue(array[1], WHEEL_INDEX_MONTH, scroll);
		setStringValue(array[2], WHEEL_INDEX_DAY, scroll);
	}

	private void setWheelHrmMinuteValue(String value) {

		// Rounds the number to an integer string so it matches the wheel items, e.g. "30.0" gives
		// "30"; a null or non-numeric value makes parseFloat throw.
		value = String.format("%.0f", Float.parseFloat(value));

		setStringValue(value, WHEEL_INDEX_HRM_MINUTE, scroll);
	}

	@Override
	protected String[] getContent(int wheelIndex) {
		String[] s = null;
		switch (wheelType) {
		case SettingConfig.WHEEL_HRM_MINUTE:
			s = getHrmMinuteContent(wheelIndex);
			break;
		case SettingConfig.WHEEL_BIRTHDAY:
			s = getBirthdayContent(wheelIndex);
			break;
		default:
			break;
		}
		return s;
	}

	private String[] getBirthdayContent(int wheelIndex) {
		String[] s = null;
		switch (wheelIndex) {
		case WHEEL_INDEX_DAY:
			// The initial day list uses the length of month 1 in INIT_YEAR, whatever the current
			// value is; onScrollingFinished replaces it once the year or month scrolls.
			s = buildStringContent(SettingConfig.MIN_DAY, DateUtil.getDays(SettingConfig.INIT_YEAR, 1));
			break;
		case WHEEL_INDEX_MONTH:
			s = buildStringContent(SettingConfig.MIN_MONTH, SettingConfig.MAX_MONTH);
			break;
		case WHEEL_INDEX_YEAR:
			s = buildStringContent(SettingConfig.MIN_YEAR, SettingConfig.MAX_YEAR);
			break;
		default:
			break;
		}
		return s;
	}

	private String[] getHrmMinuteContent(int wheelIndex) {
		String[] s = null;
		switch (wheelIndex) {
		case WHEEL_INDEX_HRM_MINUTE:
			int minValue = SettingConfig.MIN_HRM_MINUTE;
			int maxValue = SettingConfig.MAX_HRM_MINUTE;
			s = buildStringContent(minValue, maxValue);
			break;
		default:
			break;
		}
		return s;
	}

	private String[] buildStringContent(int minValue, int maxValue) {
		// Builds the inclusive range as decimal strings, e.g. 1 to 12 gives "1" to "12". A
		// maxValue one below minValue gives an empty array, and anything lower throws
		// NegativeArraySizeException.
		String[] s = new String[maxValue - minValue + 1];
		for (int i = 0; i < s.length; i++) {
			s[i] = "" + (minValue + i);
		}
		return s;
	}

	@Override
	protected WheelView getWheel(int wheelIndex) {
		return wheels[wheelIndex];
	}

	@Override
	protected int getWheelCount() {
		return WHEEL_COUNT;
	}

	/**
	 * Only btn_done does anything; clicks on any other view are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_done:
			doDone();
			break;
		default:
			break;
		}
	}

	private void doDone() {
		Intent intent = new Intent();

		// currentValue is refreshed from the wheels and returned with RESULT_OK under the same
		// extra key it was read from.
		currentValue = getStringValue();
		intent.putExtra(SettingConfig.EXTRA_SETTING_VALUE, currentValue);
		setResult(RESULT_OK, intent);
		finish();
	}

}
