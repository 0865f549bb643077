/*
 * Writes to the Android log under one fixed tag at info, debug, verbose and warn level.
 */
package util;

import android.util.Log;

/** The app's log helper. info(format, args) fills each "{}" of the format with the next argument. */
public final class AppLog {
    private static final String TAG = "AppShell";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void warn(String msg, Throwable t) {
        Log.w(TAG, msg, t);
    }

    public static void info(String format, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        // Surplus arguments are dropped and unused {} stay literal: info("a {} b {}", 1) logs a 1
        // b {}.
        for (Object arg : args) {
            int at = format.indexOf("{}", from);
            if (at < 0) break;
            // A null argument is written as null.
            sb.append(format, from, at).append(arg);
            from = at + 2;
        }
        Log.i(TAG, sb.append(format.substring(from)).toString());
    }
}
