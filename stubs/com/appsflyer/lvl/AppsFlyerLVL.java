// Stand-in for AppsFlyer's licence verification library (com.appsflyer:lvl, not served), which the
// AppsFlyer SDK calls and the JVM host must be able to load. It stands for a licence server, so it
// always refuses: every check ends in onLvlFailure.
package com.appsflyer.lvl;

import android.content.Context;

public final class AppsFlyerLVL {
    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new Exception("no licence server"));
    }
}
