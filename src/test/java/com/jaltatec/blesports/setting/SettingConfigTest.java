/*
 * Checks the unit rules in SettingConfig: only a real unit change marks the user info and the
 * target as needing a sync, and band parameters are saved in their own unit and also converted
 * into the other. Each test starts from a fresh process.
 */
package com.jaltatec.blesports.setting;

import static org.junit.Assert.assertEquals;

import com.jaltatec.blesports.Band;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The unit rules the settings screens and the band's parameters rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingConfigTest {

    @Before
    public void setUp() throws Exception {
        Band.freshProcess();
    }

    @Test
    public void onlyARealUnitChangeAsksForSync() {
        // Saving the unit already in use changes nothing, so neither sync flag is set.
        SettingConfig.saveUnit(SettingConfig.UNIT_METRIC);
        assertEquals(false, SettingConfig.isUserInfoSyncNeeded());
        assertEquals(false, SettingConfig.isTargetSyncNeeded());

        SettingConfig.saveUnit(SettingConfig.UNIT_IMPERAL);
        assertEquals(true, SettingConfig.isUserInfoSyncNeeded());
        assertEquals(true, SettingConfig.isTargetSyncNeeded());
    }

    @Test
    public void bandParametersAreReadInTheirOwnUnitAndKeptInBoth() {
        ParameterVO param = new ParameterVO();
        param.setUnit(SettingConfig.UNIT_IMPERAL);
        param.setHeight(70);
        param.setWeight(154);
        param.setStride(19);
        param.setTargetType(SettingConfig.TARGET_TYPE_DISTANCE);
        param.setTargetValue(5);

        SettingConfig.savePedometerParamter(param);

        assertEquals(param, SettingConfig.getPedometerParameter());
        // 70 × 2.54 = 177.8 is cut to 177, not rounded to 178.
        assertEquals(177, SettingConfig.getHeightMetric());
        // 154 × 0.4536 ≈ 69.85 is cut to 69.
        assertEquals(69, SettingConfig.getWeightMetric());
        // 5 × 1.609 ≈ 8.05 is cut to 8.
        assertEquals(8, SettingConfig.getTargetDistanceMetric());
        // a target of another type leaves the distance as it was
        SettingConfig.saveTarget(SettingConfig.TARGET_TYPE_CALORIES, 300);
        // Saving a calorie target leaves the distance target of 5 as it was.
        assertEquals(5, SettingConfig.getTargetDistanceImperial());
        assertEquals(300, SettingConfig.getTargetValue());
    }
}
