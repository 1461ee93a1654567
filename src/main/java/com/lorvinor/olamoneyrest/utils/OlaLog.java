/*
 * Offers tagged logging at debug, info, warning, error and verbose levels, some with a Throwable.
 * Every body is empty, yet callers still build their message strings before each call.
 */
package com.lorvinor.olamoneyrest.utils;

/**
 * Logging facade; all calls are no-ops.
 */
public class OlaLog {
    public static void d(String tag, String message) {
    }

    public static void d(String tag, String message, Throwable throwable) {
    }

    public static void i(String tag, String message) {
    }

    public static void w(String tag, String message) {
    }

    public static void w(String tag, String message, Throwable throwable) {
    }

    public static void e(String tag, String message) {
    }

    public static void v(String tag, String message) {
    }

    public static void e(String tag, String message, Throwable exception) {
    }
}
