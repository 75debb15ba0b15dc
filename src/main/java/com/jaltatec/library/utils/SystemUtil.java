/*
 * Returns the device's Android API level from Build.VERSION.SDK_INT.
 */
package com.jaltatec.library.utils;

import android.os.Build;

public class SystemUtil {
    public static int getApiVersion(){
       return Build.VERSION.SDK_INT;
    }
}
