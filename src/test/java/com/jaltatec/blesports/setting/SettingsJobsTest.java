/*
 * Drives the setting, picker, body and target screens under Robolectric and checks three things:
 * what each screen shows, what SettingConfig holds afterwards, and what reaches the band. drag
 * fakes a slow finger on a WheelView so it settles on a chosen item without flinging. openPicker
 * builds the picker from the exact intent a setting row started. Each test then hands the picker's
 * result back itself with receiveResult, because nothing routes it to the setting screen. Band
 * writes are read back per characteristic UUID, so each assert counts only the packets sent to
 * that characteristic.
 */
package com.jaltatec.blesports.setting;

import static com.jaltatec.blesports.Band.parameters;
import static com.jaltatec.blesports.Band.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jaltatec.blesports.Band;
import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.library.view.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The settings screens, their wheels moved by touch as a finger does, and what
 * they write to the band played by {@link Band}.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * The characteristic the parameter packets are read back from with band.writes.
     */
    private static final UUID PARAMETERS = Band.uuid16(0xFF14);
    /**
     * The characteristic the command packets are read back from, including the one the
     * connection's setup sends first.
     */
    private static final UUID COMMAND = Band.uuid16(0xFF12);
    private Band band;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test works with its own Band from startApp.
        band = Band.startApp();
    }

    static void idle() {
        // Advances the main looper's clock by two seconds. This runs posted and delayed work such
        // as the wheel's settling scroll and the picker's first layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Drags a wheel up by the given number of items (down when negative) and lets it settle. */
    static void drag(Activity activity, int wheelId, int items) {
        // The wheel must already be laid out, or its height and the item height derived from it
        // are zero and the drag moves nowhere.
        WheelView wheel = (WheelView) activity.findViewById(wheelId);
        // Integer division, so a 700 px wheel gives 100 px per item.
        int itemHeight = wheel.getHeight() / 7; // BaseWheelActivity shows 7 items
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        // The finger's end point: with y at 350 and 100 px items, items = 2 gives 150, a drag of
        // 200 px upward. A negative count ends below the start.
        float to = y - items * itemHeight;
        long t = SystemClock.uptimeMillis();
        // All events share the same down time t; only their event times advance.
        touch(wheel, t, t, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            // Ten moves 20 ms apart, each covering another tenth of the way; the arithmetic is in
            // float, so no step is cut to a whole pixel.
            touch(wheel, t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + (to - y) * i / 10);
        }
        // the finger rests before it lifts, so no fling
        touch(wheel, t, t + 700, MotionEvent.ACTION_MOVE, x, to);
        // With the last move 700 ms earlier at the same point, the lift carries no speed.
        touch(wheel, t, t + 1400, MotionEvent.ACTION_UP, x, to);
        // Lets the wheel snap to the nearest item before its value is read.
        idle();
    }

    private static void touch(View v, long down, long time, int action, float x, float y) {
        // Meta state 0, meaning no modifier keys. The event goes back to the pool after dispatch
        // and must not be touched afterwards.
        MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static String value(Activity activity, int wheelId) {
        // The value comes back as the wheel's text, so callers compare strings such as "1970".
        return ((WheelView) activity.findViewById(wheelId)).getCurrentItemValue();
    }

    private static boolean shown(Activity activity, int id) {
        // False for both INVISIBLE and GONE.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Opens the picker a setting row starts, lets the wheels move, and hands its result back. */
    private WheelActivity openPicker(Activity setting, int rowId) {
        setting.findViewById(rowId).performClick();
        // Takes and consumes the intent the row started for a result, so a second call returns the
        // next one.
        Intent started = shadowOf(setting).getNextStartedActivityForResult().intent;
        // Built from that intent, the picker gets the extras that tell it which setting to show
        // and its current value.
        WheelActivity picker = Robolectric.buildActivity(WheelActivity.class, started).setup().get();
        idle();
        return picker;
    }

    @Test
    public void unitAndGenderToggleAndAreSaved() throws Exception {
        // Connected first, so the unit change is written to the band as well as saved.
        band.connect();
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(true, shown(setting, R.id.tv_metric));

        setting.findViewById(R.id.btn_setting_system).performClick();
        assertEquals(true, shown(setting, R.id.tv_imperal));
        assertEquals(false, shown(setting, R.id.tv_metric));
        assertEquals(SettingConfig.UNIT_IMPERAL, SettingConfig.getUnit());
        // The change is also marked for the next server sync.
        assertEquals(true, SettingConfig.isUserInfoSyncNeeded());
        // the band gets them in inches and pounds
        assertEquals(1, band.writes(PARAMETERS).size());
        // The default 180 cm, 70 kg and 50 cm arrive as 70, 154 and 19. Fractions are dropped, not
        // rounded: 180 / 2.54 = 70.87 gives 70, and 50 / 2.54 = 19.69 gives 19.
        assertArrayEquals(parameters(1, 70, 154, 19, 3, 10000), band.writes(PARAMETERS).get(0));

        // The gender button flips each time it is pressed, so two presses come back to male.
        setting.findViewById(R.id.btn_setting_gender).performClick();
        assertEquals(true, shown(setting, R.id.tv_female));
        assertEquals(SettingConfig.GENDER_FEMALE, SettingConfig.getGender());
        setting.findViewById(R.id.btn_setting_gender).performClick();
        assertEquals(true, shown(setting, R.id.tv_male));
        assertEquals(SettingConfig.GENDER_MALE, SettingConfig.getGender());
    }

    @Test
    public void birthdayIsPickedOnTheWheelsAndSaved() {
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Shown with dashes here but stored without them, as the final assert shows.
        assertEquals("1970-01-01", text(setting, R.id.tv_birthday));
        WheelActivity picker = openPicker(setting, R.id.btn_setting_birthday);
        assertEquals("1970", value(picker, R.id.wheel_2));

        // Twenty items on the year wheel go from 1970 to 1990, two on the month wheel from January
        // to March, and six on the day wheel from 1 to 7.
        drag(picker, R.id.wheel_2, 20);
        drag(picker, R.id.wheel_1, 2);
        drag(picker, R.id.wheel_0, 6);
        picker.findViewById(R.id.btn_done).performClick();
        // The request intent names WheelActivity so it matches what the row started; the picker's
        // code and data then reach the setting screen's result handler.
        shadowOf(setting).receiveResult(new Intent(setting, WheelActivity.class),
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals("1990-03-07", text(setting, R.id.tv_birthday));
        assertEquals("19900307", SettingConfig.getBirthday());
    }

    @Test
    public void heartRateMinutesArePickedAndSaved() {
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        WheelActivity picker = openPicker(setting, R.id.btn_setting_minute);
        assertEquals("15", value(picker, R.id.wheel_0));
        // Minutes use a single wheel; the second one is hidden.
        assertEquals(View.GONE, picker.findViewById(R.id.wheel_1).getVisibility());

        // Dragging down five items takes the minutes from 15 to 10.
        drag(picker, R.id.wheel_0, -5);
        picker.findViewById(R.id.btn_done).performClick();
        shadowOf(setting).receiveResult(new Intent(setting, WheelActivity.class),
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals("10", text(setting, R.id.tv_minute_value));
        assertEquals(10, SettingConfig.getHrmMinute());
    }

    @Test
    public void bandNameIsRefusedWithoutBandAndAskedForWithOne() throws Exception {
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Without a connected band the row only toasts and never opens the name dialog.
        setting.findViewById(R.id.btn_setting_device_name).performClick();
        assertEquals(setting.getString(R.string.connect_pedometer_first),
                ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        band.connect();
        setting.findViewById(R.id.btn_setting_device_name).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Runner");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The name is written to the band after the dialog closes, so the looper runs before the
        // writes are read.
        idle();
        assertEquals("Runner", text(setting, R.id.tv_device_name));
        // after the setup's command: the name (command 4), then the empty rest of it (command 5)
        List<byte[]> sent = band.writes(COMMAND);
        assertEquals(3, sent.size());
        assertArrayEquals(Arrays.copyOf(new byte[] {4, 6, 'R', 'u', 'n', 'n', 'e', 'r'}, 20), sent.get(1));
        assertArrayEquals(Arrays.copyOf(new byte[] {5, 0}, 20), sent.get(2));
    }

    @Test
    public void bodyIsPickedOnTheWheelsAndSavedInMetric() throws Exception {
        band.connect();
        Activity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        screen.findViewById(R.id.btn_setting_phisical).performClick();
        // The body screen is started without a result, so the plain next started activity is
        // taken.
        Activity body = Robolectric.buildActivity(SetPhisicalActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // height 180 cm opens on its hundreds, tens and ones wheels
        assertEquals("8", value(body, R.id.wheel_1));

        // hundreds to 2 makes 280, past the wheels' 250
        drag(body, R.id.wheel_2, 1);
        // The height is held at 250, and the wheels are set back to show 2, 5 and 0.
        assertEquals("Height: 250 cm", text(body, R.id.btn_height));
        assertEquals("250", value(body, R.id.wheel_2) + value(body, R.id.wheel_1) + value(body, R.id.wheel_0));
        // The weight button reloads the same three wheels with the weight, so the next drag
        // changes weight and not height.
        body.findViewById(R.id.btn_weight).performClick();
        idle();
        // One item on wheel_2 moves the weight from 70 to 80, and later the stride from 50 to 60.
        drag(body, R.id.wheel_2, 1);
        assertEquals("Weight: 80 kg", text(body, R.id.btn_weight));
        body.findViewById(R.id.btn_stride).performClick();
        idle();
        drag(body, R.id.wheel_2, 1);
        body.findViewById(R.id.btn_phisical_save).performClick();

        // Saving finishes the screen and stores both unit systems: 250 / 2.54 = 98.4 gives 98 in,
        // and 80 kg gives 176 lb.
        assertEquals(true, body.isFinishing());
        assertEquals(250, SettingConfig.getHeightMetric());
        assertEquals(80, SettingConfig.getWeightMetric());
        assertEquals(60, SettingConfig.getStrideMetric());
        assertEquals(98, SettingConfig.getHeightImperial());
        assertEquals(176, SettingConfig.getWeightImperial());
        // All three changes go to the band in one parameter packet, sent on save.
        assertEquals(1, band.writes(PARAMETERS).size());
        assertArrayEquals(parameters(0, 250, 80, 60, 3, 10000), band.writes(PARAMETERS).get(0));
    }

    @Test
    public void heightIsPickedInFeetAndInchesWhenImperial() {
        // Saved before the screen opens, so it starts in feet and inches.
        SettingConfig.saveUnit(SettingConfig.UNIT_IMPERAL);
        Activity body = Robolectric.buildActivity(SetPhisicalActivity.class).setup().get();
        // 70 in is 5 ft 10 in
        assertEquals("5", value(body, R.id.wheel_1));
        assertEquals("10", value(body, R.id.wheel_0));
        assertEquals(View.GONE, body.findViewById(R.id.wheel_2).getVisibility());

        // 8 ft 10 in is past the wheels' 100 in
        drag(body, R.id.wheel_1, 3);
        // The height is held at 100 in, shown as 8 ft 4 in, and the inch wheel moves to 4 to
        // match.
        assertEquals("Height: 8 ft 4 in", text(body, R.id.btn_height));
        assertEquals("4", value(body, R.id.wheel_0));
        body.findViewById(R.id.btn_phisical_save).performClick();

        assertEquals(100, SettingConfig.getHeightImperial());
        // 100 in × 2.54 = 254 cm.
        assertEquals(254, SettingConfig.getHeightMetric());
    }

    @Test
    public void targetTypeAndValueArePickedAndSaved() throws Exception {
        band.connect();
        Activity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        screen.findViewById(R.id.btn_setting_taget).performClick();
        Activity target = Robolectric.buildActivity(SetTargetActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // Pace is the selected target type when the screen opens.
        assertEquals(true, target.findViewById(R.id.btn_pace).isSelected());

        // Choosing calories loads its value onto the wheels, so the looper must run before the
        // drag.
        target.findViewById(R.id.btn_calories).performClick();
        idle();
        assertEquals(true, ((Button) target.findViewById(R.id.btn_calories)).isSelected());
        drag(target, R.id.wheel_2, 1);
        assertEquals("Calories: 300 kcal", text(target, R.id.btn_calories));
        target.findViewById(R.id.btn_target_save).performClick();

        assertEquals(SettingConfig.TARGET_TYPE_CALORIES, SettingConfig.getTargetType());
        assertEquals(300, SettingConfig.getTargetKcal());
        // The general target value follows the chosen type, so it equals the kcal figure.
        assertEquals(300, SettingConfig.getTargetValue());
        assertEquals(true, SettingConfig.isTargetSyncNeeded());
        assertEquals(1, band.writes(PARAMETERS).size());
        // Against the defaults seen elsewhere, only the last two values change: 3 and 10000 become
        // 1 and 300.
        assertArrayEquals(parameters(0, 180, 70, 50, 1, 300), band.writes(PARAMETERS).get(0));

        // minutes past a day's 1439 are held at 1439
        target = Robolectric.buildActivity(SetTargetActivity.class).setup().get();
        target.findViewById(R.id.btn_minute).performClick();
        idle();
        drag(target, R.id.wheel_2, 9);
        drag(target, R.id.wheel_3, 1);
        assertEquals("Time: 1439 min", text(target, R.id.btn_minute));
        target.findViewById(R.id.btn_target_save).performClick();
        assertEquals(1439, SettingConfig.getTargetMinute());
    }

    @Test
    public void dayWheelFollowsTheMonthsLength() {
        // Opens the birthday picker directly, with the type and current value a setting row would
        // pass.
        Intent intent = new Intent(BleSportsApplication.getInstance(), WheelActivity.class)
                .putExtra(SettingConfig.EXTRA_SETTING_TYPE, SettingConfig.WHEEL_BIRTHDAY)
                .putExtra(SettingConfig.EXTRA_SETTING_VALUE, "1990-01-31");
        WheelActivity picker = Robolectric.buildActivity(WheelActivity.class, intent).setup().get();
        idle();
        assertEquals("31", value(picker, R.id.wheel_0));

        drag(picker, R.id.wheel_1, 1);
        // February 1990 is not a leap month, so the day wheel shrinks to 28 and 31 is brought down
        // to its end.
        assertEquals("28", value(picker, R.id.wheel_0));
        drag(picker, R.id.wheel_0, 1);
        assertEquals("1", value(picker, R.id.wheel_0)); // the wheel turns round
    }
}
