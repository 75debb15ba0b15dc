/*
 * Simulates a Bluetooth LE band and a fresh app process for the tests by driving Robolectric's
 * Bluetooth shadows from the band's side. freshProcess resets static state and reruns the
 * Application. The constructor, reached through launch or startApp, prepares the phone and starts
 * the launcher activity. connect then advertises, confirms the app's server services, offers the
 * band's GATT services and reports the link up, after which recorder wraps the app's GATT callback
 * to log and copy what the app writes, reads and enables. notify and disconnect call the app
 * directly; per-connection records reset on each connect, while log and heldParameters carry over.
 */
package com.jaltatec.blesports;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.media.Ringtone;
import android.provider.Settings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.DaoManager;
import com.jaltatec.blesports.antilost.BleAntiLostOperation;
import com.jaltatec.library.ble.StandardBleUUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Plays the band for the tests through Robolectric's Bluetooth shadows: it advertises service
 * FFC0 to the app's LE scan, the stack confirms the services the app adds to its GATT server,
 * and on the app's GATT connection it offers the band's services (FFC0, device information,
 * heart rate unless {@link #heartRate} is off, immediate alert, link loss), answers reads from its values (FF14 from
 * {@link #heldParameters}), records in order what the app writes, reads and enables
 * ({@link #log}) and the bytes it writes ({@link #writes}), and sends notifications.
 * Also gives the tests a fresh process of the app ({@link #freshProcess}) and starts it as the
 * launcher does, with BleSportsService bound as BleActivity binds it.
 */
public class Band {
	public static final UUID FFC0 = NordicBleUUID.UDS_SERVICE_UUID;
	public static final UUID IA = StandardBleUUID.IA_SERVICE_UUID;
	public static final UUID LL = StandardBleUUID.LL_SERVICE_UUID;
	public static final UUID ALERT = StandardBleUUID.IA_CHAR_ALERT_LEVEL_UUID;

	/** What the app did to the band, in order: "write FF15", "read 2A28", "notify FF11", ... */
	public final List<String> log = new ArrayList<String>();
	public final BluetoothDevice device;
	public final BleSportsService service;
	public final ActivityController<? extends Activity> screen;
	/**
	 * The app's most recent connection to the device, set by connect.
	 */
	public BluetoothGatt gatt;
	/**
	 * The app's own GATT callback, taken before recorder replaces it. notify and disconnect call
	 * it directly, so those calls bypass the log.
	 */
	private BluetoothGattCallback app;
	/**
	 * Server services already confirmed, so each gets onServiceAdded only once, even over several
	 * connects of this Band.
	 */
	private final Set<BluetoothGattService> confirmed = new HashSet<BluetoothGattService>();
	/**
	 * The services offered at the latest connect; characteristic() searches only these.
	 */
	private final List<BluetoothGattService> offered = new ArrayList<BluetoothGattService>();
	/**
	 * Characteristics whose notifications the app last switched on through their CCCD; notify
	 * refuses all others.
	 */
	private final Set<UUID> enabled = new HashSet<UUID>();
	/**
	 * Copies of each written value, per characteristic UUID, cleared at every connect.
	 */
	private final Map<UUID, List<byte[]>> writes = new HashMap<UUID, List<byte[]>>();
	/** What the band's parameter characteristic (FF14) holds at the next connect: at first the phone's defaults. */
	public byte[] heldParameters = parameters(0, 180, 70, 50, 3, 10000);
	/** Whether the band offers its heart-rate service at the next connect. */
	public boolean heartRate = true;

	/** A fresh process, then the launcher screen started. */
	public static Band startApp() throws Exception {
		freshProcess();
		return launch();
	}

	/**
	 * A new process of the app: every static field of the app's classes (src/main and stubs/main:
	 * singletons, cached preferences, the database helper) back to its start value, the database
	 * closed, ORMLite's and LocalBroadcastManager's instances dropped, no crash handler installed,
	 * and the Application created again.
	 */
	public static void freshProcess() throws Exception {
		// The root of the compiled app classes, found by stripping the com/jaltatec/blesports
		// package path off BleSportsApplication.class. This needs the classes as files on disk,
		// not in a jar.
		Path classes = Paths.get(BleSportsApplication.class.getResource("BleSportsApplication.class").toURI())
				.resolve("../../../..").normalize();
		List<Path> files;
		try (Stream<Path> walk = Files.walk(classes)) {
			files = walk.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
		}
		for (Path file : files) {
			// A path relative to the root becomes a class name once the 6-character .class is cut
			// off: com/jaltatec/blesports/Band.class gives com.jaltatec.blesports.Band, and
			// Band$1.class gives the binary name Band$1.
			String name = classes.relativize(file).toString().replace(File.separatorChar, '.');
			Class<?> c = Class.forName(name.substring(0, name.length() - 6), false, Band.class.getClassLoader());
			for (Field f : c.getDeclaredFields()) {
				// Only static fields that can be reassigned are reset, and compiler-made synthetic
				// fields are left alone. Each gets its type's default: an int gets 0, a boolean
				// false, an object null.
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.isSynthetic()) {
					f.setAccessible(true);
					// An open database helper held in a static is closed before it is dropped, so
					// the new process opens the database afresh.
					if (f.get(null) instanceof SQLiteOpenHelper) {
						((SQLiteOpenHelper) f.get(null)).close();
					}
					// the default value, which is where every static of the app starts (null, or 0)
					f.set(null, f.getType().isPrimitive() ? Array.get(Array.newInstance(f.getType(), 1), 0) : null);
				}
			}
		}
		// Library statics outside the app's classes are cleared by hand: ORMLite's helper and DAO
		// cache, and LocalBroadcastManager's instance. The new process then builds its own.
		OpenHelperManager.setHelper(null);
		DaoManager.clearCache();
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		Thread.setDefaultUncaughtExceptionHandler(null);
		// This runs last, so what onCreate sets up is not wiped by the resets above.
		RuntimeEnvironment.getApplication().onCreate();
	}

	/**
	 * Starts the launcher activity of the manifest as the home screen does, on a phone with
	 * Bluetooth LE, an enabled adapter and an alarm sound, offline, with BleSportsService to bind.
	 */
	public static Band launch() throws Exception {
		return new Band(RuntimeEnvironment.getApplication());
	}

	private Band(Application application) throws Exception {
		// Bluetooth LE and an enabled adapter must be in place before the activity starts. Without
		// LE the launcher toasts and finishes, as AppStartTest checks.
		shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// The default alarm sound gets a 60-second media entry, so the shadow media player accepts
		// it as a data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(application, Settings.System.DEFAULT_ALARM_ALERT_URI),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		Online.network(false);
		// One service instance is created here and handed as the binder to any bindService for its
		// component. The service field is therefore the very instance the activity binds.
		service = Robolectric.buildService(BleSportsService.class).create().get();
		shadowOf(application).setComponentNameAndServiceForBindService(
				new ComponentName(application, BleSportsService.class), service.onBind(new Intent()));
		device = adapter.getRemoteDevice("C0:FF:EE:00:00:01");
		shadowOf(device).setName("PD199N");
		// The launcher activity is found through the manifest's launch intent, as the home screen
		// would find it, and is set up to resumed and visible.
		Intent home = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		screen = Robolectric.buildActivity(
				Class.forName(home.getComponent().getClassName()).asSubclass(Activity.class), home).setup();
		// Runs the main-looper work that the start posted.
		idle(0);
	}

	public static void idle(long millis) {
		// Advances the main looper's clock by millis, running tasks that fall due, then runs
		// whatever is still due at the new time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the phone's alarm is ringing. */
	public boolean ringing() {
		// Read from a private field of the anti-lost singleton. It fails with a
		// NullPointerException while that field is null.
		Ringtone alarm = ReflectionHelpers.getField(BleAntiLostOperation.getInstance(), "mRingtoneAlarm");
		return alarm.isPlaying();
	}

	/** The app's GATT server (the proximity server the band writes its alerts to). */
	public BluetoothGattServer server() {
		return ReflectionHelpers.getField(service.getBleManager(), "mBluetoothGattServer");
	}

	/**
	 * The band advertises FFC0 to the app's scan; the stack confirms each service the app adds to
	 * its GATT server, the band accepts the connection and offers its services.
	 */
	public void connect() throws Exception {
		// flags, then the complete list of 16-bit services: FFC0
		byte[] record = new byte[31];
		System.arraycopy(new byte[] {2, 0x01, 0x06, 3, 0x03, (byte) 0xC0, (byte) 0xFF}, 0, record, 0, 7);
		// The rest of the 31-byte advertising payload stays zero. The record reaches the app's LE
		// scan callback with an RSSI of -60.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(device, -60, record);
		BluetoothGattServer server = server();
		// Four rounds of running the looper and confirming every newly added server service let
		// the app add services one after another, each possibly waiting for the previous
		// confirmation. The confirmed set keeps any service from being confirmed twice.
		for (int i = 0; i < 4; i++) {
			idle(0);
			for (BluetoothGattService s : server.getServices()) {
				if (confirmed.add(s)) {
					shadowOf(server).getGattServerCallback().onServiceAdded(BluetoothGatt.GATT_SUCCESS, s);
				}
			}
		}
		List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
		// The newest GATT the app opened to the device is taken as this connection.
		gatt = gatts.get(gatts.size() - 1);
		// The per-connection records restart here, while log keeps growing across connects.
		offered.clear();
		enabled.clear();
		writes.clear();
		// Services must be offered after gatt is assigned, since service() registers them on it,
		// and before the link is reported, so discovery finds them.
		offerServices();
		app = shadowOf(gatt).getGattCallback();
		// From here on, the app's callbacks pass through recorder.
		shadowOf(gatt).setGattCallback(recorder);
		recorder.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		// the setup after the link-loss write runs 300 ms later
		idle(400);
	}

	private void offerServices() {
		service(FFC0, 0xFF11, PROPERTY_READ | PROPERTY_NOTIFY, 0xFF12, PROPERTY_WRITE,
				0xFF13, PROPERTY_READ | PROPERTY_NOTIFY, 0xFF14, PROPERTY_READ | PROPERTY_WRITE | PROPERTY_NOTIFY,
				0xFF15, PROPERTY_WRITE, 0xFF21, PROPERTY_NOTIFY);
		service(NordicBleUUID.DI_SERVICE_UUID, 0x2A28, PROPERTY_READ, 0x2A27, PROPERTY_READ,
				0x2A29, PROPERTY_READ, 0x2A24, PROPERTY_READ);
		// With heartRate off, no heart-rate service is offered, and characteristic() throws for
		// it.
		if (heartRate) {
			service(StandardBleUUID.HRM_SERVICE_UUID, 0x2A37, PROPERTY_NOTIFY);
		}
		service(IA, 0x2A06, PROPERTY_WRITE_NO_RESPONSE);
		service(LL, 0x2A06, PROPERTY_READ | PROPERTY_WRITE);
		value(NordicBleUUID.DI_SERVICE_UUID, NordicBleUUID.DI_CHAR_SOFTWARE_VERSION, "2.4.9".getBytes());
		value(NordicBleUUID.DI_SERVICE_UUID, NordicBleUUID.DI_CHAR_HARDWARE, "1.0".getBytes());
		value(NordicBleUUID.DI_SERVICE_UUID, NordicBleUUID.DI_CHAR_MANUFACTURER, "Band maker".getBytes());
		value(NordicBleUUID.DI_SERVICE_UUID, NordicBleUUID.DI_CHAR_MODEL, "PD199N".getBytes());
		value(FFC0, NordicBleUUID.UDS_CHAR_TRANSPARENT_UUID, new byte[20]);
		value(FFC0, NordicBleUUID.UDS_CHAR_HOUR_STEP_UUID, new byte[20]);
		// The parameter characteristic starts from heldParameters, so what the app wrote before a
		// disconnect answers reads after the next connect.
		value(FFC0, NordicBleUUID.UDS_CHAR_PARAM_UUID, heldParameters);
		// The link-loss alert level starts at 0.
		value(LL, ALERT, new byte[1]);
	}

	/** Adds a service of (16-bit id, properties) pairs; notifying ones get their CCCD. */
	private void service(UUID uuid, int... chars) {
		// chars holds (16-bit id, properties) pairs and must have an even length.
		BluetoothGattService s = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (int i = 0; i < chars.length; i += 2) {
			BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid16(chars[i]), chars[i + 1],
					BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
			// Notifying characteristics get a CCCD for the app to write and are allowed
			// notifications on the shadow gatt, which is why gatt must be set first.
			if ((chars[i + 1] & PROPERTY_NOTIFY) != 0) {
				c.addDescriptor(new BluetoothGattDescriptor(StandardBleUUID.NOTIFY_DESC_UUID,
						BluetoothGattDescriptor.PERMISSION_WRITE));
				shadowOf(gatt).allowCharacteristicNotification(c);
			}
			s.addCharacteristic(c);
		}
		// Discovery on gatt returns this service, and offered keeps it for lookups.
		shadowOf(gatt).addDiscoverableService(s);
		offered.add(s);
	}

	public static UUID uuid16(int id) {
		// Places the 16-bit id in the Bluetooth base UUID; 0xFF14 gives
		// 0000FF14-0000-1000-8000-00805f9b34fb.
		return UUID.fromString(String.format("0000%04X-0000-1000-8000-00805f9b34fb", id));
	}

	private static String name(UUID uuid) {
		// Takes bits 32 to 47 of the UUID, which hold the 16-bit id of a base UUID; uuid16(0x2A28)
		// gives back 2A28.
		return String.format("%04X", (uuid.getMostSignificantBits() >>> 32) & 0xFFFF);
	}

	private BluetoothGattCharacteristic characteristic(UUID service, UUID charac) {
		// The first offered service with that UUID is used. A characteristic it lacks gives null
		// rather than an exception.
		for (BluetoothGattService s : offered) {
			if (s.getUuid().equals(service)) {
				return s.getCharacteristic(charac);
			}
		}
		// This is also thrown before any connect, when nothing has been offered.
		throw new IllegalStateException("the band has no " + name(service));
	}

	/** The values the app wrote to a characteristic since the link came up, in order. */
	public List<byte[]> writes(UUID charac) {
		// An empty list is made on first ask and kept, so a caller's list also shows later writes.
		// The next connect clears the map, and after that the caller's list no longer updates.
		if (!writes.containsKey(charac)) {
			writes.put(charac, new ArrayList<byte[]>());
		}
		return writes.get(charac);
	}

	/** The value the band holds: what the app wrote last, or what the band answers a read with. */
	public byte[] value(UUID service, UUID charac) {
		return characteristic(service, charac).getValue();
	}

	public void value(UUID service, UUID charac, byte[] value) {
		characteristic(service, charac).setValue(value);
	}

	/** The band notifies a value of an FFC0 characteristic, which the app must have enabled. */
	public void notify(UUID charac, byte[] value) {
		notify(FFC0, charac, value);
	}

	public void notify(UUID service, UUID charac, byte[] value) {
		// Notifying without the app's CCCD write fails loudly, so a test cannot pass on a value
		// the app would never receive.
		if (!enabled.contains(charac)) {
			throw new IllegalStateException("the app has not enabled notifications of " + name(charac));
		}
		BluetoothGattCharacteristic c = characteristic(service, charac);
		c.setValue(value);
		// Delivered straight to the app's callback, not through recorder, so notifications never
		// enter the log.
		app.onCharacteristicChanged(gatt, c, value);
		idle(0);
	}

	/** The link drops; the band keeps its parameters. */
	public void disconnect() {
		// The parameter characteristic's current value, including the app's writes, is saved for
		// the next connect to offer.
		heldParameters = value(FFC0, NordicBleUUID.UDS_CHAR_PARAM_UUID);
		app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		idle(0);
	}

	/** The band writes an alert level to the app's Immediate Alert service. */
	public void writeImmediateAlert(int level) throws Exception {
		BluetoothGattServer server = server();
		// Request id 1, no prepared write, no response wanted, offset 0; the level is the single
		// value byte.
		shadowOf(server).notifyOnCharacteristicWriteRequest(device, 1,
				server.getService(IA).getCharacteristic(ALERT), false, false, 0, new byte[] {(byte) level});
		idle(0);
	}

	public static String text(Activity activity, int id) {
		// Throws ClassCastException if the view is not a TextView, and NullPointerException if the
		// id is not found.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The parameter characteristic's layout: unit, height, weight and stride in tenths, target. */
	public static byte[] parameters(int unit, int height, int weight, int stride, int type, int value) {
		// Twenty bytes, with unset ones zero. The defaults 0, 180, 70, 50, 3, 10000 give p[1] =
		// 180, weight 700 in bytes 2-3, stride 500 in bytes 4-5, p[6] = 3 and 10000 in bytes 7-10.
		byte[] p = new byte[20];
		p[0] = (byte) unit;
		// A single byte keeps only the low 8 bits, so heights above 255 wrap.
		p[1] = (byte) height;
		put(p, 2, 2, weight * 10);
		put(p, 4, 2, stride * 10);
		p[6] = (byte) type;
		put(p, 7, 4, value);
		return p;
	}

	/** Puts n bytes of value at b[at], low byte first. */
	public static void put(byte[] b, int at, int n, int value) {
		for (int i = 0; i < n; i++) {
			// Shifts by whole bytes, low byte first: 700 = 0x02BC is stored as BC then 02, and
			// 10000 = 0x2710 in four bytes as 10, 27, 00, 00.
			b[at + i] = (byte) (value >> (8 * i));
		}
	}

	/** Passes the app's GATT callbacks on and records what the app asked of the band. */
	private final BluetoothGattCallback recorder = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			// Logged before the app hears of it, so the log order follows the band's answers.
			log.add("write " + name(c.getUuid()));
			// A copy is kept, since the app may set the characteristic's value again for its next
			// write.
			writes(c.getUuid()).add(c.getValue().clone());
			app.onCharacteristicWrite(g, c, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v, int status) {
			// Reads are only logged; the value passed on is whatever the shadow read delivered.
			log.add("read " + name(c.getUuid()));
			app.onCharacteristicRead(g, c, v, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			// A non-zero first CCCD byte switches notifications or indications on, and 00 00
			// switches them off.
			boolean on = d.getValue()[0] != 0;
			if (on) {
				enabled.add(d.getCharacteristic().getUuid());
			} else {
				enabled.remove(d.getCharacteristic().getUuid());
			}
			log.add((on ? "notify " : "silence ") + name(d.getCharacteristic().getUuid()));
			app.onDescriptorWrite(g, d, status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
			app.onReadRemoteRssi(g, rssi, status);
		}
	};
}
