/*
 * Gives static logging entry points at verbose, debug, info, warning and error levels. Each takes
 * an optional tag, and some error overloads also take a Throwable.
 */
package com.welredex.android.utility;

// Logging is disabled; all methods are no-ops.
public class Logcat {
    /**
     * Default tag constant, public to other classes.
     */
    public final static String TAG = "WELREDEX";

    public static void v(String content) {
    }

    public static void v(String tag, String content) {
    }

    public static void d(String content) {
    }

    public static void d(String tag, String content) {
    }

    public static void i(String content) {
    }

    public static void i(String tag, String content) {
    }

    public static void w(String content) {
    }

    public static void w(String tag, String content) {
    }

    public static void e(String content) {
    }

    public static void e(String content, Throwable e) {
    }

    public static void e(String tag, String content) {
    }

    public static void e(String tag, String content, Throwable e) {
    }
}
