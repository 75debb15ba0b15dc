/*
 * Exercises registration, sign-in, cloud sync and ranking through the app's own screens, against
 * the server set up by the Online rule. Data of "another phone" is written to and read from the
 * server directly with SimpleSyncTemplate in post, signUpOnServer and assertHeld. The app's paths
 * are started by clicks or by the sync-request broadcast. Requests finish off the click, so
 * helpers wait with waitFor for a toast or for the activity to finish before reading results. Each
 * test signs users up itself, because it starts from the rule's fresh state.
 */
package com.jaltatec.blesports.sync;

import static com.jaltatec.blesports.Online.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatec.blesports.Online;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.db.HeartRateEntity;
import com.jaltatec.blesports.db.SleepEntity;
import com.jaltatec.blesports.hrm.HrmBiz;
import com.jaltatec.blesports.login.LoginActivity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.login.RegisterActivity;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.blesports.pedometer.PedometerBiz;
import com.jaltatec.blesports.pedometer.PedometerDetailBiz;
import com.jaltatec.blesports.rank.RankListActivity;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.blesports.sleep.SleepBiz;
import com.jaltatec.blesports.sleep.SleepDetailBiz;
import com.jaltatec.blesports.util.DateUtil;
import com.jaltatec.library.utils.Md5;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

/** Cloud sync, account and rank against the sync server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
	private static final String ANN = "ann@example.com";
	private static final String BOB = "bob@example.com";
	private static final String CARL = "carl@example.com";
	/**
	 * The password in the hashed form the app sends, used both for direct server calls and for
	 * LoginConfig.
	 */
	private static final String PWD = Md5.md5_32bit("secret");

	/**
	 * Supplies the band with its main screen, the background executor and the network switch the
	 * tests use.
	 */
	@Rule
	public final Online online = new Online();
	/**
	 * Used to look up the expected toast texts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void registerLogInAndForgottenPassword() throws Exception {
		signUpOnServer(ANN); // on another phone
		Activity main = online.band.screen.get();
		main.findViewById(R.id.sign_up).performClick();
		// Registering the same user twice gives the duplicate message the second time.
		assertEquals(app.getString(R.string.register_succeed), register(next(main), BOB));
		main.findViewById(R.id.sign_up).performClick();
		assertEquals(app.getString(R.string.duplicated_user), register(next(main), BOB));

		main.findViewById(R.id.sign_in).performClick();
		// Each attempt opens a new sign-in screen from the button, because the previous one has
		// finished.
		assertEquals(app.getString(R.string.wrong_password), logIn(next(main), ANN, "wrong", R.id.user_login_button));
		main.findViewById(R.id.sign_in).performClick();
		assertEquals(app.getString(R.string.user_not_exist), logIn(next(main), CARL, "secret", R.id.user_login_button));
		main.findViewById(R.id.sign_in).performClick();
		assertEquals(app.getString(R.string.login_succeed), logIn(next(main), ANN, "secret", R.id.user_login_button));
		// The main screen shows the signed-in user only after it is paused and resumed.
		online.band.screen.pause().resume();
		TextView userName = main.findViewById(R.id.tv_user_name);
		assertEquals(View.VISIBLE, userName.getVisibility());
		assertEquals(ANN, userName.getText().toString());

		main.findViewById(R.id.sign_in).performClick();
		// With the password field left empty, the forgotten-password button answers by user: a
		// known user gets the mail sent, an unknown one is refused.
		assertEquals(app.getString(R.string.send_confirm_email_succeed), logIn(next(main), ANN, "", R.id.btn_forget_pwd));
		main.findViewById(R.id.sign_in).performClick();
		assertEquals(app.getString(R.string.user_not_exist), logIn(next(main), CARL, "", R.id.btn_forget_pwd));
	}

	@Test
	public void syncButtonUploadsLocalRowsAndSettingsAndBringsDownTheServers() throws Exception {
		signUpOnServer(ANN);
		// Another phone of Ann's has today's steps and a calorie target on the server.
		post("/sync/pedometer", ANN, "pedometer", new JSONObject().put("guid", "other-phone").put("deleted", 0)
				.put("date", DateUtil.formatCompatDateString(new Date())).put("step", 4321).put("second", 3600)
				.put("meter", 2900).put("kcal", 150.5));
		post("/sync/target", ANN, "target", new JSONObject().put("unit", 0).put("type", SettingConfig.TARGET_TYPE_CALORIES)
				.put("step", 10000).put("kcal", 300).put("minute", 60).put("meter", 3));
		// and, two days ago, an hour of steps, a night's sleep with its hours and a heart-rate session
		Date before = DateUtil.addDay(new Date(), -2);
		String day = DateUtil.formatCompatDateString(before);
		// Sleep start and end travel as seconds counted from 2000, as DateUtil.getSecondOverY2k
		// returns them; the end is two hours later.
		int night = (int) DateUtil.getSecondOverY2k(before, 1);
		post("/sync/pedometerDetail", ANN, "pedometer_detail", row("pd").put("date", day).put("hour", 7).put("step", 321));
		post("/sync/sleep", ANN, "sleep", row("s").put("date", day).put("start", night).put("end", night + 7200)
				.put("good", 90).put("bad", 20).put("wake", 10));
		post("/sync/sleepDetail", ANN, "sleep_detail", row("sd").put("start", night).put("hour", 2).put("step", 4));
		post("/sync/heartRate", ANN, "heart_rate", row("hr").put("start", day + "080000").put("total_sec", 600)
				.put("warmup", 60).put("weightloss", 120).put("aerobic", 180).put("athletic", 240).put("avg_bpm", 130)
				.put("max_bpm", 170).put("kcal", 75.5).put("bpm_array", "120,140,"));
		// From here on, rows and settings made on this phone wait to be uploaded.
		LoginConfig.saveLoginConfig(ANN, PWD);
		Date yesterday = DateUtil.addDay(new Date(), -1);
		PedometerBiz.getInstance().saveSportsData(yesterday, 600, 800);
		SettingConfig.savePhisical(SettingConfig.PHSICAL_TYPE_HEIGHT, 170, 65, 60);
		SparseIntArray hours = new SparseIntArray();
		hours.put(9, 120);
		PedometerDetailBiz.getInstance().savePedometerDetail(yesterday, hours);
		int sleep = (int) DateUtil.getSecondOverY2k(yesterday, 1);
		// The sleep spans one hour, 60 minutes, with wake 5 and bad 15. The server later holds
		// good as the rest: 60 − 15 − 5 = 40.
		SleepBiz.getInstance().saveSleepData(sleep, sleep + 3600, 5, 15);
		SleepDetailBiz.getInstance().saveSleepDetail(sleep, hours);
		// Its start is "now", so the assert further down reads it back from the local table
		// instead of computing it.
		HrmBiz.getInstance().insertDebugData(); // a pending session, started now

		Activity main = online.band.screen.get();
		TextView steps = main.findViewById(R.id.tv_total_step_num);
		// Nothing for today is stored locally, so the step total shows five zeros.
		assertEquals("00000", steps.getText().toString());
		syncBy(() -> main.findViewById(R.id.ib_sync).performClick());

		// Today's total now comes from the other phone's 4321 steps that came down.
		assertEquals("04321", steps.getText().toString());
		for (SyncBiz<?> biz : Arrays.asList(PedometerBiz.getInstance(), PedometerDetailBiz.getInstance(),
				SleepBiz.getInstance(), SleepDetailBiz.getInstance(), HrmBiz.getInstance())) {
			// Every kind of row has been uploaded; none is left marked for sync.
			assertTrue(biz.getClass().getSimpleName(), biz.getSyncNeededData().isEmpty());
		}
		// only the server stamps last_modified: the row went up and came back
		assertNotNull(PedometerBiz.getInstance().getPedometerDataByDate(yesterday).getLast_modified());
		// Both setting flags are cleared. The local height is kept, and the target now matches the
		// calorie target found on the server.
		assertTrue(!SettingConfig.isUserInfoSyncNeeded() && !SettingConfig.isTargetSyncNeeded());
		assertEquals(170, SettingConfig.getHeight());
		assertEquals(SettingConfig.TARGET_TYPE_CALORIES, SettingConfig.getTargetType());
		assertEquals(300, SettingConfig.getTargetKcal());

		// Each local row is looked for on the server as another phone would download it.
		assertHeld("/sync/pedometerDetail", "pedometer_detail", new JSONObject().put("deleted", 0)
				.put("date", DateUtil.formatCompatDateString(yesterday)).put("hour", 9).put("step", 120));
		assertHeld("/sync/sleep", "sleep", new JSONObject().put("deleted", 0).put("date", DateUtil.formatCompatDateString(yesterday))
				.put("start", sleep).put("end", sleep + 3600).put("good", 40).put("bad", 15).put("wake", 5));
		assertHeld("/sync/sleepDetail", "sleep_detail", new JSONObject().put("deleted", 0).put("start", sleep)
				.put("hour", 9).put("step", 120));
		assertHeld("/sync/heartRate", "heart_rate", new JSONObject().put("deleted", 0)
				.put("start", HrmBiz.getInstance().getLatestHrmData().getStart()).put("total_sec", 1800).put("warmup", 300)
				.put("weightloss", 780).put("aerobic", 600).put("athletic", 120).put("avg_bpm", 88).put("max_bpm", 129)
				.put("kcal", 1001.25).put("bpm_array", "66,77,88,99,"));

		// The rows from two days ago came down and were stored with every field intact, down to
		// the kcal decimal and the bpm string.
		assertEquals(321, PedometerDetailBiz.getInstance().getHourStepMapByDate(before).get(7));
		SleepEntity sums = SleepBiz.getInstance().getSleepDataByDate(before);
		assertEquals("90 20 10", sums.getGood() + " " + sums.getBad() + " " + sums.getWake());
		assertEquals(4, SleepDetailBiz.getInstance().getHourStepMapByDate(before).get(2));
		HeartRateEntity hr = HrmBiz.getInstance().getHrmDataByStartTime(day + "080000");
		assertEquals("600 60 120 180 240 130 170 75.5 120,140,", hr.getTotal_sec() + " " + hr.getWarmup() + " "
				+ hr.getWeightloss() + " " + hr.getAerobic() + " " + hr.getAthletic() + " " + hr.getAvg_bpm() + " "
				+ hr.getMax_bpm() + " " + hr.getKcal() + " " + hr.getBpm_array());
	}

	@Test
	public void syncButtonAsksForLoginThenForNetwork() {
		Activity main = online.band.screen.get();
		main.findViewById(R.id.ib_sync).performClick();
		// Without a login, the sync button only opens the sign-in screen.
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());

		LoginConfig.saveLoginConfig(ANN, PWD);
		// With a login but no network, it toasts and starts nothing.
		Online.network(false);
		ShadowToast.reset();
		main.findViewById(R.id.ib_sync).performClick();
		assertEquals(app.getString(R.string.network_abnormal), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void syncRequestSyncsOnlyWhenLoggedIn() throws Exception {
		PedometerBiz.getInstance().saveSportsData(new Date(), 700, 800);
		ShadowToast.reset();
		// what an offline download ends with
		BlePedoOperation.getInstance().sendSyncRequestBroadcast();
		shadowOf(Looper.getMainLooper()).idle();
		// An empty task is submitted and waited for, with the looper run before and after. This
		// gives the broadcast's background work, and anything it posts back, a chance to run
		// before the checks.
		online.background.submit(() -> { }).get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(online.band.screen.get()).getNextStartedActivity());

		signUpOnServer(ANN);
		LoginConfig.saveLoginConfig(ANN, PWD);
		// Once a login is saved, the same broadcast runs a full sync.
		syncBy(() -> BlePedoOperation.getInstance().sendSyncRequestBroadcast());
		assertTrue(PedometerBiz.getInstance().getSyncNeededData().isEmpty());
	}

	@Test
	public void rankListShowsTheWeeklyRankingOfTheSync() throws Exception {
		signUpOnServer(ANN);
		// A second account's steps make the ranking hold two users.
		signUpOnServer(BOB);
		post("/sync/pedometer", BOB, "pedometer", new JSONObject().put("guid", "bob-today").put("deleted", 0)
				.put("date", DateUtil.formatCompatDateString(new Date())).put("step", 5000).put("second", 3000)
				.put("meter", 3500).put("kcal", 200.0));
		LoginConfig.saveLoginConfig(ANN, PWD);
		PedometerBiz.getInstance().saveSportsData(new Date(), 700, 800);

		Activity main = online.band.screen.get();
		// The sync uploads this phone's 800 steps, so both users have figures for the ranking.
		syncBy(() -> main.findViewById(R.id.ib_sync).performClick());
		GridView menu = main.findViewById(R.id.girdview);
		// Menu item 1 opens the rank list.
		menu.performItemClick(null, 1, 1);
		RankListActivity rank = Robolectric.buildActivity(RankListActivity.class, next(main)).setup().get();

		ListView list = rank.findViewById(R.id.lv_rank);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		View second = list.getAdapter().getView(1, null, list);
		// Ordered by steps, highest first, with the place number before the user; the step text
		// keeps its trailing space.
		assertEquals("1: " + BOB, ((TextView) first.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals("5000 ", ((TextView) first.findViewById(R.id.tv_step_num)).getText().toString());
		assertEquals("2: " + ANN, ((TextView) second.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals("800 ", ((TextView) second.findViewById(R.id.tv_step_num)).getText().toString());
	}

	/** Starts a sync and waits for the toast it ends with. */
	private void syncBy(Runnable start) {
		// Clearing the toast first means waitFor sees only the toast this sync ends with.
		ShadowToast.reset();
		start.run();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.sync_succeed), ShadowToast.getTextOfLatestToast());
	}

	private Intent next(Activity activity) {
		// Consumes the started intent, so the next call returns a later one.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}

	/** Fills the sign-in form, presses the button and returns the toast it gives. */
	private String logIn(Intent intent, String user, String pwd, int button) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		ShadowToast.reset();
		((EditText) login.findViewById(R.id.login_username)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(pwd);
		login.findViewById(button).performClick();
		// The screen must still be open right after the click; the result and the finish come
		// later.
		assertFalse("the request runs on the main thread", login.isFinishing());
		waitFor(login::isFinishing);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Fills the sign-up form, presses the button and returns the toast it gives. */
	private String register(Intent intent, String user) {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		ShadowToast.reset();
		((EditText) register.findViewById(R.id.register_username)).setText(user);
		((EditText) register.findViewById(R.id.register_passwd)).setText("secret");
		((EditText) register.findViewById(R.id.reregister_passwd)).setText("secret");
		register.findViewById(R.id.register_submit).performClick();
		assertFalse("the request runs on the main thread", register.isFinishing());
		waitFor(register::isFinishing);
		return ShadowToast.getTextOfLatestToast();
	}

	private void signUpOnServer(String user) throws Exception {
		JSONObject up = new JSONObject().put("user_id", user).put("user_pwd", PWD);
		// A result of 0 is the server's success for every direct call here.
		assertEquals(0, new SimpleSyncTemplate("/login/register", up).sync());
	}

	/** A new entry of another phone. */
	private static JSONObject row(String guid) throws JSONException {
		// Guids are prefixed "other-" so they never clash with rows this phone creates.
		return new JSONObject().put("guid", "other-" + guid).put("deleted", 0);
	}

	/** Fails unless what another phone of Ann's downloads from the path holds an entry with these fields. */
	private void assertHeld(String path, String name, JSONObject fields) throws Exception {
		// A one-element array lets the anonymous subclass below hand the downloaded rows back.
		JSONArray[] down = new JSONArray[1];
		JSONObject up = new JSONObject().put("user_id", ANN).put("user_pwd", PWD).put("max_last_modified", "");
		assertEquals(0, new SimpleSyncTemplate(path, up) {
			@Override
			protected void saveDownData(JSONObject result) throws JSONException {
				down[0] = result.getJSONArray(name);
			}
		}.sync());
		for (int i = 0; i < down[0].length(); i++) {
			boolean same = true;
			for (Iterator<String> key = fields.keys(); key.hasNext(); ) {
				String k = key.next();
				// Values are compared as text, so the number 1001.25 matches the string the server
				// returns for it.
				same &= String.valueOf(fields.get(k)).equals(down[0].getJSONObject(i).optString(k));
			}
			if (same) {
				// One entry holding all the given fields is enough.
				return;
			}
		}
		fail(name + " lacks " + fields + ": " + down[0]);
	}

	/** What another phone signed in as this user uploads. */
	private void post(String path, String user, String name, JSONObject entry) throws Exception {
		// The entry goes up as a one-element array under the table's name.
		JSONObject up = new JSONObject().put("user_id", user).put("user_pwd", PWD).put(name, new JSONArray().put(entry));
		assertEquals(0, new SimpleSyncTemplate(path, up).sync());
	}
}
