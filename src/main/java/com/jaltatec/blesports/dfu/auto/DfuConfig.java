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
            if (latestFirmwareVersion.compareTo(ignoreVersion) <= 0) {
                return true;
            }
        }
        return false;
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
