/*
 * Keeps firmware-version rules for automatic update checks: a numeric version comparison and one
 * "ignored" version kept in the app's shared preferences. The preferences object is fetched once,
 * on first use, and then reused.
 */
package com.jaltatec.blesports.dfu.auto;

import android.content.SharedPreferences;

import com.jaltatec.blesports.BleSportsApplication;

public class DfuConfig {
    private static final String TAG = "DfuConfig";
    public static final String KEY_IGNORE_VERSION = "ignoreVersion";

    private static SharedPreferences config;

    private static SharedPreferences getConfig() {
        if (config == null) {
            config = BleSportsApplication.getConfig();
        }
        return config;
    }

    /** check if ignore latest firmware version */
    public static boolean isIgnoreVersion(String latestFirmwareVersion) {
        if (latestFirmwareVersion != null) {
            String ignoreVersion = getIgnoreVersion();
            // Returns true when the latest version is no newer than the saved one, so saving a
            // version also hides every older version.
            if (compareVersion(latestFirmwareVersion, ignoreVersion) <= 0) {
                return true;
            }
        }
        return false;
    }

    /** Compares versions number by number, so 1.10 is newer than 1.9; a missing number counts as 0. */
    public static int compareVersion(String version1, String version2) {
        // Splitting on runs of non-digits keeps only the numbers; a leading non-digit gives an
        // empty first element, e.g. "v1.2" gives "", "1", "2", and that empty element counts as 0.
        // Both arguments must be non-null.
        String[] numbers1 = version1.split("\\D+");
        String[] numbers2 = version2.split("\\D+");
        // Shorter versions are padded with zeros, so "1.2" and "1.2.0" compare equal, while "1.10"
        // against "1.9" returns 1 because 10 > 9.
        for (int i = 0; i < Math.max(numbers1.length, numbers2.length); i++) {
            long number1 = i < numbers1.length && numbers1[i].length() > 0 ? Long.parseLong(numbers1[i]) : 0;
            long number2 = i < numbers2.length && numbers2[i].length() > 0 ? Long.parseLong(numbers2[i]) : 0;
            if (number1 != number2) {
                return number1 < number2 ? -1 : 1;
            }
        }
        return 0;
    }

    public static void saveIgnoreVersion(String ignoreVersion) {
        SharedPreferences config = getConfig();
        config.edit().putString(KEY_IGNORE_VERSION, ignoreVersion).commit();
    }

    public static String getIgnoreVersion() {
        SharedPreferences config = getConfig();
        return config.getString(KEY_IGNORE_VERSION, "");
    }
}
