/*
 * Returns the device's Android API level from Build.VERSION.SDK_INT.
 */
package com.prinero.auvilink.utils;

import android.os.Build;

public class VersionUtil {

    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }
}
