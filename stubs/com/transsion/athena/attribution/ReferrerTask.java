// Stand-in for the Transsion Athena / SnowBall analytics SDK (not served by Maven): run() records and
// logs that the install referrer was read for the app id.
package com.transsion.athena.attribution;

import android.content.Context;

import analytics.AnalyticsCore;
import logging.SdkLog;

public class ReferrerTask implements Runnable {
    private final Context context;
    private final int appId;

    public ReferrerTask(Context context, int appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public void run() {
        String event = "referrer " + appId + " " + context.getPackageName();
        synchronized (AnalyticsCore.events) {
            AnalyticsCore.events.add(event);
        }
        SdkLog.log(event);
    }
}
