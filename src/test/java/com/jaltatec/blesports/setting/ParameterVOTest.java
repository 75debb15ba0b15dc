/*
 * Checks ParameterVO equality, getDifference and how SettingConfig records which body measure
 * changed when the band's parameters are saved. Each test starts from a fresh process, so the
 * phone's parameters are the defaults (0, 180, 70, 50, 3, 10000).
 */
package com.jaltatec.blesports.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.jaltatec.blesports.Band;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The band's parameters against the phone's, and which part a saved change names. */
@RunWith(RobolectricTestRunner.class)
public class ParameterVOTest {

	@Before
	public void setUp() throws Exception {
		Band.freshProcess();
	}

	/**
	 * Builds the six parts in order: unit, height, weight, stride, target type, target value.
	 */
	private static ParameterVO param(int unit, int height, int weight, int stride, int type, int value) {
		ParameterVO p = new ParameterVO();
		p.setUnit(unit);
		p.setHeight(height);
		p.setWeight(weight);
		p.setStride(stride);
		p.setTargetType(type);
		p.setTargetValue(value);
		return p;
	}

	@Test
	public void equalityCoversAllSixParts() {
		ParameterVO phone = SettingConfig.getPedometerParameter();
		ParameterVO same = param(0, 180, 70, 50, 3, 10000);
		assertEquals(phone, same);
		assertEquals(phone.hashCode(), same.hashCode());
		assertNotEquals(phone, param(0, 180, 70, 50, 3, 9999));
		assertNotEquals(phone, param(0, 180, 70, 50, 1, 10000));
		assertNotEquals(phone, null);
	}

	@Test
	public void differenceNamesUnitFirstThenTheFirstBodyMeasure() {
		ParameterVO p = param(0, 180, 70, 50, 3, 10000);
		// Unit wins even though height also differs.
		assertEquals(SettingConfig.TYPE_UNIT, p.getDifference(param(1, 170, 70, 50, 3, 10000)));
		// Height, weight and stride all differ, and the first of them in that order is named.
		assertEquals(SettingConfig.PHSICAL_TYPE_HEIGHT, p.getDifference(param(0, 170, 60, 40, 3, 10000)));
		assertEquals(SettingConfig.PHSICAL_TYPE_WEIGHT, p.getDifference(param(0, 180, 60, 40, 3, 10000)));
		assertEquals(SettingConfig.PHSICAL_TYPE_STRIDE, p.getDifference(param(0, 180, 70, 40, 3, 10000)));
		// Target changes are not named; they return 0.
		assertEquals(0, p.getDifference(param(0, 180, 70, 50, 1, 500)));
	}

	@Test
	public void savedBandParametersKeepTheChangedMeasureAsPhsicalType() {
		// Weight 65 against the default 70 is the only change, so weight becomes the physical
		// type.
		SettingConfig.savePedometerParamter(param(0, 180, 65, 50, 3, 10000));
		assertEquals(SettingConfig.PHSICAL_TYPE_WEIGHT, SettingConfig.getPhsicalType());
		// a unit change is no body measure: the shown measure stays
		SettingConfig.savePedometerParamter(param(1, 70, 143, 19, 3, 10000));
		assertEquals(SettingConfig.PHSICAL_TYPE_WEIGHT, SettingConfig.getPhsicalType());
	}
}
