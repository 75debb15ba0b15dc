/*
 * Drives firmware upgrades end to end: the upgrade screen, the manual upload of the bundled hex,
 * the version check against the local server, the offer on a sync request and the failure paths.
 * Each test connects the band through the Online rule, and the screens are built by hand from the
 * intents the app starts. The main looper and the rule's single background thread are run until a
 * result shows.
 */
package com.jaltatec.blesports.dfu;

import static com.jaltatec.blesports.Band.text;
import static com.jaltatec.blesports.Online.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltatec.blesports.Band;
import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.NordicBleUUID;
import com.jaltatec.blesports.Online;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.dfu.auto.DfuAutoActivity;
import com.jaltatec.blesports.dfu.auto.DownloadFile;
import com.jaltatec.blesports.pedometer.BlePedoOperation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import no.nordicsemi.android.dfu.DfuBaseService;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

/** Firmware upgrade: the upgrade screen, the version check against the server stand-in and the upload. */
@RunWith(RobolectricTestRunner.class)
public class DfuJobsTest {
	/**
	 * This is the bundled firmware file; its 2.4.9 is the band's version in every offer below.
	 */
	private static final String BUNDLED = "default-pd199n-ap-2.4.9.hex";
	@Rule
	public final Online online = new Online();
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void upgradeScreenAsksToConnectFirstUntilTheBandConnects() throws Exception {
		DfuAutoActivity upgrade = openUpgradeScreen();
		View connectFirst = upgrade.findViewById(R.id.tv_connect_first);
		View updates = upgrade.findViewById(R.id.layout_update);
		assertEquals(View.VISIBLE, connectFirst.getVisibility());
		assertEquals(View.INVISIBLE, updates.getVisibility());

		online.band.connect();
		// The same screen switches views when the band connects; it is not reopened.
		assertEquals(View.INVISIBLE, connectFirst.getVisibility());
		assertEquals(View.VISIBLE, updates.getVisibility());
	}

	@Test
	public void manualUpdateUploadsTheBundledFirmwareThroughDfuMode() throws Exception {
		online.band.connect();
		DfuAutoActivity upgrade = openUpgradeScreen();
		assertEquals(View.VISIBLE, upgrade.findViewById(R.id.layout_update).getVisibility());
		upgrade.findViewById(R.id.btn_manual_update).performClick();
		File copied = new File(app.getFilesDir(), BUNDLED);
		// The asset is copied byte for byte into the app's files directory before the upload
		// screen opens.
		assertArrayEquals(Files.readAllBytes(new File("assets", BUNDLED).toPath()), Files.readAllBytes(copied.toPath()));
		assertTrue(upgrade.isFinishing());
		DfuActivity dfu = Robolectric.buildActivity(DfuActivity.class, next(upgrade, DfuActivity.class)).setup().get();
		assertEquals(BUNDLED, text(dfu, R.id.file_name));
		assertEquals(app.getString(R.string.dfu_file_size_text, copied.length()), text(dfu, R.id.file_size));
		assertEquals(app.getString(R.string.dfu_file_status_ok), text(dfu, R.id.file_status));

		// Upload: the band is told to reboot into DFU mode
		dfu.findViewById(R.id.action_upload).performClick();
		assertTrue(BleSportsApplication.getInstance().isEnteredDFU());
		// Arrays.copyOf pads the four command bytes with zeros to a 20-byte write.
		assertArrayEquals(Arrays.copyOf(new byte[] {2, 2, 1, 23}, 20), online.band.value(Band.FFC0, NordicBleUUID.UDS_CHAR_CMD_UUID));
		// it drops the link, the app scans again and finds it advertising the DFU service
		online.band.disconnect();
		// Long enough for the app to start scanning again after the link drops.
		Band.idle(3500);
		// One advertising structure: a length of 17 (one type byte plus 16 UUID bytes), the type,
		// then the DFU service UUID with its bytes reversed, low half first, as BLE sends them.
		byte[] record = new byte[31];
		record[0] = 17;
		record[1] = 0x07;
		ByteBuffer.wrap(record, 2, 16).order(ByteOrder.LITTLE_ENDIAN)
				.putLong(DfuBaseService.DFU_SERVICE_UUID.getLeastSignificantBits())
				.putLong(DfuBaseService.DFU_SERVICE_UUID.getMostSignificantBits());
		// The app must be running exactly one LE scan for this callback to be found.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(online.band.device, -50, record);
		Band.idle(0);

		// DfuService uploads the firmware to that device
		Intent upload;
		// The app may start other services first; they are skipped until the DfuService intent
		// comes up.
		do {
			upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!DfuService.class.getName().equals(upload.getComponent().getClassName()));
		assertEquals(online.band.device.getAddress(), upload.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
		// The service is created and started by hand, with flags 0 and start id 1.
		Robolectric.buildService(DfuService.class, upload).create().startCommand(0, 1);
		Band.idle(0);
		assertEquals(100, ((ProgressBar) dfu.findViewById(R.id.progressbar_file)).getProgress());
		assertEquals("100%", text(dfu, R.id.textviewProgress));
		assertEquals(app.getString(R.string.dfu_success), text(dfu, R.id.textviewUploading));
		assertFalse(BleSportsApplication.getInstance().isEnteredDFU());

		// the app scans again, and the band, advertising FFC0 again, is connected and set up
		Band.idle(3500);
		// Only writes from the new connection are checked.
		online.band.log.clear();
		online.band.connect();
		assertTrue(online.band.log.contains("write FF15"));
		assertEquals(View.VISIBLE, online.band.screen.get().findViewById(R.id.iv_bluetooth).getVisibility());
	}

	@Test
	public void checkUpdateOffersTheServersNewerFirmwareOrSaysThereIsNone() throws Exception {
		online.band.connect();
		DfuAutoActivity upgrade = openUpgradeScreen();
		upgrade.findViewById(R.id.btn_check_update).performClick();
		AlertDialog offer = waitForAlert();
		assertEquals(app.getString(R.string.popup_download_now, "2.5.0", "2.4.9"), message(offer));
		// A check the user asked for offers no neutral button; the offer after a sync request
		// does.
		assertFalse(offer.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download runs in the background, so the looper is run until DfuActivity is started.
		waitFor(() -> shadowOf(upgrade).peekNextStartedActivity() != null);
		Intent dfu = next(upgrade, DfuActivity.class);
		assertEquals("pd199n-ap-2.5.0.hex", new File(dfu.getData().getPath()).getName());
		assertTrue(new File(dfu.getData().getPath()).length() > 0);

		online.server.setFirmwareVersion("2.4.9");
		upgrade.findViewById(R.id.btn_check_update).performClick();
		assertEquals(app.getString(R.string.popup_no_update), message(waitForAlert()));

		// versions compare number by number: 2.4.10 is newer than 2.4.9
		online.server.setFirmwareVersion("2.4.10");
		upgrade.findViewById(R.id.btn_check_update).performClick();
		assertEquals(app.getString(R.string.popup_download_now, "2.4.10", "2.4.9"), message(waitForAlert()));
	}

	@Test
	public void syncRequestOffersTheNewerFirmwareUntilItIsIgnored() throws Exception {
		online.band.connect();
		BlePedoOperation.getInstance().sendSyncRequestBroadcast();
		AlertDialog offer = waitForAlert();
		assertEquals(app.getString(R.string.popup_download_now, "2.5.0", "2.4.9"), message(offer));
		offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Band.idle(0);
		assertFalse(offer.isShowing());

		BlePedoOperation.getInstance().sendSyncRequestBroadcast();
		Band.idle(0);
		// Because the rule's thread runs tasks in order, getting this empty task's result means
		// the version check has ended.
		online.background.submit(() -> { }).get(); // the version check has ended
		Band.idle(0);
		// The latest dialog is still the ignored offer, so no new one was shown for 2.5.0.
		assertTrue(ShadowDialog.getLatestDialog() == offer);

		// a version past the ignored one is offered again: 2.10.0 is newer than 2.5.0
		online.server.setFirmwareVersion("2.10.0");
		BlePedoOperation.getInstance().sendSyncRequestBroadcast();
		assertEquals(app.getString(R.string.popup_download_now, "2.10.0", "2.4.9"), message(waitForAlert()));
	}

	@Test
	public void failedDownloadSaysSoAndCancelledUploadLeavesDfuMode() throws Exception {
		online.band.connect();
		DfuAutoActivity upgrade = openUpgradeScreen();
		new DownloadFile(upgrade, online.server.getUrl() + "/firmware/missing.hex", "missing.hex").execute();
		waitFor(() -> app.getString(R.string.t_download_failed).equals(ShadowToast.getTextOfLatestToast()));
		// A failed download starts no screen.
		assertNull(shadowOf(upgrade).getNextStartedActivity());

		upgrade.findViewById(R.id.btn_manual_update).performClick();
		DfuActivity dfu = Robolectric.buildActivity(DfuActivity.class, next(upgrade, DfuActivity.class)).setup().get();
		dfu.findViewById(R.id.action_upload).performClick();
		assertTrue(BleSportsApplication.getInstance().isEnteredDFU());
		// While the upload runs, the same button cancels it.
		assertEquals(app.getString(R.string.dfu_action_upload_cancel), text(dfu, R.id.action_upload));
		dfu.findViewById(R.id.action_upload).performClick();
		assertFalse(BleSportsApplication.getInstance().isEnteredDFU());
		assertEquals(app.getString(R.string.dfu_aborted), text(dfu, R.id.textviewUploading));
	}

	/** The upgrade screen as the slide menu opens it from the main screen. */
	private DfuAutoActivity openUpgradeScreen() {
		Activity main = online.band.screen.get();
		GridView menu = main.findViewById(R.id.girdview);
		// The item at position 4 of the slide menu opens the upgrade screen.
		menu.performItemClick(null, 4, 4);
		// The main screen is paused as it would be when another screen opens on top of it.
		online.band.screen.pause();
		return Robolectric.buildActivity(DfuAutoActivity.class, next(main, DfuAutoActivity.class)).setup().get();
	}

	/**
	 * Takes the next intent the activity started and fails unless it names the given class.
	 */
	private static Intent next(Activity from, Class<?> to) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The alert the app shows next, after any wait dialog. */
	private static AlertDialog waitForAlert() {
		// The dialog showing before the wait is kept, so an alert that was already up is not
		// returned again.
		Dialog before = ShadowDialog.getLatestDialog();
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// ProgressDialog is a subclass of AlertDialog, so the wait dialog has to be excluded
			// by name.
			return d != before && d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}
}
