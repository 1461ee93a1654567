package com.lorvinor.customer.app;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * App logger. A message with arguments is formatted with String.format, as in
 * OLog.d("Number of threads %s", threads); report logs a non-fatal error.
 */
public class OLog {
    private static final String TAG = "OLog";

    public static void d(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void i(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void w(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    public static void w(Throwable t, String message, Object... args) {
        Log.w(TAG, format(message, args), t);
    }

    public static void e(Throwable t, String message, Object... args) {
        Log.e(TAG, format(message, args), t);
    }

    /**
     * Non-fatal error: logged with its stack trace; the app keeps running.
     */
    public static void report(Throwable t, String message, Object... args) {
        Log.e(TAG, "non-fatal: " + format(message, args), t);
    }

    // Messages without arguments are logged as given, so a '%' in them is harmless.
    private static String format(String message, Object... args) {
        if (args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(Locale.ENGLISH, message, args);
        } catch (IllegalFormatException e) {
            return message;
        }
    }
}
