// Stand-in for the Transsion Athena / SnowBall analytics SDK (not served by Maven): the event store
// (events themselves stay in AnalyticsCore.events).
package analytics;

import android.content.Context;

public final class AnalyticsStore {
    public static AnalyticsStore instance;

    public AnalyticsStore(Context context, byte mode) {
    }
}
