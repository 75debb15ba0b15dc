/*
 * Drives the app against a simulated band under Robolectric. Each test starts the app through Band
 * and connects, then feeds in the band's notifications or writes. It then checks the screens, the
 * stored data and the bytes the app wrote back. Band also logs the app's GATT reads, writes and
 * notification switches; tests clear that log before the step they check, so only that step's
 * traffic is compared. Packets are built here by record, packet and phoneCommand and read back
 * with le. Time passes only where a test calls idle, so timers, alarms and signal polling run at
 * chosen points.
 */
package com.jaltatec.blesports;

import static com.jaltatec.blesports.Band.ALERT;
import static com.jaltatec.blesports.Band.FFC0;
import static com.jaltatec.blesports.Band.IA;
import static com.jaltatec.blesports.Band.LL;
import static com.jaltatec.blesports.Band.idle;
import static com.jaltatec.blesports.Band.parameters;
import static com.jaltatec.blesports.Band.put;
import static com.jaltatec.blesports.Band.text;
import static com.jaltatec.blesports.Band.uuid16;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import com.jaltatec.blesports.antilost.AntiLostActivity;
import com.jaltatec.blesports.antilost.AntiLostConfig;
import com.jaltatec.blesports.antilost.DisconnectedLocationActivity;
import com.jaltatec.blesports.db.HeartRateEntity;
import com.jaltatec.blesports.db.PedometerEntity;
import com.jaltatec.blesports.db.SleepEntity;
import com.jaltatec.blesports.hrm.HrmActivity;
import com.jaltatec.blesports.hrm.HrmBiz;
import com.jaltatec.blesports.hrm.HrmListActivity;
import com.jaltatec.blesports.pedometer.PedometerBiz;
import com.jaltatec.blesports.pedometer.PedometerDetailBiz;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.blesports.sleep.SleepActivity;
import com.jaltatec.blesports.sleep.SleepBiz;
import com.jaltatec.blesports.sleep.SleepDetailBiz;
import com.jaltatec.blesports.util.DateUtil;
import com.jaltatec.blesports.util.Formula;
import com.jaltatec.blesports.util.TransparentActivity;
import com.jaltatec.library.ble.StandardBleUUID;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/** The band jobs (connect, live figures, offline download, heart rate, anti-lost, link loss, find-me, parameters, calls), each from the app's start with the band played by {@link Band}. */
@RunWith(RobolectricTestRunner.class)
public class BandJobsTest {
	/** The band counts its seconds from 1970: 2000-01-01 is this many seconds on. */
	private static final int SECOND_1970_BAND = (int) LocalDate.of(2000, 1, 1).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
	/**
	 * Made fresh for each test by startApp; its screen, log and server are read throughout.
	 */
	private Band band;
	private Context app;

	@Before
	public void startApp() throws Exception {
		// Runs before every test, so each begins from the app's start rather than from a previous
		// test's connection.
		band = Band.startApp();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void connectingTheBandRunsTheSetupInOrder() throws Exception {
		// Looked up before connecting because the same main screen stays up across the connection
		// and its icon is checked again afterwards.
		View bluetoothIcon = band.screen.get().findViewById(R.id.iv_bluetooth);
		assertNotEquals(View.VISIBLE, bluetoothIcon.getVisibility());

		// After connect, the app's GATT server must host exactly IA and LL, no other service.
		band.connect();

		Set<UUID> served = new HashSet<UUID>();
		for (BluetoothGattService s : band.server().getServices()) {
			served.add(s.getUuid());
		}
		assertEquals(new HashSet<UUID>(Arrays.asList(IA, LL)), served);
		assertTrue(BleSportsApplication.getInstance().isBleConnected());
		assertEquals(View.VISIBLE, bluetoothIcon.getVisibility());
		// Connecting leaves {2} in LL's ALERT; the find-me test reads the same 2 back as a server
		// response.
		assertArrayEquals(new byte[] {2}, band.value(LL, ALERT));
		// The whole sequence is compared, so the order of the setup steps is part of the check,
		// not just their presence.
		assertEquals(Arrays.asList("write 2A06", "write FF15", "read 2A28", "read 2A27", "read 2A29",
				"read 2A24", "read FF14", "read FF11", "notify FF11", "notify FF14", "notify 2A37",
				"notify FF21", "write FF12"), band.log);
		byte[] time = band.value(FFC0, uuid16(0xFF15));
		// Bytes 0-3 of the written time are read little-endian; the 5 s tolerance absorbs the
		// clock moving between the write and this read.
		assertEquals(DateUtil.getCurrentSecondOverY2k(), le(time, 0, 4), 5);
		// These match the phone's own values (height 180), so nothing is asked about, and the log
		// shows FF14 only read, never written.
		assertArrayEquals(parameters(0, 180, 70, 50, 3, 10000), band.value(FFC0, uuid16(0xFF14)));
		// The last setup step writes a 20-byte command to FF12, zero after its third byte.
		assertArrayEquals(Arrays.copyOf(new byte[] {1, 2, 0x20}, 20), band.value(FFC0, uuid16(0xFF12)));
		assertEquals("2.4.9", BleSportsApplication.getInstance().getDeviceSoftwareVersion());
		assertEquals("PD199N", BleSportsApplication.getInstance().getDeviceModel());

		// a band without heart rate: the setup goes on past the notification it cannot enable
		band.disconnect();
		// Lets the disconnect settle before the band connects again.
		idle(3000);
		// With heartRate off, "notify 2A37" is the only entry missing from the second log; the
		// steps after it still run.
		band.heartRate = false;
		band.log.clear();
		band.connect();
		assertEquals(Arrays.asList("write 2A06", "write FF15", "read 2A28", "read 2A27", "read 2A29",
				"read 2A24", "read FF14", "read FF11", "notify FF11", "notify FF14", "notify FF21",
				"write FF12"), band.log);
	}

	@Test
	public void liveFiguresChangeTheScreenAndHourStepsRedrawTheChart() throws Exception {
		band.connect();
		byte[] transparent = new byte[20];
		transparent[5] = 0x01;
		// Steps go in bytes 10-13 and seconds in 14-17; 3725 s is 1 h 2 min 5 s, shown as 01 : 02
		// : 05.
		put(transparent, 10, 4, 2500);
		put(transparent, 14, 4, 3725);
		band.notify(uuid16(0xFF11), transparent);

		Activity screen = band.screen.get();
		// Steps are padded to five digits.
		assertEquals("02500", text(screen, R.id.tv_total_step_num));
		assertEquals("01 : 02 : 05", text(screen, R.id.tv_total_time_num));
		// Calories are cut to a whole number before formatting; distance is not.
		assertEquals(screen.getString(R.string.num_kcal, (float) (int) Formula.getCalories(2500)),
				text(screen, R.id.tv_total_kcal_num));
		assertEquals(screen.getString(R.string.num_km, (float) Formula.getDistanceMetreOrYard(2500)),
				text(screen, R.id.tv_total_distance_num));
		// 2500 steps against the 10000 target in the setup parameters gives 25.0.
		assertEquals(screen.getString(R.string.percent_text, 25.0), text(screen, R.id.tv_percent_text));

		// hour steps follow the end of the offline data, here a transfer of one empty packet
		band.notify(uuid16(0xFF21), packet(1, 1, new byte[16], 0));
		byte[] record = new byte[64];
		// Hour h takes two bytes at 12 + 2h: hour 9 at 30, hour 10 at 32.
		put(record, 12 + 2 * 9, 2, 500);
		put(record, 12 + 2 * 10, 2, 800);
		// The 64-byte record goes out as four 16-byte packets, index 1 to 4.
		for (int i = 0; i < 4; i++) {
			band.notify(uuid16(0xFF13), packet(4, i + 1, record, i));
		}
		// The chart's data set is read by reflection; series 0 holds one bar per hour, 24 in all.
		XYSeries bars = ((XYMultipleSeriesDataset) ReflectionHelpers.getField(screen, "dataSet")).getSeriesAt(0);
		assertEquals(24, bars.getItemCount());
		assertEquals(500, bars.getY(9), 0);
		assertEquals(800, bars.getY(10), 0);

		// a past day on the screen keeps its own figures while today's arrive
		View page = screen.findViewById(R.id.layout_pedometer);
		// A right swipe moves the page to the previous day.
		MainJobsTest.swipe(page, 300);
		put(transparent, 10, 4, 3000);
		band.notify(uuid16(0xFF11), transparent);
		for (int i = 0; i < 4; i++) {
			band.notify(uuid16(0xFF13), packet(4, i + 1, record, i));
		}
		// The past day has nothing stored, so its figures and bars stay at zero despite today's
		// notifications.
		assertEquals("00000", text(screen, R.id.tv_total_step_num));
		bars = ((XYMultipleSeriesDataset) ReflectionHelpers.getField(screen, "dataSet")).getSeriesAt(0);
		assertEquals(0, bars.getY(10), 0);
		MainJobsTest.swipe(page, -300);
		// Swiping back to today shows the total that arrived meanwhile.
		assertEquals("03000", text(screen, R.id.tv_total_step_num));
	}

	@Test
	public void heartRateSessionCountsZonesAutoPausesSavesAndIsBrowsed() throws Exception {
		band.connect();
		ShadowChoreographer.setFrameDelay(Duration.ZERO); // redraws must not move the clock the timer counts
		Calendar born = Calendar.getInstance();
		born.add(Calendar.YEAR, -30);
		// A birthday 30 years back fixes the age used for the zones and calories below.
		SettingConfig.saveBirthday(DateUtil.formatCompatDateString(born.getTime()));
		// One minute is when the session pauses itself.
		SettingConfig.saveHrmMinute(1);
		ActivityController<HrmActivity> hrm = Robolectric.buildActivity(HrmActivity.class).setup();
		HrmActivity screen = hrm.get();
		click(screen, R.id.start_btn);
		// Start writes this command to FF12.
		assertArrayEquals(Arrays.copyOf(new byte[] {1, 2, 1, 1}, 20), band.value(FFC0, uuid16(0xFF12)));
		// age 30: maximum 208 - 0.7 x 30 = 187; zones end at 50 %, 65 % and 85 % of it
		bpm(new byte[] {0, 72}); // warm-up
		// With 187 as maximum the zone bounds are 93.5, 121.55 and 158.95 bpm: 72 is below the
		// first, 110 between the first two, 140 between the last two, 300 above all.
		assertEquals("72", text(screen, R.id.tv_bpm_value));
		// Each sample's zone is credited with the time until the next: 20 s, then 10 s, then 15 s,
		// 45 s in all by the fourth sample.
		idle(20000);
		bpm(new byte[] {0, 110}); // weight loss
		idle(10000);
		// flags bit 0 set: the rate is 16 bits, low byte first; athletic
		bpm(new byte[] {1, 0x2C, 1});
		// 0x2C + 1 x 256 = 300.
		assertEquals("300", text(screen, R.id.tv_bpm_value));
		idle(15000);
		bpm(new byte[] {0, (byte) 140}); // aerobic
		// each zone gets the seconds up to the next sample; average 622 / 4 truncated; male kcal
		// per minute (-55.0969 + 0.6309 x 155 + 0.1988 x 70 kg + 0.2017 x 30) / 4.184 = 14.976, x 45 s
		assertEquals("155", text(screen, R.id.tv_average_value));
		assertEquals("300", text(screen, R.id.tv_max_value));
		// 14.976 x 45 / 60 = 11.232, shown to two places.
		assertEquals("11.23", text(screen, R.id.tv_kcal_value));
		// Aerobic still reads zero: 140 arrived last and has no time yet.
		assertEquals("00 : 00 : 20 00 : 00 : 10 00 : 00 : 00 00 : 00 : 15", zones(screen));

		// the auto pause after the 1 minute set comes before the timer's 60th second
		idle(14999);
		assertEquals("00 : 00 : 59", text(screen, R.id.tv_time_value));
		// The last millisecond reaches 60 s: the pause command replaces the start command, and the
		// rate and timer clear.
		idle(1);
		assertArrayEquals(Arrays.copyOf(new byte[] {1, 2, 3}, 20), band.value(FFC0, uuid16(0xFF12)));
		assertEquals("--", text(screen, R.id.tv_bpm_value));
		assertEquals("00 : 00 : 00", text(screen, R.id.tv_time_value));
		// Ended sessions wait here until they are synced.
		List<HeartRateEntity> pending = HrmBiz.getInstance().getSyncNeededData();
		assertEquals(1, pending.size());
		HeartRateEntity saved = pending.get(0);
		// Aerobic is saved as 14: the 140 sample ran from 45 s to the pause at 59 s.
		assertEquals(Arrays.asList(59, 155, 300, 20, 10, 14, 15), Arrays.asList(saved.getTotal_sec(), saved.getAvg_bpm(),
				saved.getMax_bpm(), saved.getWarmup(), saved.getWeightloss(), saved.getAerobic(), saved.getAthletic()));
		// Every sample is kept, each followed by a comma, the last one included.
		assertEquals("72,110,300,140,", saved.getBpm_array());

		// Browsing starts the list for a result; the list is built from the recorded intent and
		// its answer is fed back by hand.
		click(screen, R.id.calendar_btn);
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		Activity list = Robolectric.buildActivity(HrmListActivity.class, pick.intent).setup().get();
		ListView sessions = (ListView) list.findViewById(R.id.lv_history);
		// The list shows sessions by start, newest first, so the session just saved is item 0.
		assertEquals(DateUtil.toDateTimeString(saved.getStart()), sessions.getAdapter().getItem(0));
		sessions.performItemClick(null, 0, 0);
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("00 : 00 : 59", text(screen, R.id.tv_time_value));
		assertEquals("14.73", text(screen, R.id.tv_kcal_value)); // 14.976 x 59 s
		// Browsed, the session shows the aerobic 14 s it was saved with.
		assertEquals("00 : 00 : 20 00 : 00 : 10 00 : 00 : 14 00 : 00 : 15", zones(screen));

		// a second session, auto-paused while the first is browsed, is saved under its own start
		click(screen, R.id.today_btn);
		Thread.sleep(1000); // sessions are stored by their start, to the second of the phone's clock
		click(screen, R.id.start_btn);
		// While a session runs, the calendar button carries its start; here it is converted to the
		// stored form.
		String secondStart = DateUtil.toCompatDateTimeString(text(screen, R.id.calendar_btn));
		bpm(new byte[] {0, 80});
		// Browsing the first session hides the running one, but its timer keeps counting.
		click(screen, R.id.calendar_btn);
		pick = shadowOf(screen).getNextStartedActivityForResult();
		list = Robolectric.buildActivity(HrmListActivity.class, pick.intent).setup().get();
		((ListView) list.findViewById(R.id.lv_history)).performItemClick(null, 0, 0);
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		// A minute on, the second session has paused itself and is stored as the latest.
		idle(60000);
		assertEquals(secondStart, HrmBiz.getInstance().getLatestHrmData().getStart());

		// a session running when the screen goes neither counts nor pauses on
		click(screen, R.id.today_btn);
		click(screen, R.id.start_btn);
		bpm(new byte[] {0, 80});
		// Destroying the screen while a session runs: after a minute, FF12 still holds the start
		// command and no third session is pending.
		hrm.pause().stop().destroy();
		idle(60000);
		assertArrayEquals(Arrays.copyOf(new byte[] {1, 2, 1, 1}, 20), band.value(FFC0, uuid16(0xFF12)));
		assertEquals(2, HrmBiz.getInstance().getSyncNeededData().size());
	}

	/**
	 * Sends a measurement on the standard heart-rate characteristic: byte 0 is the flags, then the
	 * rate.
	 */
	private void bpm(byte[] measurement) {
		band.notify(StandardBleUUID.HRM_SERVICE_UUID, StandardBleUUID.HRM_CHAR_MEASURE_UUID, measurement);
	}

	/** Warm-up, weight-loss, aerobic and athletic times shown. */
	private static String zones(Activity screen) {
		// Joined with single spaces in this order, which is what the assertions spell out.
		return text(screen, R.id.tv_warmup_time) + " " + text(screen, R.id.tv_weightloss_time) + " "
				+ text(screen, R.id.tv_aerobic_time) + " " + text(screen, R.id.tv_athletic_time);
	}

	@Test
	public void offlineRecordsAreSavedShownAndASyncFollows() throws Exception {
		band.connect();
		// An array lets the anonymous receiver change the count.
		final int[] syncRequests = {0};
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				syncRequests[0]++;
			}
		}, new IntentFilter(TitleBarActivity.BROADCAST_REQUEST_SYNC));
		Date today = new Date();
		// Steps record from hour 0 of today: 3600 s and 3000 steps, with the given value in its
		// last four bytes.
		byte[] steps = record(today, 0, 3600, 3000, 0x34567890); // from midnight
		put(steps, 12 + 2 * 8, 2, 1000);
		put(steps, 12 + 2 * 9, 2, 2000);
		// Sleep record from hour 1; its bytes 4-7 are replaced below.
		byte[] sleep = record(today, 1, 0, 0, 0x45678901);
		put(sleep, 4, 4, le(sleep, 0, 4) + 6 * 3600); // sleep records carry their end there
		put(sleep, 8, 2, 10); // minutes awake
		put(sleep, 10, 2, 30); // minutes of poor sleep
		// Hour 2's detail value, 6, sits at byte 16.
		put(sleep, 12 + 2 * 2, 2, 6);
		// Both 64-byte records in one 128-byte stream, steps first.
		byte[] both = Arrays.copyOf(steps, 128);
		System.arraycopy(sleep, 0, both, 64, 64);
		band.log.clear();
		// 128 bytes make eight packets of 16.
		for (int i = 0; i < 8; i++) {
			band.notify(uuid16(0xFF21), packet(8, i + 1, both, i));
		}

		PedometerEntity day = PedometerBiz.getInstance().getPedometerDataByDate(today);
		assertEquals(3000, day.getStep());
		assertEquals(3600, day.getSecond());
		// Only hour 9 is checked; hour 8 holds 1000.
		assertEquals(2000, PedometerDetailBiz.getInstance().getHourStepMapByDate(today).get(9));
		SleepEntity night = SleepBiz.getInstance().getSleepDataByDate(today);
		assertEquals(10, night.getWake());
		assertEquals(30, night.getBad());
		// Good sleep is the span from start to end, 360 minutes, less 10 awake and 30 poor.
		assertEquals(360 - 40, night.getGood());
		assertEquals(6, SleepDetailBiz.getInstance().getHourStepMapByDate(today).get(2));
		// Exactly one sync request follows the complete transfer.
		assertEquals(1, syncRequests[0]);
		// After the stream, FF21 notifications go off, FF13's come on and FF13 is read, in that
		// order.
		assertEquals(Arrays.asList("silence FF21", "notify FF13", "read FF13"), band.log);

		// Pausing and resuming makes the main screen show today's totals again.
		band.screen.pause().resume();
		assertEquals("03000", text(band.screen.get(), R.id.tv_total_step_num));
		SleepActivity sleepScreen = Robolectric.buildActivity(SleepActivity.class).setup().get();
		// 320 minutes of good sleep show as 05 : 20 : 00.
		assertEquals("05 : 20 : 00", text(sleepScreen, R.id.good_sleep_num));
		assertEquals("00 : 10 : 00", text(sleepScreen, R.id.awake_num));
	}

	@Test
	public void differingParametersAreAskedAboutOnConnectOrSaved() throws Exception {
		// tv_today shows the target line, which must follow the band's values once they are kept.
		TextView target = (TextView) band.screen.get().findViewById(R.id.tv_today);
		// Differs from the phone's values in height (170, not 180) and in the target, 300 of type
		// 1 instead of 10000 of type 3.
		byte[] bandsOwn = parameters(0, 170, 70, 50, 1, 300);

		// the phone's win: they are written to the band
		band.heldParameters = bandsOwn;
		band.connect();
		// The negative answer keeps the phone's values and writes them to the band.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertArrayEquals(parameters(0, 180, 70, 50, 3, 10000), band.value(FFC0, uuid16(0xFF14)));
		assertEquals(180, SettingConfig.getHeight());

		// the band's win: they are saved on the phone, nothing is written, the target follows
		band.disconnect();
		idle(3000);
		band.heldParameters = bandsOwn;
		band.connect();
		// The positive answer keeps the band's values instead.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(170, SettingConfig.getHeight());
		assertEquals(0, band.writes(uuid16(0xFF14)).size());
		// Type 1 shows the target in kcal.
		assertEquals(app.getString(R.string.today_target, 300, app.getString(R.string.kcal)), target.getText());

		// the same values on both sides: neither asked about nor written
		band.disconnect();
		idle(3000);
		band.log.clear();
		// Both sides now hold the same values.
		band.connect();
		assertTrue(band.log.contains("read FF14"));
		assertEquals(0, band.writes(uuid16(0xFF14)).size());
		// No dialog host was started this time.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// a change notified by the band is saved at once
		band.notify(uuid16(0xFF14), parameters(0, 170, 65, 50, 1, 300));
		// Weight is the third value: 65 is saved without any dialog.
		assertEquals(65, SettingConfig.getWeight());
		assertEquals(170, SettingConfig.getHeight());
	}

	@Test
	public void antiLostTogglesWriteAndAreKeptAndWeakSignalRings() throws Exception {
		band.connect();
		AntiLostActivity screen = Robolectric.buildActivity(AntiLostActivity.class).setup().get();
		assertEquals(screen.getString(R.string.findme_find), text(screen, R.id.findme));

		// Find-me writes 2 to IA's ALERT and the button then offers silence; a second press writes
		// 0.
		click(screen, R.id.btn_findme);
		assertArrayEquals(new byte[] {2}, band.value(IA, ALERT));
		assertEquals(screen.getString(R.string.findme_silent), text(screen, R.id.findme));
		assertTrue(BleSportsApplication.getInstance().isFindingMe());
		click(screen, R.id.btn_findme);
		assertArrayEquals(new byte[] {0}, band.value(IA, ALERT));
		assertFalse(BleSportsApplication.getInstance().isFindingMe());

		// Turning the alarm on shows its on mark and the distance choice; the distance click shows
		// the near switch, with far off.
		click(screen, R.id.btn_antilost_alarm);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.alert_on).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_antilost_distance).getVisibility());
		assertTrue(AntiLostConfig.isAntiLostAlarmOn());
		click(screen, R.id.btn_antilost_distance);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.switch_near).getVisibility());
		assertFalse(AntiLostConfig.isAlarmDistanceFar());

		// a band at -100 dBm: the 1/8 running average passes -79 (near) on the 14th reading
		shadowOf(band.gatt).setRssi(-100);
		// 6.5 s and 7.5 s fall on either side of the 14th reading.
		idle(6500);
		assertFalse(band.ringing());
		idle(1000);
		assertTrue(band.ringing());
		// When the alarm goes off, the phone also rings the band.
		assertArrayEquals(new byte[] {2}, band.value(IA, ALERT));
		// A dialog host to stop the alarm is started with FLAG_STOP_ALARM.
		assertEquals(TransparentActivity.FLAG_STOP_ALARM, started(TransparentActivity.class).getIntExtra("flag", 0));
	}

	@Test
	public void lostLinkRingsSavesWhereAndReconnects() throws Exception {
		// The location permission lets the app record where the link was lost.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		band.connect();
		ActivityController<AntiLostActivity> antiLost = Robolectric.buildActivity(AntiLostActivity.class).setup();
		AntiLostActivity screen = antiLost.get();
		click(screen, R.id.btn_antilost_alarm);

		antiLost.pause(); // another screen in front
		band.disconnect();
		// With the alarm on, losing the link rings even while the anti-lost screen is in the
		// background.
		assertTrue(band.ringing());
		antiLost.resume();
		// Resumed, the screen asks the user to connect first and hides find-me; the main screen's
		// bluetooth icon goes too.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_connect_first).getVisibility());
		assertNotEquals(View.VISIBLE, screen.findViewById(R.id.btn_findme).getVisibility());
		assertNotEquals(View.VISIBLE, band.screen.get().findViewById(R.id.iv_bluetooth).getVisibility());
		// Taken now, because each call to started drains intents from the same queue.
		Intent stopAlarm = started(TransparentActivity.class);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setTime(System.currentTimeMillis());
		// One GPS fix after the disconnect; idle(0) delivers it.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle(0);
		// The stored time is the fix's own time in this pattern, in the default zone.
		String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(fix.getTime()));
		assertEquals(when, AntiLostConfig.getTime());
		// The saved place is shown on its own screen: the same time, and coordinates to five
		// decimals.
		click(screen, R.id.btn_disconnected_location);
		Activity where = Robolectric.buildActivity(DisconnectedLocationActivity.class,
				started(DisconnectedLocationActivity.class)).setup().get();
		assertEquals(when, text(where, R.id.tv_time));
		assertTrue(text(where, R.id.address).startsWith("31.23040, 121.47370"));

		// Opening the stop-alarm host and confirming its dialog silences the phone.
		Robolectric.buildActivity(TransparentActivity.class, stopAlarm).setup();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertFalse(band.ringing());

		// GATT restarts and scans again after 3 s; the band comes back and the setup runs again
		idle(3000);
		// Cleared after the restart, so only the reconnect's setup is checked; its last step is
		// the FF12 write.
		band.log.clear();
		band.connect();
		assertTrue(band.log.toString(), band.log.contains("write FF12"));
		assertEquals(View.VISIBLE, band.screen.get().findViewById(R.id.iv_bluetooth).getVisibility());
	}

	@Test
	public void bandLookingForThePhoneRingsItAndUpdatesFindMe() throws Exception {
		band.connect();
		AntiLostActivity screen = Robolectric.buildActivity(AntiLostActivity.class).setup().get();

		// The band writes to the phone's IA ALERT: 2 rings the phone and turns the find-me text to
		// silence, 0 stops it.
		band.writeImmediateAlert(2);
		assertTrue(band.ringing());
		assertEquals(screen.getString(R.string.findme_silent), text(screen, R.id.findme));

		band.writeImmediateAlert(0);
		assertFalse(band.ringing());
		assertEquals(screen.getString(R.string.findme_find), text(screen, R.id.findme));

		// the band reads the link-loss level and writes it with a response: both are answered
		BluetoothGattServer server = band.server();
		// The same LL ALERT that connect set to 2.
		BluetoothGattCharacteristic linkLoss = server.getService(LL).getCharacteristic(ALERT);
		// A read as request 2, then a write needing a response as request 3, with value 0.
		shadowOf(server).getGattServerCallback().onCharacteristicReadRequest(band.device, 2, 0, linkLoss);
		shadowOf(server).notifyOnCharacteristicWriteRequest(band.device, 3, linkLoss, false, true, 0, new byte[] {0});
		// One response each; the read's is 2, the level set during connect.
		assertEquals(2, shadowOf(server).getResponses().size());
		assertArrayEquals(new byte[] {2}, shadowOf(server).getResponses().get(0));
	}

	@Test
	public void incomingCallAndSmsAreSentToTheBand() throws Exception {
		band.connect();
		band.log.clear();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234567");
		// The ringing state is set first, then the broadcast carrying the same number.
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234567"));
		idle(0);
		// Kind 2 for the call.
		assertArrayEquals(phoneCommand(2, "5551234567"), band.value(FFC0, uuid16(0xFF12)));

		// SMS-DELIVER from 5551234567 saying "Hi"
		byte[] pdu = {0x00, 0x04, 0x0A, (byte) 0x81, 0x55, 0x15, 0x32, 0x54, 0x76, 0x00, 0x00,
				0x42, 0x50, 0x11, 0x21, 0x43, 0x00, 0x00, 0x02, (byte) 0xC8, 0x34};
		// The PDU goes in the "pdus" extra as an array of one.
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {pdu}));
		idle(0);
		// Kind 1 for the message, same number.
		assertArrayEquals(phoneCommand(1, "5551234567"), band.value(FFC0, uuid16(0xFF12)));
		// The log was cleared after connect: exactly one FF12 write for each event.
		assertEquals(Arrays.asList("write FF12", "write FF12"), band.log);
	}

	/** Clicks the answer of TransparentActivity's parameter dialog, started by the app. */
	private void answer(int button) {
		// The parameter dialog host must have been started with FLAG_PARAMETER_DIFFRENT.
		Intent ask = started(TransparentActivity.class);
		assertEquals(TransparentActivity.FLAG_PARAMETER_DIFFRENT, ask.getIntExtra("flag", 0));
		Activity host = Robolectric.buildActivity(TransparentActivity.class, ask).setup().get();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		// 600 ms lets the host finish after the answer.
		idle(600);
		assertTrue(host.isFinishing());
	}

	/**
	 * Drains the application's started-activity queue until an intent for that class comes up;
	 * intents before it are dropped, so a second lookup for the same start fails.
	 */
	private static Intent started(Class<?> activity) {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent().getClassName().equals(activity.getName())) {
				return intent;
			}
		}
		throw new AssertionError(activity.getSimpleName() + " was not started");
	}

	/**
	 * idle(0) runs whatever the click posted before the caller's next assertion.
	 */
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle(0);
	}

	/** A 64-byte record starting on that day at that hour, as the band counts its seconds. */
	private static byte[] record(Date day, int hour, int seconds, int steps, int magic) {
		// Bytes 0-3 start, 4-7 seconds, 8-11 steps, 12-59 two bytes per hour for hours 0 to 23,
		// 60-63 magic.
		byte[] r = new byte[64];
		// The app's count for that hour plus SECOND_1970_BAND, 946684800, gives the band's count.
		put(r, 0, 4, (int) DateUtil.getSecondOverY2k(day, hour) + SECOND_1970_BAND);
		put(r, 4, 4, seconds);
		put(r, 8, 4, steps);
		put(r, 60, 4, magic);
		return r;
	}

	/** Packet index (from 1) of amount: a 4-byte header and 16 bytes of the data. */
	private static byte[] packet(int amount, int index, byte[] data, int i) {
		// Amount in bytes 0-1, index in 2-3, data in 4-19; i picks the slice data[16i] to data[16i
		// + 15], so data needs at least 16(i + 1) bytes.
		byte[] p = new byte[20];
		put(p, 0, 2, amount);
		put(p, 2, 2, index);
		System.arraycopy(data, 16 * i, p, 4, 16);
		return p;
	}

	private static byte[] phoneCommand(int kind, String number) {
		// Byte 0 is 3, then the number's length, the kind and the number's bytes; 10 digits fill
		// bytes 3-12 and the rest stay 0, and over 17 characters would not fit.
		byte[] c = new byte[20];
		c[0] = 3;
		c[1] = (byte) number.length();
		c[2] = (byte) kind;
		System.arraycopy(number.getBytes(), 0, c, 3, number.length());
		return c;
	}

	private static int le(byte[] b, int at, int n) {
		int v = 0;
		// Little-endian: the loop starts from the last byte, so {0x10, 0x27, 0, 0} gives 0x2710 =
		// 10000; with n = 4 a set top bit gives a negative int.
		for (int i = n - 1; i >= 0; i--) {
			v = (v << 8) | (b[at + i] & 0xFF);
		}
		return v;
	}
}
