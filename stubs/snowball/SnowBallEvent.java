// Stand-in for the Transsion Athena / SnowBall analytics SDK (not served by Maven): send() records
// the event (name, app id, params) in AnalyticsCore.events and logs it; nothing goes to a server.
package snowball;

import android.os.Bundle;

import analytics.AnalyticsCore;
import logging.SdkLog;

public class SnowBallEvent {
    private final String name;
    private final int appId;
    private Bundle params = new Bundle();

    public SnowBallEvent(String name, int appId) {
        this.name = name;
        this.appId = appId;
    }

    public void setParams(Bundle params) {
        this.params = params;
    }

    public void send() {
        String event = name + " " + appId + " " + params;
        synchronized (AnalyticsCore.events) {
            AnalyticsCore.events.add(event);
        }
        SdkLog.log("event " + event);
    }
}
