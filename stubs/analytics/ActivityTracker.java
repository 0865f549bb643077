// Stand-in for the Transsion Athena / SnowBall analytics SDK (not served by Maven): counts started
// activities and logs starts and stops.
package analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import logging.SdkLog;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public long appId;
    public int started;

    @Override public void onActivityStarted(Activity a) { SdkLog.log("app " + appId + " started " + ++started); }
    @Override public void onActivityStopped(Activity a) { SdkLog.log("app " + appId + " started " + --started); }
    @Override public void onActivityCreated(Activity a, Bundle b) { }
    @Override public void onActivityResumed(Activity a) { }
    @Override public void onActivityPaused(Activity a) { }
    @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
    @Override public void onActivityDestroyed(Activity a) { }
}
