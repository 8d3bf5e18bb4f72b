/*
 * Tells whether external storage is mounted for reading and writing.
 */
package com.prinero.auvilink.utils;

import android.os.Environment;

public class SDcardUtil {

    public static boolean isHasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
