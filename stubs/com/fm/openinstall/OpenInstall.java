// Stand-in for the OpenInstall attribution SDK (not served by Maven). There is no attribution server
// here: the install data is what this device was given (setInstallData, e.g. from an install
// referrer), handed to the listener on the main thread; registrations are counted locally.
package com.fm.openinstall;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class OpenInstall {
    private static Context context;
    private static boolean initialized;
    private static InstallData installData = new InstallData(null, null);
    public static int registers;

    public static void preInit(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void init(Context ctx) {
        preInit(ctx);
        initialized = true;
    }

    public static void setInstallData(InstallData data) {
        installData = data;
    }

    public static void getInstall(InstallListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInstall(initialized ? installData : null));
    }

    public static void reportRegister() {
        if (initialized) registers++;
    }
}
