/*
 * Feeds BlePedoOperation notifications on the band's channels through Band and checks what is
 * saved or shown: record transfers with records that must be rejected, packets too short to read,
 * and the weight and stride the band reports. Each test starts the app and connects the band
 * first.
 */
package com.jaltatec.blesports.pedometer;

import static com.jaltatec.blesports.Band.put;
import static com.jaltatec.blesports.Band.uuid16;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.jaltatec.blesports.Band;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.blesports.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

/** Edges of the band's packets as BlePedoOperation reads them, played through {@link Band}. */
@RunWith(RobolectricTestRunner.class)
public class BlePedoOperationTest {
	private Band band;

	@Before
	public void connect() throws Exception {
		band = Band.startApp();
		band.connect();
	}

	@Test
	public void recordsWithoutStepsOrWithAnUnknownMarkAreNotSaved() {
		// Two 64-byte records: the start time at offset 0, the value 600 at 4, steps at 8 and a
		// mark at 60.
		byte[] records = new byte[128];
		int start = (int) DateUtil.getSecondOverY2k(new Date(), 8) + DateUtil.SECOND_BETWEEN_Y2K_AND_Y1970;
		for (int r = 0; r < 2; r++) {
			put(records, 64 * r, 4, start);
			put(records, 64 * r + 4, 4, 600);
			put(records, 64 * r + 60, 4, 0x34567890);
		}
		put(records, 8, 4, 0); // no steps
		// The second record has 900 steps but an unknown mark, so neither record is saved.
		put(records, 64 + 8, 4, 900);
		put(records, 64 + 60, 4, 0x12345678); // neither a pedometer nor a sleep record
		band.log.clear();
		// Each 20-byte packet has a 4-byte header (8, then its 1-based index) and the next 16
		// record bytes, so eight packets carry all 128.
		for (int i = 0; i < 8; i++) {
			byte[] p = new byte[20];
			put(p, 0, 2, 8);
			put(p, 2, 2, i + 1);
			System.arraycopy(records, 16 * i, p, 4, 16);
			band.notify(uuid16(0xFF21), p);
		}
		assertNull(PedometerBiz.getInstance().getPedometerDataByDate(new Date()));
		// the transfer still ends as usual
		assertEquals(Arrays.asList("silence FF21", "notify FF13", "read FF13"), band.log);
	}

	@Test
	public void shortNotificationsAreDropped() {
		TextView steps = (TextView) band.screen.get().findViewById(R.id.tv_total_step_num);
		String before = steps.getText().toString();
		byte[] transparent = new byte[17];
		// A nonzero byte, so the packet would change something if it were read.
		transparent[10] = 100;
		band.notify(uuid16(0xFF11), transparent);
		band.notify(uuid16(0xFF14), new byte[10]);
		band.notify(uuid16(0xFF21), new byte[3]);
		assertEquals(before, steps.getText().toString());
		// Weight keeps its default, so the 10-byte FF14 packet was not read as parameters.
		assertEquals(SettingConfig.DFT_WEIGHT, SettingConfig.getWeight());
	}

	@Test
	public void weightAndStrideComeInTenthsAndAreCutToWholeUnits() {
		byte[] p = new byte[20];
		p[1] = (byte) 180;
		put(p, 2, 2, 655);
		put(p, 4, 2, 559);
		p[6] = 3;
		put(p, 7, 4, 10000);
		band.notify(uuid16(0xFF14), p);
		// 655 tenths is 65.5 and is cut to 65; 559 becomes 55, not 56.
		assertEquals(65, SettingConfig.getWeight());
		assertEquals(55, SettingConfig.getStride());
	}
}
