// Stand-in for the Transsion Athena / SnowBall analytics SDK (not served by Maven): logs to logcat.
package logging;

import android.util.Log;

public final class SdkLog {
    public static void log(String msg) {
        Log.d("Athena", msg);
    }

    public static void error(String msg) {
        Log.e("Athena", msg);
    }
}
