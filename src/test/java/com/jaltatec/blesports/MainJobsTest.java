/*
 * Tests the main screens under Robolectric with data saved straight into storage, with no band
 * ever connected. Each test starts from Band.freshProcess and opens the app with launch. It then
 * moves between days and screens by swipes, clicks and result intents fed back by hand, and checks
 * the text shown. The fixed screen size and native graphics give views real sizes, which the
 * slide-menu scroll and the swipes rely on. BandJobsTest uses swipe too.
 */
package com.jaltatec.blesports;

import static com.jaltatec.blesports.AppStartTest.bars;
import static com.jaltatec.blesports.Band.launch;
import static com.jaltatec.blesports.Band.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatec.blesports.antilost.AntiLostActivity;
import com.jaltatec.blesports.db.HeartRateEntity;
import com.jaltatec.blesports.dfu.auto.DfuAutoActivity;
import com.jaltatec.blesports.hrm.HrmActivity;
import com.jaltatec.blesports.hrm.HrmBiz;
import com.jaltatec.blesports.hrm.HrmListActivity;
import com.jaltatec.blesports.menu.SlideMenu;
import com.jaltatec.blesports.pedometer.PedometerActivity;
import com.jaltatec.blesports.pedometer.PedometerBiz;
import com.jaltatec.blesports.pedometer.PedometerDetailBiz;
import com.jaltatec.blesports.rank.RankListActivity;
import com.jaltatec.blesports.setting.SettingActivity;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.blesports.sleep.SleepActivity;
import com.jaltatec.blesports.sleep.SleepBiz;
import com.jaltatec.blesports.sleep.SleepDetailBiz;
import com.jaltatec.blesports.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;
import java.util.Map;

/** The main screens: day browsing, sleep, heart rate, screen switch, share and slide menu, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class MainJobsTest {
	/**
	 * Set when the test instance is made; each test method gets its own instance.
	 */
	private final Date today = new Date();
	private final Date yesterday = DateUtil.addDay(today, -1);

	@Before
	public void setUp() throws Exception {
		Band.freshProcess();
	}

	@Test
	public void pedometerDaysBrowseBySwipeCalendarAndToday() throws Exception {
		// Yesterday: 600 s and 800 steps, all in hour 10.
		PedometerBiz.getInstance().saveSportsData(yesterday, 600, 800);
		PedometerDetailBiz.getInstance().savePedometerDetail(yesterday, hours(10, 800));
		Activity main = launch().screen.get();
		View page = main.findViewById(R.id.layout_pedometer);
		// The chart view is the first child of layout_chart.
		View chart = ((android.view.ViewGroup) main.findViewById(R.id.layout_chart)).getChildAt(0);

		// A right swipe shows the previous day and brings up the today button.
		swipe(page, 300);
		assertEquals(DateUtil.formatDateString(yesterday), text(main, R.id.calendar_btn));
		assertEquals("00800", text(main, R.id.tv_total_step_num));
		assertEquals("[10]", bars(chart).toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.today_btn).getVisibility());
		swipe(page, -300);
		swipe(page, -300); // today is the last day
		assertEquals(DateUtil.formatDateString(today), text(main, R.id.calendar_btn));
		assertEquals("00000", text(main, R.id.tv_total_step_num));
		// Today has nothing stored, so there are no bars.
		assertEquals("[]", bars(chart).toString());

		main.findViewById(R.id.calendar_btn).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		// The calendar is built from the recorded intent, and its result is fed back to the main
		// screen.
		Activity calendar = Robolectric.buildActivity(CalendarActivity.class, pick.intent).setup().get();
		Date weekAgo = DateUtil.addDay(today, -7);
		((CalendarView) calendar.findViewById(R.id.calendar)).setDate(weekAgo.getTime());
		calendar.findViewById(R.id.btn_done).performClick();
		assertTrue(calendar.isFinishing());
		shadowOf(main).receiveResult(pick.intent, shadowOf(calendar).getResultCode(),
				shadowOf(calendar).getResultIntent());
		assertEquals(DateUtil.formatDateString(weekAgo), text(main, R.id.calendar_btn));

		// Today jumps back and hides its own button.
		main.findViewById(R.id.today_btn).performClick();
		assertEquals(DateUtil.formatDateString(today), text(main, R.id.calendar_btn));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.today_btn).getVisibility());
	}

	@Test
	public void sleepScreenShowsTheNightFromTwentyOClockAndBrowsesDays() throws Exception {
		// a night from 22:00 the evening before: it belongs to today's sleep day
		int start = (int) DateUtil.getSecondOverY2k(today, -2);
		// 8 hours with 20 minutes awake and 60 poor: good is 480 - 80 = 400 min, 06 : 40 : 00.
		SleepBiz.getInstance().saveSleepData(start, start + 8 * 3600, 20, 60);
		// Values by hour: 23 holds 30, 2 holds 90.
		SleepDetailBiz.getInstance().saveSleepDetail(start, hours(23, 30, 2, 90));
		launch();
		Activity sleep = Robolectric.buildActivity(SleepActivity.class).setup().get();
		View chart = ((android.view.ViewGroup) sleep.findViewById(R.id.sleep_chart)).getChildAt(0);

		assertEquals("08 : 00 : 00", text(sleep, R.id.total_sleep_num));
		assertEquals("06 : 40 : 00", text(sleep, R.id.good_sleep_num));
		assertEquals("01 : 00 : 00", text(sleep, R.id.bad_sleep_num));
		assertEquals("00 : 20 : 00", text(sleep, R.id.awake_num));
		// bars run from 20:00: 23:00 is the fourth, 02:00 the seventh
		assertEquals("[3, 6]", bars(chart).toString());
		// Yesterday has no night stored.
		swipe(sleep.findViewById(R.id.layout_sleep), 300);
		assertEquals(DateUtil.formatDateString(yesterday), text(sleep, R.id.calendar_btn));
		assertEquals("00 : 00 : 00", text(sleep, R.id.total_sleep_num));
		assertEquals("[]", bars(chart).toString());
		sleep.findViewById(R.id.today_btn).performClick();
		assertEquals("08 : 00 : 00", text(sleep, R.id.total_sleep_num));

		sleep.findViewById(R.id.ib_share).performClick();
		assertEquals("BLE Sports sleep " + DateUtil.formatDateString(today)
						+ ": total 08 : 00 : 00, deep 06 : 40 : 00, light 01 : 00 : 00, awake 00 : 20 : 00",
				shadowOf(sleep).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void heartRateNeedsTheBandAndBrowsesSavedSessions() throws Exception {
		launch();
		HrmActivity hrm = Robolectric.buildActivity(HrmActivity.class).setup().get();
		// Without a band, start only shows a toast and the screen stays on Live.
		hrm.findViewById(R.id.start_btn).performClick();
		assertEquals(hrm.getString(R.string.connect_pedometer_first), ShadowToast.getTextOfLatestToast());
		assertEquals("Live", text(hrm, R.id.calendar_btn));
		// Saved after the screen is up; the first swipe still finds them.
		saveSession("20240101080000", 120);
		saveSession("20240102080000", 130);
		View page = hrm.findViewById(R.id.layout_hrm);

		// Right from Live goes to the newest session.
		swipe(page, 300);
		assertEquals("2024-01-02 08:00:00", text(hrm, R.id.calendar_btn));
		assertEquals("--", text(hrm, R.id.tv_bpm_value));
		assertEquals("130", text(hrm, R.id.tv_average_value));
		assertEquals("00 : 30 : 00", text(hrm, R.id.tv_time_value));
		// The aerobic 600 s as saved.
		assertEquals("00 : 10 : 00", text(hrm, R.id.tv_aerobic_time));
		// the start button goes with its word
		ViewGroup start = (ViewGroup) hrm.findViewById(R.id.start_btn).getParent();
		assertEquals("Start / Pause", ((TextView) start.getChildAt(1)).getText().toString());
		// While a saved session is browsed, neither the start button nor its word shows.
		assertFalse(start.getChildAt(0).isShown() || start.getChildAt(1).isShown());
		// The first of these reaches the older session; the second is past the earliest and only
		// toasts.
		swipe(page, 300);
		swipe(page, 300);
		assertEquals(hrm.getString(R.string.popup_msg_is_earlist), ShadowToast.getTextOfLatestToast());
		assertEquals("2024-01-01 08:00:00", text(hrm, R.id.calendar_btn));
		// Two left swipes go back through the newer session to Live, where the start button shows
		// again.
		swipe(page, -300);
		swipe(page, -300);
		assertEquals("Live", text(hrm, R.id.calendar_btn));
		assertTrue(start.getChildAt(0).isShown() && start.getChildAt(1).isShown());

		hrm.findViewById(R.id.calendar_btn).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(hrm).getNextStartedActivityForResult();
		Activity list = Robolectric.buildActivity(HrmListActivity.class, pick.intent).setup().get();
		ListView sessions = (ListView) list.findViewById(R.id.lv_history);
		assertEquals(2, sessions.getAdapter().getCount());
		// Newest first.
		assertEquals("2024-01-02 08:00:00", sessions.getAdapter().getItem(0));
		// Position 1 is the older session.
		sessions.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		shadowOf(hrm).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("2024-01-01 08:00:00", text(hrm, R.id.calendar_btn));
		assertEquals("120", text(hrm, R.id.tv_average_value));
	}

	@Test
	public void titleSwitchesBetweenTheThreeScreens() throws Exception {
		Activity screen = launch().screen.get();
		assertNull(choose(screen, 0)); // the screen shown stays
		Class<?>[] next = {SleepActivity.class, HrmActivity.class, PedometerActivity.class};
		String[] titles = {"Sleep", "Heart rate", "Pedometer"};
		// Entries are fixed, 0 pedometer, 1 sleep, 2 heart rate: (i + 1) % 3 picks 1, 2, 0, each
		// from the screen built in the round before.
		for (int i = 0; i < 3; i++) {
			Intent intent = choose(screen, (i + 1) % 3);
			assertEquals(next[i].getName(), intent.getComponent().getClassName());
			screen = Robolectric.buildActivity(next[i].asSubclass(Activity.class), intent).setup().get();
			assertEquals(titles[i], text(screen, R.id.title_bar_name));
		}
	}

	@Test
	public void shareSendsTodaysFiguresAsText() throws Exception {
		// 2700 s shows as 00 : 45 : 00.
		PedometerBiz.getInstance().saveSportsData(today, 2700, 4321);
		Activity main = launch().screen.get();
		main.findViewById(R.id.ib_share).performClick();
		Intent send = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("BLE Sports " + DateUtil.formatDateString(today)
						+ ": time 00 : 45 : 00, 04321 steps, distance 2160 m, calories 330.0 kcal",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void slideMenuOpensTheGridsScreensAndAbout() throws Exception {
		Activity main = launch().screen.get();
		SlideMenu menu = (SlideMenu) main.findViewById(R.id.slide_menu);
		// The menu's width is where the main container starts; with the menu closed, the view is
		// scrolled by exactly that width.
		int menuWidth = main.findViewById(R.id.main_container).getLeft();
		assertTrue(menu.isMainScreenShowing() && menuWidth > 0 && menu.getScrollX() == menuWidth);
		main.findViewById(R.id.title_bar_menu_btn).performClick();
		// Opening scrolls back to 0.
		settle();
		assertFalse(menu.isMainScreenShowing());
		assertEquals(0, menu.getScrollX());

		GridView grid = (GridView) main.findViewById(R.id.girdview);
		// Entry 5 is About; entries 1 to 4 start the four screens below.
		assertEquals("About", ((Map<?, ?>) grid.getAdapter().getItem(5)).get("ItemTextView"));
		Class<?>[] screens = {RankListActivity.class, SettingActivity.class, AntiLostActivity.class,
				DfuAutoActivity.class};
		for (int i = 0; i < screens.length; i++) {
			grid.performItemClick(null, i + 1, i + 1);
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
		}
		grid.performItemClick(null, 5, 5);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		// No band is connected, so the firmware line says so.
		assertEquals("App version 1.0\nBand firmware not connected", shadowOf(about).getMessage().toString());
		about.dismiss();

		// Entry 0 closes the menu, scrolling back to menuWidth.
		grid.performItemClick(null, 0, 0);
		settle();
		assertTrue(menu.isMainScreenShowing());
		assertEquals(menuWidth, menu.getScrollX());
	}

	/** The target line and percent follow the target type; distance follows the unit. */
	@Test
	public void targetAndDistanceFollowTheSettings() throws Exception {
		PedometerBiz.getInstance().saveSportsData(today, 2700, 4321);
		ActivityController<? extends Activity> controller = launch().screen;
		Activity main = controller.get();
		// Each row: target type, amount, the line shown, the percent. 2700 s is 45 of 60 min, 75.0
		// %; 2160 m is 2.16 of 3 km, 72.0 %; 330 kcal over 200 is capped at 100.0 %.
		String[][] cases = {
				{"4", "60", "Today's target: 60 min", "75.0% of target"},
				{"2", "3", "Today's target: 3 km", "72.0% of target"},
				{"1", "200", "Today's target: 200 kcal", "100.0% of target"}, // 330 kcal is capped
		};
		for (String[] c : cases) {
			SettingConfig.saveTarget(Integer.parseInt(c[0]), Integer.parseInt(c[1]));
			// Pausing and resuming makes the screen pick up the new setting.
			controller.pause().resume();
			assertEquals(c[2], text(main, R.id.tv_today));
			assertEquals(c[3], text(main, R.id.tv_percent_text));
		}
		// 2160 m / 0.9144 = 2362.2, shown as 2362 yd.
		SettingConfig.saveUnit(SettingConfig.UNIT_IMPERAL);
		controller.pause().resume();
		assertEquals("2362 yd", text(main, R.id.tv_total_distance_num));
	}

	/** Opens the title's drop-down and chooses an entry; returns the screen it starts, if any. */
	private static Intent choose(Activity screen, int entry) {
		// Clicking the title opens a drop-down of the three screens.
		screen.findViewById(R.id.title_bar_name).performClick();
		Dialog dropDown = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dropDown.findViewById(R.id.spinner);
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, entry, entry);
		assertFalse(dropDown.isShowing());
		// Null when the chosen entry is the screen already shown.
		return shadowOf(screen).getNextStartedActivity();
	}

	private static void saveSession(String start, int averageBpm) {
		// The guid comes from the start, so each start gives a distinct session; 1800 s in all,
		// split 300, 600, 600, 300 over the four zones, with the maximum at average + 20.
		HeartRateEntity session = new HeartRateEntity();
		session.setGuid("hrm-" + start);
		session.setStart(start);
		session.setTotal_sec(1800);
		session.setAvg_bpm(averageBpm);
		session.setMax_bpm(averageBpm + 20);
		session.setWarmup(300);
		session.setWeightloss(600);
		session.setAerobic(600);
		session.setAthletic(300);
		HrmBiz.getInstance().saveHrmData(session);
	}

	private static SparseIntArray hours(int... hourAndSteps) {
		SparseIntArray map = new SparseIntArray();
		// Pairs of hour and value: hours(23, 30, 2, 90) maps 23 to 30 and 2 to 90; an odd count
		// throws.
		for (int i = 0; i < hourAndSteps.length; i += 2) {
			map.put(hourAndSteps[i], hourAndSteps[i + 1]);
		}
		return map;
	}

	/** A finger moving dx pixels across the view: right (dx > 0) or left. */
	static void swipe(View view, float dx) {
		// Down at (200, 100), halfway at 30 ms, up at 200 + dx at 60 ms; with dx 300 the finger
		// ends at 500.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 200 + dx / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 200 + dx, 100, 0));
		// Lets the page's movement finish before the caller checks it.
		settle();
	}

	private static void settle() {
		// Runs a second of the main looper's queued work, so scrolls and page changes end before
		// the next check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
