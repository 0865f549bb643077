/*
 * Finds the current process's name: on Android 9 and later from Application.getProcessName,
 * earlier by matching this pid among the ActivityManager's running processes, returning null when
 * no entry matches.
 */
package util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

public final class ProcessUtils {
    /** This process's name. */
    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return Application.getProcessName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
            if (p.pid == Process.myPid()) return p.processName;
        }
        return null;
    }
}
