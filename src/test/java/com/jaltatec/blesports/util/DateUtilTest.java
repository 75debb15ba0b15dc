/*
 * Checks that DateUtil counts whole days between two dates even when the day between them is
 * shorter than 24 hours.
 */
package com.jaltatec.blesports.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** The day rules the day browsing and the band's records rest on. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

	@Test
	public void daysBetweenMidnightsCountWholeAcrossDaylightSaving() {
		TimeZone zone = TimeZone.getDefault();
		// The default zone is swapped for one with daylight saving and restored in finally, so
		// other tests keep theirs.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			// clocks go forward on 2026-03-08, a day of 23 hours
			assertEquals(1, DateUtil.subtractDay("2026-03-09", "2026-03-08"));
			assertEquals(-1, DateUtil.subtractDay("2026-03-08", "2026-03-09"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
