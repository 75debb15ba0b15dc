/*
 * Builds the app and its network for a test: before() starts the app, starts a SyncServer on port
 * 0, points the app's saved server base at that server's URL, reports Wi-Fi as connected and
 * routes AsyncTasks onto one real thread. after() undoes this in reverse order. network and
 * waitFor are static, so tests may also call them without the rule.
 */
package com.jaltatec.blesports;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jaltatec.blesports.server.SyncServer;
import com.jaltatec.blesports.util.Constants;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * A rule: the app started fresh ({@link Band#startApp}) on a phone online, with the sync server
 * stand-in (127.0.0.1, a free port) as the app's server; AsyncTasks run for real on one
 * background thread, so that tests can wait for them to end.
 */
public class Online extends ExternalResource {
	/**
	 * One thread, so tasks run one at a time in the order submitted; a test can submit an empty
	 * task and wait on it to know that every earlier task has ended.
	 */
	public final ExecutorService background = Executors.newSingleThreadExecutor();
	public SyncServer server;
	public Band band;

	@Override
	protected void before() throws Exception {
		band = Band.startApp();
		server = new SyncServer(0);
		// commit() rather than apply(), so the URL is saved before any task reads it.
		BleSportsApplication.getConfig().edit().putString(Constants.KEY_SERVER_BASE, server.getUrl()).commit();
		network(true);
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	/** Lets the background tasks end, then stops the server. */
	@Override
	protected void after() {
		background.shutdown();
		// waitFor keeps running the main looper while the tasks drain, and fails after 20 s.
		waitFor(background::isTerminated);
		// The server stops only after the tasks end, so no running task loses it partway through.
		server.stop();
	}

	/** The phone's Wi-Fi connected or not. */
	public static void network(boolean connected) {
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
						: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	/** Runs the main looper until done, for 20 s at most. */
	public static void waitFor(BooleanSupplier done) {
		// The deadline is checked only while not done, so a condition already true returns at
		// once, even with a slow clock.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// The sleep gives the background thread time to move on between idles of the main
				// looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
