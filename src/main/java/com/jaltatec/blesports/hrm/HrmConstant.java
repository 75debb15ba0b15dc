/*
 * Shared constants: five zone type codes from 0 to 4 with TYPE_NONE last, and three ascending
 * float thresholds named after the first three zones.
 */
package com.jaltatec.blesports.hrm;

public class HrmConstant {
	public static final int TYPE_WARMUP = 0;
	public static final int TYPE_WEIGHTLOSS = 1;
	public static final int TYPE_AEROBIC = 2;
	public static final int TYPE_ATHLETIC = 3;
	public static final int TYPE_NONE = 4;
	
	public static final float THRESHOLD_WARMUP = 0.5f;
	public static final float THRESHOLD_WEIGHTLOSS = 0.65f;
	public static final float THRESHOLD_AEROBIC = 0.85f;
}
