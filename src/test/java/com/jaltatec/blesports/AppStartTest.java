/*
 * Runs the app's launcher activity under Robolectric with native graphics, so the window really
 * renders. One test checks what today's pedometer screen shows from stored figures; the other
 * removes Bluetooth LE and expects a toast and a closed activity. Band supplies the fresh process
 * and the launch. The helpers collect visible texts depth-first, render views to bitmaps and read
 * the chart's bars back from pixels. The qualifiers fix a 360 × 640 dp hdpi screen, so the
 * rendering and the sampled pixel positions are reproducible.
 */
package com.jaltatec.blesports;

import static com.jaltatec.blesports.Band.text;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatec.blesports.pedometer.PedometerActivity;
import com.jaltatec.blesports.pedometer.PedometerBiz;
import com.jaltatec.blesports.pedometer.PedometerDetailBiz;
import com.jaltatec.blesports.util.DateUtil;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The app's start (README): the launcher activity of the manifest on a host with Bluetooth LE and
 * an enabled adapter, its texts printed and its window saved as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStartTest {

	@Test
	public void launcherShowsTodaysFiguresAndTheHourlyChart() throws Exception {
		// Data is stored after the fresh process and before launch, so the screen reads it at
		// start.
		Band.freshProcess();
		// steps the band gave earlier today
		Date today = new Date();
		// The assertions below read 2700 as seconds (00 : 45 : 00) and 4321 as the step count.
		PedometerBiz.getInstance().saveSportsData(today, 2700, 4321);
		SparseIntArray hours = new SparseIntArray();
		hours.put(8, 1200);
		hours.put(9, 2000);
		// The hourly counts add up to the day's 4321 steps.
		hours.put(17, 1121);
		PedometerDetailBiz.getInstance().savePedometerDetail(today, hours);

		// The launcher activity from the manifest is set up to resumed and visible, with pending
		// main-looper work run.
		Activity main = Band.launch().screen.get();
		View decor = main.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		texts(decor, texts);
		System.out.println("Texts on screen: " + texts);
		// The output directory comes from the buildDir system property, or else target relative to
		// the working directory.
		File png = new File(System.getProperty("buildDir", "target"), "start-screen.png");
		try (OutputStream out = new FileOutputStream(png)) {
			draw(decor).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved: " + png.getAbsolutePath());

		assertEquals(PedometerActivity.class, main.getClass());
		assertEquals("Pedometer", text(main, R.id.title_bar_name));
		assertEquals(DateUtil.formatDateString(today), text(main, R.id.calendar_btn));
		// The step count is shown padded to five digits.
		assertEquals("04321", text(main, R.id.tv_total_step_num));
		assertEquals("00 : 45 : 00", text(main, R.id.tv_total_time_num));
		// stride 50 cm, 180 cm, 70 kg and 10000 steps a day are the settings of a new install
		assertEquals("2160 m", text(main, R.id.tv_total_distance_num));
		assertEquals("330.0 kcal", text(main, R.id.tv_total_kcal_num));
		// 4321 of 10000 steps is 43.21%, shown to one decimal. The distance above is 4321 × 50 cm
		// = 2160.5 m, shown as 2160.
		assertEquals("43.2% of target", text(main, R.id.tv_percent_text));
		assertEquals("Today's target: 10000 steps", text(main, R.id.tv_today));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.today_btn).getVisibility());
		assertTrue(main.findViewById(R.id.tv_user_name).getVisibility() != View.VISIBLE);
		LinearLayout chart = (LinearLayout) main.findViewById(R.id.layout_chart);
		assertTrue(chart.getChildAt(0) instanceof GraphicalView && chart.getChildAt(0).isShown());
		// Only the three stored hours show bars.
		assertEquals("[8, 9, 17]", bars(chart.getChildAt(0)).toString());
	}

	@Test
	public void withoutBluetoothLeTheAppSaysSoAndCloses() throws Exception {
		Band.freshProcess();
		// The feature is switched off after the fresh process, and the activity is built directly,
		// since Band.launch would switch Bluetooth LE back on.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		// Only create is run, because the toast and the finishing already happen there.
		Activity main = Robolectric.buildActivity(PedometerActivity.class).create().get();
		assertEquals("This app needs Bluetooth 4.0 (Bluetooth LE)", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
	}

	/** The hours (bars from the left, 0..23) that the chart draws a bar for. */
	static List<Integer> bars(View chart) {
		Bitmap bitmap = draw(chart);
		// the screens' chart margins: top 20, left 50, bottom 20, right 20; x from 0.5 to 24.5
		double slot = (bitmap.getWidth() - 70) / 24.0;
		List<Integer> bars = new ArrayList<Integer>();
		for (int i = 0; i < 24; i++) {
			// Each hour is sampled in the middle of its slot, 22 px above the bottom and just
			// above the 20 px bottom margin. A 540 px chart gives 20 px slots and samples hour 8
			// at x = 50 + 8.5 × 20 = 220.
			int pixel = bitmap.getPixel((int) (50 + (i + 0.5) * slot), bitmap.getHeight() - 22);
			// Only an exact match of the bar colour counts as a bar.
			if (pixel == 0xFFF3711F) {
				bars.add(i);
			}
		}
		return bars;
	}

	private static Bitmap draw(View view) {
		// The view must be laid out, because a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static void texts(View view, List<String> out) {
		// what is in sight: shown and not slid off (the menu)
		if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())
				&& ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		// Children are visited in order, so texts come out depth-first in tree order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
