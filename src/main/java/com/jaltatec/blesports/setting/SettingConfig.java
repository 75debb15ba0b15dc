/*
 * Static settings store backed by the application's SharedPreferences, holding unit, physical
 * data, target, gender, birthday, heart-rate minute, two sync-needed flags and two last-modified
 * strings. Physical data and the distance target are kept as both metric and imperial copies.
 * Unit-aware getters return the copy matching the stored unit, and savers convert a value given in
 * the current unit into the other one. The user-info and target savers set their sync-needed flag
 * to true. getPedometerParameter gathers the current values into a ParameterVO, and
 * savePedometerParamter writes one back. Each write commits at once.
 */
package com.jaltatec.blesports.setting;

import android.content.SharedPreferences;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.library.utils.UnitConverter;

import java.util.Calendar;

public class SettingConfig {

	public static final int DFT_UNIT = SettingConfig.UNIT_METRIC;

	/**
	 * First-run defaults: metric values in cm and kg, imperial ones in inches and pounds, matching
	 * the conversions savePhisical applies.
	 */
	public static final int DFT_HEIGHT = 180;
	public static final int DFT_WEIGHT = 70;
	public static final int DFT_STRIDE = 50;
	public static final int DFT_HEIGHT_IMPERIAL = 70;
	public static final int DFT_WEIGHT_IMPERIAL = 154;
	public static final int DFT_STRIDE_IMPERIAL = 19;

	public static final int DFT_TARGET_TYPE = SettingConfig.TARGET_TYPE_PACE;

	public static final int DFT_CALORIES = 200;
	public static final int DFT_DISTANCE = 3;
	public static final int DFT_PACE = 10000;
	public static final int DFT_MINUTE = 60;
	public static final int DFT_DISTANCE_IMPERIAL = 2;

	public static final int UNIT_METRIC = 0;
	public static final int UNIT_IMPERAL = 1;

	/**
	 * Fetched from BleSportsApplication.getConfig() on first use and then reused; every read and
	 * write below goes through getConfig().
	 */
	private static SharedPreferences config;

	private static SharedPreferences getConfig() {
		if (config == null) {
			config = BleSportsApplication.getConfig();
		}
		return config;
	}

	public static final String KEY_HEIGHT = "height";
	public static final String KEY_WEIGHT = "weight";
	public static final String KEY_STRIDE = "stride";
	public static final String KEY_HEIGHT_IMPERIAL = "heightImperial";
	public static final String KEY_WEIGHT_IMPERIAL = "weightImperial";
	public static final String KEY_STRIDE_IMPERIAL = "strideImperial";
	public static final String KEY_UNIT = "unit";
	public static final String KEY_PHSICAL_TYPE = "phsicalType";
	public static final String KEY_USERINFO_SYNC_NEED = "userInfoSyncNeed";
	public static final String KEY_USERINFO_LAST_MODIFIED = "userInfoLastModified";
	public static final String KEY_GENDER = "gender";
	public static final String KEY_BIRTHDAY = "birthday";
	public static final String KEY_HRM_MINUTE = "hrmMinute";

	public static final String KEY_TARGET_SYNC_NEED = "targetSyncNeed";
	public static final String KEY_TARGET_LAST_MODIFIED = "targetLastModified";
	public static final String KEY_TARGET_TYPE = "targetType";
	public static final String KEY_TARGET_VALUE = "targetValue";
	/**
	 * Each target value's key is KEY_TARGET_VALUE plus its target type number, so calories, type
	 * 1, is "targetValue1". saveTarget(int, int) builds keys the same way. Imperial distance takes
	 * 5, which no target type uses.
	 */
	public static final String KEY_CALORIES = KEY_TARGET_VALUE + "1";
	public static final String KEY_DISTANCE = KEY_TARGET_VALUE + "2";
	public static final String KEY_DISTANCE_IMPERIAL = KEY_TARGET_VALUE + "5";
	public static final String KEY_PACE = KEY_TARGET_VALUE + "3";
	public static final String KEY_MINUTE = KEY_TARGET_VALUE + "4";

	/**
	 * Types 5 to 7 are the only values savePhisical will store under KEY_PHSICAL_TYPE.
	 */
	public static final int PHSICAL_TYPE_HEIGHT = 5;
	public static final int PHSICAL_TYPE_WEIGHT = 6;
	public static final int PHSICAL_TYPE_STRIDE = 7;
	public static final int TYPE_UNIT = 8;
	public static final int DFT_PHSICAL_TYPE = PHSICAL_TYPE_HEIGHT;

	public static final int TARGET_TYPE_CALORIES = 1;
	public static final int TARGET_TYPE_DISTANCE = 2;
	public static final int TARGET_TYPE_PACE = 3;
	public static final int TARGET_TYPE_MINUTE = 4;

	public static final int GENDER_MALE = 0;
	public static final int GENDER_FEMALE = 1;
	public static final int DFT_GENDER = GENDER_MALE;
	public static final String DFT_BIRTHDAY = "19700101";

	public static final int DFT_HRM_MINUTE = 15;
	public static final int MIN_HRM_MINUTE = 1;
	public static final int MAX_HRM_MINUTE = 240;

	public static final String EXTRA_SETTING_VALUE = "extra_wheel_value";
	public static final String EXTRA_SETTING_TYPE = "extra_wheel_type";
	/**
	 * WHEEL_HRM_MINUTE is both the request code and the wheel type of the heart-rate minute picker.
	 */
	public static final int WHEEL_HRM_MINUTE = 1;
	public static final int WHEEL_BIRTHDAY = 2;

	public static final int MAX_MONTH = 12;
	public static final int MIN_MONTH = 1;
	public static final int MAX_DAY = 31;
	public static final int MIN_DAY = 1;

	/**
	 * Evaluated once, when the class loads, as the current calendar year.
	 */
	public static final int MAX_YEAR = Calendar.getInstance().get(
			Calendar.YEAR);
	public static final int MIN_YEAR = 1900;

	public static final int INIT_YEAR = 1970;

	public static boolean isUserInfoSyncNeeded() {
		return getConfig().getBoolean(KEY_USERINFO_SYNC_NEED, false);
	}

	public static void saveUserInfoSyncNeeded(boolean isSyncNeeded) {
		getConfig().edit().putBoolean(KEY_USERINFO_SYNC_NEED, isSyncNeeded)
				.commit();
	}

	public static String getUserInfoLastModified() {
		// Returns an empty string when nothing has been saved yet.
		return getConfig().getString(KEY_USERINFO_LAST_MODIFIED, "");
	}

	public static void saveUserInfoLastModified(String lastModified) {
		getConfig().edit().putString(KEY_USERINFO_LAST_MODIFIED, lastModified)
				.commit();
	}

	public static boolean isTargetSyncNeeded() {
		return getConfig().getBoolean(KEY_TARGET_SYNC_NEED, false);
	}

	public static void saveTargetSyncNeeded(boolean isSyncNeeded) {
		getConfig().edit().putBoolean(KEY_TARGET_SYNC_NEED, isSyncNeeded)
				.commit();
	}

	public static String getTargetLastModified() {
		return getConfig().getString(KEY_TARGET_LAST_MODIFIED, "");
	}

	public static void saveTargetLastModified(String lastModified) {
		getConfig().edit().putString(KEY_TARGET_LAST_MODIFIED, lastModified)
				.commit();
	}

	public static String getBirthday() {
		return getConfig().getString(KEY_BIRTHDAY, DFT_BIRTHDAY);
	}

	public static void saveBirthday(String birthday) {
		getConfig().edit().putString(KEY_BIRTHDAY, birthday).commit();
	}

	public static int getGender() {
		return getConfig().getInt(KEY_GENDER, DFT_GENDER);
	}

	public static void saveGender(int gender) {
		getConfig().edit().putInt(KEY_GENDER, gender).commit();
	}

	public static int getHrmMinute() {
		return getConfig().getInt(KEY_HRM_MINUTE, DFT_HRM_MINUTE);
	}

	public static void saveHrmMinute(int minute) {
		getConfig().edit().putInt(KEY_HRM_MINUTE, minute).commit();
	}

	/**
	 * Any value other than UNIT_METRIC counts as imperial.
	 */
	public static boolean isMetric(int unit) {
		return unit == UNIT_METRIC;
	}

	public static boolean isMetric() {
		return getUnit() == UNIT_METRIC;
	}

	public static int getUnit() {
		return getConfig().getInt(KEY_UNIT, DFT_UNIT);
	}

	public static int getPhsicalType() {
		return getConfig().getInt(KEY_PHSICAL_TYPE, PHSICAL_TYPE_HEIGHT);
	}

	// A unit change marks both user info and target as needing sync.
	public static void saveUnit(int unit) {
		// Both comparisons read the unit still stored, so saveUnitNoSync must come last. Saving
		// the unit that is already stored leaves both flags as they were.
		if (!isUserInfoSyncNeeded()) {
			if (unit != getUnit()) {
				saveUserInfoSyncNeeded(true);
			}
		}
		if (!isTargetSyncNeeded()) {
			if (unit != getUnit()) {
				saveTargetSyncNeeded(true);
			}
		}
		saveUnitNoSync(unit);
	}

	/**
	 * Writes the unit without touching either sync flag.
	 */
	public static void saveUnitNoSync(int unit) {
		getConfig().edit().putInt(KEY_UNIT, unit).commit();
	}

	/**
	 * Unit-aware getters read the stored unit on each call and return the copy for it.
	 */
	public static int getHeight() {
		return isMetric() ? getHeightMetric() : getHeightImperial();
	}

	public static int getWeight() {
		return isMetric() ? getWeightMetric() : getWeightImperial();
	}

	public static int getStride() {
		return isMetric() ? getStrideMetric() : getStrideImperial();
	}

	public static int getHeightMetric() {
		return getConfig().getInt(KEY_HEIGHT, DFT_HEIGHT);
	}

	public static int getWeightMetric() {
		return getConfig().getInt(KEY_WEIGHT, DFT_WEIGHT);
	}

	public static int getStrideMetric() {
		return getConfig().getInt(KEY_STRIDE, DFT_STRIDE);
	}

	public static int getHeightImperial() {
		return getConfig().getInt(KEY_HEIGHT_IMPERIAL, DFT_HEIGHT_IMPERIAL);
	}

	public static int getWeightImperial() {
		return getConfig().getInt(KEY_WEIGHT_IMPERIAL, DFT_WEIGHT_IMPERIAL);
	}

	public static int getStrideImperial() {
		return getConfig().getInt(KEY_STRIDE_IMPERIAL, DFT_STRIDE_IMPERIAL);
	}

	public static int getTargetType() {
		return getConfig().getInt(KEY_TARGET_TYPE, DFT_TARGET_TYPE);
	}

	public static int getTargetKcal() {
		return getConfig().getInt(KEY_CALORIES, DFT_CALORIES);
	}

	public static int getTargetDistance() {
		return isMetric() ? getTargetDistanceMetric()
				: getTargetDistanceImperial();
	}

	public static int getTargetDistanceMetric() {
		return getConfig().getInt(KEY_DISTANCE, DFT_DISTANCE);
	}

	public static int getTargetMinute() {
		return getConfig().getInt(KEY_MINUTE, DFT_MINUTE);
	}

	public static int getTargetPace() {
		return getConfig().getInt(KEY_PACE, DFT_PACE);
	}

	public static int getTargetDistanceImperial() {
		return getConfig().getInt(KEY_DISTANCE_IMPERIAL,
				DFT_DISTANCE_IMPERIAL);
	}

	/**
	 * Returns the stored value for the stored target type, and 0 for an unknown type. Distance
	 * follows the current unit. For example, with the default type TARGET_TYPE_PACE and nothing
	 * saved, the result is DFT_PACE, 10000.
	 */
	public static int getTargetValue() {
		int value = 0;
		final int targetType = getTargetType();
		switch (targetType) {
		case TARGET_TYPE_CALORIES:
			value = getTargetKcal();
			break;
		case TARGET_TYPE_DISTANCE:
			value = isMetric() ? getTargetDistanceMetric()
					: getTargetDistanceImperial();
			break;
		case TARGET_TYPE_MINUTE:
			value = getTargetMinute();
			break;
		case TARGET_TYPE_PACE:
			value = getTargetPace();
			break;
		default:
			break;
		}
		return value;
	}

	/**
	 * Every field is read in the stored unit, so height, weight, stride and target distance match
	 * the unit set here.
	 */
	public static ParameterVO getPedometerParameter() {
		final ParameterVO ret = new ParameterVO();
		ret.setHeight(getHeight());
		ret.setStride(getStride());
		ret.setTargetType(getTargetType());
		ret.setTargetValue(getTargetValue());
		ret.setUnit(getUnit());
		ret.setWeight(getWeight());
		return ret;
	}

	// Values are given in the current unit; both metric and imperial copies are stored.
	public static void savePhisical(int phsicalType, int heightInt,
			int weightInt, int strideInt) {
		int height, heightImperial;
		int weight, weightImperail;
		int stride, strideImperial;
		if (isMetric()) {
			height = heightInt;
			weight = weightInt;
			stride = strideInt;
			heightImperial = UnitConverter.cmToInchNoRound(heightInt);
			weightImperail = UnitConverter.kgToPoundNoRound(weightInt);
			strideImperial = UnitConverter.cmToInchNoRound(strideInt);
		} else {
			heightImperial = heightInt;
			weightImperail = weightInt;
			strideImperial = strideInt;
			height = UnitConverter.inchToCmNoRound(heightInt);
			weight = UnitConverter.poundToKgNoRound(weightInt);
			stride = UnitConverter.inchToCmNoRound(strideInt);
		}
		final SharedPreferences.Editor editor = SettingConfig.getConfig().edit();
		// A type outside 5 to 7, such as TYPE_UNIT (8), leaves the stored type unchanged, but the
		// three values are still written.
		if (phsicalType >= SettingConfig.PHSICAL_TYPE_HEIGHT
				&& phsicalType <= SettingConfig.PHSICAL_TYPE_STRIDE) {
			editor.putInt(KEY_PHSICAL_TYPE, phsicalType);
		}
		editor.putInt(KEY_HEIGHT, height).putInt(KEY_HEIGHT_IMPERIAL,
				heightImperial);
		editor.putInt(KEY_WEIGHT, weight).putInt(KEY_WEIGHT_IMPERIAL,
				weightImperail);
		editor.putInt(KEY_STRIDE, stride).putInt(KEY_STRIDE_IMPERIAL,
				strideImperial);
		editor.commit();

		// The user-info flag is raised on every call, even when the values did not change.
		if (!SettingConfig.isUserInfoSyncNeeded()) {
			SettingConfig.saveUserInfoSyncNeeded(true);
		}
	}

	/**
	 * Writes the type and all four target values in one commit. The distance is taken in the
	 * current unit and its other copy is converted, for example a metric distance of 3 also stores
	 * kmToMileNoRound(3) as miles.
	 */
	public static void saveTarget(int targetType, int pace, int kcal,
			int minute, int distance) {
		int km, mile;
		if (isMetric()) {
			km = distance;
			mile = UnitConverter.kmToMileNoRound(distance);
		} else {
			mile = distance;
			km = UnitConverter.mileToKmNoRound(distance);
		}
		getConfig().edit().putInt(KEY_TARGET_TYPE, targetType)
				.putInt(KEY_DISTANCE, km).putInt(KEY_DISTANCE_IMPERIAL, mile)
				.putInt(KEY_PACE, pace).putInt(KEY_MINUTE, minute)
				.putInt(KEY_CALORIES, kcal).commit();
		if (!isTargetSyncNeeded()) {
			saveTargetSyncNeeded(true);
		}
	}

	/**
	 * Only the given type's value changes. Distance keeps both unit copies. Any other type writes
	 * under the appended key, so TARGET_TYPE_MINUTE (4) writes "targetValue4", the same key as
	 * KEY_MINUTE.
	 */
	public static void saveTarget(int targetType, int targetValue) {
		if (targetType == TARGET_TYPE_DISTANCE) {
			int km, mile;
			if (isMetric()) {
				km = targetValue;
				mile = UnitConverter.kmToMileNoRound(targetValue);
			} else {
				mile = targetValue;
				km = UnitConverter.mileToKmNoRound(targetValue);
			}
			getConfig().edit().putInt(KEY_TARGET_TYPE, targetType)
					.putInt(KEY_DISTANCE, km)
					.putInt(KEY_DISTANCE_IMPERIAL, mile).commit();

		} else {
			// other target values are stored under "targetValue" + type
			final String key = KEY_TARGET_VALUE + targetType;
			getConfig().edit().putInt(KEY_TARGET_TYPE, targetType)
					.putInt(key, targetValue).commit();
		}
		if (!isTargetSyncNeeded()) {
			saveTargetSyncNeeded(true);
		}
	}

	public static void savePedometerParamter(ParameterVO param) {
		// The difference is taken before anything is saved, so it compares param with the old
		// stored values.
		int phsicalType = SettingConfig.getPedometerParameter().getDifference(
				param);
		// The unit is saved before the physical and target values because both savers read
		// isMetric() to decide which copy param's numbers belong to.
		SettingConfig.saveUnit(param.getUnit());
		SettingConfig.savePhisical(phsicalType, param.getHeight(),
				param.getWeight(), param.getStride());
		SettingConfig.saveTarget(param.getTargetType(), param.getTargetValue());
	}

}
