/*
 * Pins the exact results of the library.utils helpers. These cover unit conversions with their
 * rounding or truncation, digit extraction from numbers and strings, email and text validation,
 * and stamped file names under external storage. They also cover drawable ids from a resource
 * array, MD5 and GUID strings, and network status. Robolectric runs the tests, so storage,
 * resources and connectivity come from its simulated environment.
 */
package com.jaltatec.library.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Locale;

/** The library.utils rules the settings, figures, login and crash jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LibraryUtilsTest {

	@Test
	public void unitConversionsRoundOrTruncateAsNamed() {
		// 180 cm is about 70.87 in, or 5 ft 10.87 in: rounded that is 5 ft 11, truncated 5 ft 10.
		// Going back, 71 in is 180.34 cm, truncated to 180, and 70 in is 177.8 cm, truncated to
		// 177.
		assertArrayEquals(new int[] { 5, 11 }, UnitConverter.cmToInch(180));
		assertArrayEquals(new int[] { 5, 10 }, UnitConverter.cmToInchArrayNoRound(180));
		assertEquals(180, UnitConverter.inchToCmNoRound(5, 11));
		assertEquals(180.34, UnitConverter.inchToCm(5, 11), 1e-9);
		assertEquals(70, UnitConverter.cmToInchNoRound(180));
		assertEquals(177, UnitConverter.inchToCmNoRound(70.0));
		// 70 kg is about 154.3 lb, giving 154. 154 lb is about 69.85 kg, which truncates to 69 and
		// rounds to 70.
		assertEquals(154, UnitConverter.kgToPoundRound(70));
		assertEquals(69, UnitConverter.poundToKgNoRound(154));
		assertEquals(70, UnitConverter.poundToKg(154));
		assertEquals(70.0, UnitConverter.poundToKgDouble(UnitConverter.kgToPoundDouble(70)), 1e-9);
		// 10 km is about 6.21 mi, giving 6. 3 km is about 1.86 mi, truncated to 1. 2 mi is about
		// 3.22 km, giving 3.
		assertEquals(6, UnitConverter.kmToMile(10));
		assertEquals(1, UnitConverter.kmToMileNoRound(3));
		assertEquals(3, UnitConverter.mileToKmNoRound(2));
		assertEquals(10.0, UnitConverter.mileToKmDouble(UnitConverter.kmToMileDouble(10)), 1e-9);
		// 100 m is about 109.36 yd, truncated to 109.
		assertEquals(109, UnitConverter.metre2YardNoRound(100));
	}

	@Test
	public void digitsAreTakenFromTheRightWithRoundingAsNamed() {
		// n counts digits from the right, so in 12345 the third digit is 3; the float form's
		// fraction .9 does not carry into the digit.
		assertEquals(3, NumberUtil.getBitN(12345, 3));
		assertEquals(1, NumberUtil.getBit10000(12345));
		assertEquals(2, NumberUtil.getBit1000("12345"));
		assertEquals(3, NumberUtil.getBit100(12345.9f));
		assertEquals(4, NumberUtil.getBit10(12345));
		// The sign is kept, so the last digit of -123 comes out as -3.
		assertEquals(-3, NumberUtil.getBit1(-123));
		// getBitN rounds a float first (2.6 gives 3), while getBit1 truncates it (2.6 gives 2).
		assertEquals(3, NumberUtil.getBitN(2.6f, 1));
		assertEquals(2, NumberUtil.getBit1(2.6f));
		// 19.6 rounds to 20, so its units digit is 0. 1.96 rounded to one decimal is 2.0, so its
		// units digit is 2.
		assertEquals(0, NumberUtil.getBit1Rounded(19.6f));
		assertEquals(2, NumberUtil.getBit1Rounded(1.96f, 1));
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY); // a decimal comma
		try {
			assertEquals(2, NumberUtil.getBit1Rounded(1.96f, 1));
		} finally {
			Locale.setDefault(locale);
		}
		// This digit is the first decimal. 1.96 rounds to 2.0, giving 0, and "1.94" rounds to 1.9,
		// giving 9. Without rounding, 1.96 gives 9.
		assertEquals(0, NumberUtil.getBitDigit1Rounded(1.96f));
		assertEquals(9, NumberUtil.getBitDigit1Rounded("1.94"));
		assertEquals(9, NumberUtil.getBitDigit1(1.96f));
	}

	@Test
	public void validationTrimsAndRejects() {
		// Surrounding spaces are trimmed, and dots and a plus are allowed in the local part. A
		// domain without a dot, a .museum ending and a space inside are all rejected.
		assertTrue(Validate.isValidEmail(" user.name+tag@mail.example.com "));
		assertFalse(Validate.isValidEmail("user@mail"));
		assertFalse(Validate.isValidEmail("user@mail.museum"));
		assertFalse(Validate.isValidEmail("user mail@x.com"));
		// isEmpty takes any CharSequence and counts whitespace-only text as empty.
		assertTrue(Validate.isEmpty("  "));
		assertFalse(Validate.isEmpty(new StringBuilder(" a ")));
		// isEqual trims both sides but keeps case, and a null argument throws instead of returning
		// false.
		assertTrue(Validate.isEqual(" pwd", "pwd "));
		assertFalse(Validate.isEqual("Pwd", "pwd"));
		try {
			Validate.isEqual(null, "pwd");
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void newFileNamesAStampedFileUnderExternalStorage() throws Exception {
		// The folder is made, but the file is not. The name is prefix, underscore, the time in the
		// given pattern, then the extension; the three-argument form uses eight digits,
		// underscore, six digits.
		File file = FileUtil.newFile("a/b", "Log", "log", "yyyy");
		File dir = new File(Environment.getExternalStorageDirectory(), "a/b");
		assertTrue(dir.isDirectory());
		assertFalse(file.exists());
		assertEquals(dir.getPath(), file.getParent());
		assertTrue(file.getName().matches("Log_\\d{4}\\.log"));
		assertTrue(FileUtil.newFile("a/b", "Log", "txt").getName().matches("Log_\\d{8}_\\d{6}\\.txt"));

		// A plain file named blocked makes it impossible to create blocked/sub, and newFile
		// reports this as an Exception with this exact message.
		new File(Environment.getExternalStorageDirectory(), "blocked").createNewFile();
		try {
			FileUtil.newFile("blocked/sub", "Log", "log");
			fail();
		} catch (Exception expected) {
			assertEquals("make dir failed.", expected.getMessage());
		}
		try {
			// Unquoted letters that are not pattern letters make SimpleDateFormat throw. The
			// folder c must not exist afterwards, so the pattern is checked before anything is
			// created.
			FileUtil.newFile("c", "Log", "log", "bad pattern q");
			fail();
		} catch (IllegalArgumentException expected) {
			assertFalse(new File(Environment.getExternalStorageDirectory(), "c").exists());
		}
	}

	@Test
	public void drawableIdsOfANonDrawableArrayAreZero() {
		Context context = RuntimeEnvironment.getApplication();
		// homemenu is a string array, so no entry resolves to a drawable; each gives 0, with one
		// id per entry.
		int[] ids = ResourceUtil.getDrawableIds(context, com.jaltatec.blesports.R.array.homemenu);
		assertEquals(context.getResources().getStringArray(com.jaltatec.blesports.R.array.homemenu).length, ids.length);
		for (int id : ids) {
			assertEquals(0, id);
		}
	}

	@Test
	public void md5GuidAndNetworkForLoginAndRows() {
		// Lowercase 32-character hex digests, the empty string included.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5.md5_32bit(""));
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5.md5_32bit("123456"));
		// 32 lowercase hex characters without dashes, different on each call.
		String guid = Guid.genCompatGuid();
		assertTrue(guid.matches("[0-9a-f]{32}"));
		assertNotEquals(guid, Guid.genCompatGuid());

		Context context = RuntimeEnvironment.getApplication();
		// Robolectric starts with a connected active network. A disconnected network and no active
		// network at all must both give false.
		assertTrue(Network.isConnected(context));
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(Network.isConnected(context));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(Network.isConnected(context));
	}
}
