// Stand-in for the Transsion Athena / SnowBall analytics SDK (not served by Maven): the OneID set-up,
// which only logs here.
package com.transsion.sdk.oneid;

import android.content.Context;

import logging.SdkLog;

public final class b_2 {
    public static void g(Context context, int appId) {
        SdkLog.log("oneid init " + appId + " " + context.getPackageName());
    }
}
