/*
 * Shows that the anti-lost alarm, once turned on, starts polling the signal when the band
 * connects, and rings only after the smoothed signal has sunk past the far mark.
 */
package com.jaltatec.blesports.antilost;

import static com.jaltatec.blesports.Band.idle;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.jaltatec.blesports.Band;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The anti-lost signal rule, played through {@link Band}. */
@RunWith(RobolectricTestRunner.class)
public class BleAntiLostOperationTest {
	private Band band;

	@Before
	public void start() throws Exception {
		band = Band.startApp();
	}

	@Test
	public void withTheAlarmOnPollingStartsOnConnectAndFarWaitsForAWeakerSignal() throws Exception {
		AntiLostConfig.saveAntiLostAlarm(true);
		band.connect();
		shadowOf(band.gatt).setRssi(-100);
		// the 1/8 running average from 0 passes -79 (near) on the 14th reading, -89 (far) on the 21st
		idle(7500);
		assertFalse(band.ringing());
		// The first wait ends before the 21st reading, so all is quiet; by 11 s in all the far
		// mark is passed and the band rings.
		idle(3500);
		assertTrue(band.ringing());
	}
}
