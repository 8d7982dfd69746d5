/*
 * Parses and formats times in the app's single pattern, and builds a one-line device and memory
 * summary. Every call makes its own strict formatter, because SimpleDateFormat keeps parse state
 * and must not be shared across threads. isTimeFormat guards parseTime, so a failed parse never
 * reaches getTime.
 */
package com.cytatra.Utils;

import android.os.Build;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device information for the log, and the time format that serial numbers and date elements use.
 */
public class AppInfo {
    /** The one time format of the app. */
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static SimpleDateFormat newFormat() {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them into
        // the next year.
        format.setLenient(false);
        return format;
    }

    /** True when the whole text is a time in TIME_FORMAT. */
    public static boolean isTimeFormat(String text) {
        if (text == null) {
            return false;
        }
        ParsePosition position = new ParsePosition(0);
        Date date = newFormat().parse(text.trim(), position);
        // parse stops at the first character it cannot use, so trailing text leaves the index
        // short of the trimmed length and the answer is false.
        return date != null && position.getIndex() == text.trim().length();
    }

    /** Milliseconds of a time in TIME_FORMAT, or null when the text is not one. */
    public static Long parseTime(String text) {
        if (!isTimeFormat(text)) {
            return null;
        }
        return newFormat().parse(text.trim(), new ParsePosition(0)).getTime();
    }

    public static String formatTime(long millis) {
        return newFormat().format(new Date(millis));
    }

    /** Memory and system of this device, for the log. */
    public static String getInfo() {
        Runtime runtime = Runtime.getRuntime();
        return "device=" + Build.MANUFACTURER + " " + Build.MODEL
                + ", android=" + Build.VERSION.RELEASE + " (sdk " + Build.VERSION.SDK_INT + ")"
                + ", memory used=" + ((runtime.totalMemory() - runtime.freeMemory()) >> 10) + "K"
                + ", max=" + (runtime.maxMemory() >> 10) + "K";
    }
}
