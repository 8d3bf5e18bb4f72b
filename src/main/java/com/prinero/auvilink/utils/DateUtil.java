/*
 * Formats a time in milliseconds with a date pattern, in local time.
 */
package com.prinero.auvilink.utils;

public class DateUtil {

    public static String format(String pattern, long millis) {
        return TimeUtil.getDateToString(millis, pattern);
    }
}
