/*
 * Catches uncaught exceptions once init has run. getInstance gives one shared handler. init
 * installs it as the default handler and keeps the handler it replaced. uncaughtException then
 * writes a crash log, starts CrashAlertActivity and passes the exception on to the earlier
 * handler, in that order.
 */
package com.jaltatec.library.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Uncaught-exception handler: writes the crash to log/Log_<stamp>.log on external storage, shows
 * CrashAlertActivity, then hands the exception to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static final String LOG_PATH = "log";

	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Called from every activity's onCreate; only the first call installs the handler, so the
	 * previous handler is never this one.
	 */
	public void init(Context context) {
		// The application context is kept rather than the caller, so the handler holds no activity
		// once that activity is gone.
		mContext = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check a second init would store this handler as mDefaultHandler, and
		// uncaughtException would call itself without end.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Each step is guarded so that the exception always reaches the previous handler.
		try {
			saveCrashLog(thread, ex);
		} catch (Throwable t) {
			Log.e(TAG, "saveCrashLog failed", t);
		}
		try {
			showCrashAlert();
		} catch (Throwable t) {
			Log.e(TAG, "showCrashAlert failed", t);
		}
		if (mDefaultHandler != null) {
			// When there is no earlier handler, the exception stops here after the log and the
			// alert.
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashLog(Thread thread, Throwable ex) throws Exception {
		File file = FileUtil.newFile(LOG_PATH, "Log", "log");
		// Appends, so two crashes within the same second share one file.
		PrintWriter pw = new PrintWriter(new FileWriter(file, true));
		try {
			pw.println("time=" + new Date());
			pw.println("thread=" + thread.getName());
			pw.println("model=" + Build.MODEL + ", sdk=" + Build.VERSION.SDK_INT);
			ex.printStackTrace(pw);
			pw.println();
		} finally {
			pw.close();
		}
		Log.e(TAG, "crash saved to " + file.getPath(), ex);
	}

	private void showCrashAlert() {
		if (mContext == null) {
			return;
		}
		Intent intent = new Intent(mContext, CrashAlertActivity.class);
		// Needed because mContext is the application context, which is not an activity and so
		// cannot start one inside an existing task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
