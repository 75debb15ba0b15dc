/*
 * Installs the crash handler by starting the settings screen twice, then throws from a new thread
 * and checks what happens. The exception must reach the default handler that was in place before.
 * One log file stamped with date and time must appear in the log folder under external storage,
 * holding the thread name and the exception. A CrashAlertActivity must be started in a new task,
 * showing the crash title first.
 */
package com.jaltatec.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltatec.blesports.Band;
import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.blesports.setting.SettingActivity;
import com.jaltatec.library.ble.BleGoogleManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** A crash on any thread after a screen started is logged, alerted and passed on. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	/**
	 * Read when the test object is made, before any screen replaces the default handler, so
	 * restore() can put it back and later tests don't run under the crash handler.
	 */
	private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restore() {
		Thread.setDefaultUncaughtExceptionHandler(original);
	}

	@Test
	public void crashIsLoggedAlertedAndPassedOn() throws Exception {
		Band.freshProcess();
		final AtomicReference<Throwable> previous = new AtomicReference<Throwable>();
		// Plays the handler that was in place before; it only records what it gets, so the test
		// can see the crash was passed on.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.set(e));
		// the band operation the settings screen reads, as BleSportsService makes it
		BleSportsApplication app = BleSportsApplication.getInstance();
		new BlePedoOperation(app, new BleGoogleManager(app, true));
		// the settings screen installs the handler in onCreate, as every main screen does
		Robolectric.buildActivity(SettingActivity.class).setup();
		Robolectric.buildActivity(SettingActivity.class).setup(); // a second init must not chain to itself

		RuntimeException boom = new IllegalStateException("boom in worker");
		Thread worker = new Thread(() -> { throw boom; }, "worker");
		worker.start();
		// The uncaught handler runs on the worker before the thread ends, so previous is set once
		// join returns. The 5 s bound turns a hang into a failed assertion.
		worker.join(5000);

		assertSame(boom, previous.get());
		// listFiles gives null when the folder doesn't exist, hence the null check before the
		// count.
		File[] logs = new File(Environment.getExternalStorageDirectory(), "log").listFiles();
		assertNotNull(logs);
		assertEquals(1, logs.length);
		assertTrue(logs[0].getName().matches("Log_\\d{8}_\\d{6}\\.log"));
		String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("thread=worker"));
		assertTrue(text.contains("IllegalStateException: boom in worker"));

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CrashAlertActivity.class.getName(), started.getComponent().getClassName());
		// Checked because Android refuses to start an activity from a non-activity context without
		// this flag.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		CrashAlertActivity alert = Robolectric.buildActivity(CrashAlertActivity.class, started).setup().get();
		// The content frame's first child is the alert's root layout, and the title must be that
		// layout's first child, so reordering the layout breaks this lookup.
		ViewGroup root = (ViewGroup) ((ViewGroup) alert
				.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(alert.getString(R.string.libutils_title_crash),
				((TextView) root.getChildAt(0)).getText().toString());
	}
}
