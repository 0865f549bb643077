package androidx.datastore.preferences.protobuf;

import android.util.Log;

/** The app's log helper. J() fills each "{}" of the format with the next argument. */
public final class o1_2 {
    private static final String TAG = "AppShell";

    public static void I(String msg) {
        Log.i(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void w(String msg, Throwable t) {
        Log.w(TAG, msg, t);
    }

    public static void J(String format, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = format.indexOf("{}", from);
            if (at < 0) break;
            sb.append(format, from, at).append(arg);
            from = at + 2;
        }
        Log.i(TAG, sb.append(format.substring(from)).toString());
    }
}
