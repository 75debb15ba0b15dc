/*
 * Turns pedometer and heart-rate readings into figures shown to the user: distance from steps and
 * stride, calories from steps or from heart rate, speed, progress toward the configured goal,
 * heart-rate zone and maximum heart rate. The overloads that take fewer arguments read stride,
 * weight, height, unit and target from SettingConfig, so their results follow the stored settings;
 * the others are arithmetic on their arguments only. The heart-rate path runs from a birthday
 * string through DateUtil.getAge to getMaxHeartRate and then to a zone from the HrmConstant
 * thresholds.
 */
package com.jaltatec.blesports.util;

import com.jaltatec.blesports.hrm.HrmConstant;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.library.utils.UnitConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Formula {
	private static double calculateDistance( int step, int stride ) {
		// The cast applies to step, so the product is formed in double and cannot wrap; 1000 steps
		// at stride 70 gives 700.0.
		return (double) step * stride / 100.0;
	}

	/**
	 * 
	 * @param step
	 * @return 米或码
	 */
	public static int getDistanceMetreOrYard( int step ) {
		// The metric distance is truncated to an int before any yard conversion.
		int m = (int) calculateDistance(step, SettingConfig.getStrideMetric());
		if ( !SettingConfig.isMetric() ) {
			m = UnitConverter.metre2YardNoRound(m);
		}
		return m;
	}

	public static double getCalories( int step, int weight, int height ) {
		// height * step * weight is computed in double, so large step totals do not wrap.
		return 6.07 * ( (double) height * step * weight ) / 1000000.0;
	}

	public static double getCalories( int step ) {
		return getCalories(step, SettingConfig.getWeightMetric(),
			SettingConfig.getHeightMetric());
	}

	/**
	 * 
	 * @param second
	 * @return minute
	 */
	public static double getMinute( int second ) {
		return second / 60.0;
	}

	/**
	 * 
	 * 返回速度
	 * 
	 * @param distance
	 *            距离
	 * @param second
	 *            秒
	 * @return 每小时距离
	 */
	public static double getSpeed( double distance, int second ) {
		// Zero seconds returns 0 instead of dividing by zero; otherwise 5 over 1800 seconds gives
		// 10.0.
		return second == 0 ? 0 : distance / ( second / 3600.0 );
	}

	/**
	 * 
	 * @param totalSecond
	 * @param totalStep
	 * @return
	 */
	public static double getTargetPercent( int totalSecond, int totalStep ) {
		// A zero target or an unrecognized target type leaves the fraction at 0.
		double percent = 0;
		switch ( SettingConfig.getTargetType() ) {
		case SettingConfig.TARGET_TYPE_CALORIES:
			double dTargetKcal = SettingConfig.getTargetKcal();
			double dActualKcal = getCalories(totalStep,
				SettingConfig.getWeightMetric(),
				SettingConfig.getHeightMetric());
			if ( dTargetKcal != 0 ) {
				percent = dActualKcal / dTargetKcal;
			} else
				percent = 0;
			break;
		case SettingConfig.TARGET_TYPE_DISTANCE:
			double dTargetKm = SettingConfig.getTargetDistanceMetric();
			double dActualDistance = calculateDistance(totalStep,
				SettingConfig.getStrideMetric());
			if ( dTargetKm != 0 ) {
				// 5000 steps at stride 70 give 3500, and a target of 7 gives 7000, so the fraction
				// is 0.5.
				percent = dActualDistance / ( dTargetKm * 1000.0 );
			} else {
				percent = 0;
			}
			break;
		case SettingConfig.TARGET_TYPE_PACE:
			double dTargetStep = SettingConfig.getTargetPace();
			double dActualStep = totalStep;
			if ( dTargetStep != 0 ) {
				percent = dActualStep / dTargetStep;
			} else {
				percent = 0;
			}
			break;
		case SettingConfig.TARGET_TYPE_MINUTE:
			double dTargetMinute = SettingConfig.getTargetMinute();
			double dActualMinute = totalSecond;
			if ( dTargetMinute != 0 ) {
				// Seconds are divided by target minutes and then by 60, so 1800 seconds against a
				// 60-minute target gives 0.5.
				percent = ( dActualMinute / dTargetMinute ) / 60.0;
			} else {
				percent = 0;
			}
			break;
		default:
			break;
		}

		return percent > 1 ? 1 : percent;

	}

	public static void main( String []args ) {
		List<Double> list = new ArrayList<Double>();
		for ( int i = 8; i > -17; i-- ) {
			list.add(Double.valueOf(i));
		}
		list.add(Double.valueOf(6.5d));
		for ( int i = 0; i < list.size(); i++ ) {
			System.out.println("list[" + i + "]=" + list.get(i));
		}
		for ( double i = 8; i > -17; i-- ) {
			System.out.println("key " + i + "  , index="
				+ Collections.binarySearch(list, Double.valueOf(i), null));
		}
	}

	/**
	 * 获取热量
	 * 
	 * 
	 * @param averageBpm
	 *            心率
	 * @param kg
	 *            体重(kg)
	 * @param age
	 *            年龄(岁)
	 * @param second
	 *            时间(秒)
	 * @param gender
	 *            0男，1女
	 */
	public static float getCalories( int averageBpm, float kg, int age,
		int second, int gender )
	{
		// A gender other than male or female leaves the result at -1.
		float kcal = -1;
		switch ( gender ) {
		case SettingConfig.GENDER_MALE:
			kcal = getCaloriesMale(averageBpm, kg, age, second);
			break;
		case SettingConfig.GENDER_FEMALE:
			kcal = getCaloriesFemale(averageBpm, kg, age, second);
			break;

		default:
			break;
		}

		return kcal;

	}

	public static float getCaloriesMale( int bpm, float kg, int age, int second )
	{
		// Multiplying by 60 and dividing by 3600 equals multiplying by second / 60, so the
		// bracketed term is scaled by elapsed minutes.
		return ( ( -55.0969f + 0.6309f * bpm + 0.1988f * kg + 0.2017f * age ) / 4.184f )
			* 60f * second / 3600f;
	}

	public static float getCaloriesFemale( int averageBpm, float kg, int age,
		int second )
	{
		// Same scaling as the male formula; the int literals are promoted to float.
		return ( ( -20.4022f + 0.4472f * averageBpm - 0.1263f * kg + 0.074f * age ) / 4.184f )
			* 60 * second / 3600;
	}

	/**
	 * @param bpm
	 * @param birthday
	 * @return
	 */
	public static int getSportsType( int bpm, String birthday ) {
		return getSportsType(bpm, getMaxHeartRate(birthday));
	}

	public static int getSportsType( int bpm, int maxHeartRate ) {
		// Float division: a maxHeartRate of 0 makes p infinite (athletic) for a positive bpm, or
		// NaN for bpm 0, which no comparison matches, so -1 is returned.
		float p = (float) bpm / maxHeartRate;

		int type = -1;
		if ( p <= HrmConstant.THRESHOLD_WARMUP ) {
			type = HrmConstant.TYPE_WARMUP;
		} else if ( p >= HrmConstant.THRESHOLD_WARMUP && p < HrmConstant.THRESHOLD_WEIGHTLOSS ) {
			type = HrmConstant.TYPE_WEIGHTLOSS;
		} else if ( p >= HrmConstant.THRESHOLD_WEIGHTLOSS && p < HrmConstant.THRESHOLD_AEROBIC ) {
			type = HrmConstant.TYPE_AEROBIC;
		} else if ( p >= HrmConstant.THRESHOLD_AEROBIC ) {
			type = HrmConstant.TYPE_ATHLETIC;
		}

		return type;
	}

	/**
	 * 
	 * 最大心率(次/分) = 208 - 0.7 x 年龄(岁)
	 * 
	 * @param age
	 * @return
	 */
	public static int getMaxHeartRate( int age ) {
		// Rounded to the nearest whole beat: age 30 gives 208 - 21 = 187.
		return Math.round(208 - 0.7f * age);
	}

	public static int getMaxHeartRate( String birthday ) {
		// The birthday may be yyyyMMdd or yyyy-MM-dd; DateUtil.getAge(String) chooses by length.
		int age = DateUtil.getAge(birthday);
		return getMaxHeartRate(age);
	}
	
	
}
