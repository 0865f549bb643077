// Stand-in for the Transsion Athena / SnowBall analytics SDK (not served by Maven): one core per app id,
// each with a Handler on its own background thread; sent events are kept in memory.
package analytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AnalyticsCore {
    public static Context context;
    public static long appId;
    public static ActivityTracker activityTracker;
    public static int processState = -1;
    public static final List<String> events = new ArrayList<>();
    private static final Map<Long, AnalyticsCore> instances = new HashMap<>();

    private final Handler handler;

    private AnalyticsCore(long id) {
        HandlerThread thread = new HandlerThread("athena-" + id);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized AnalyticsCore getInstance(long id) {
        AnalyticsCore core = instances.get(id);
        if (core == null) {
            core = new AnalyticsCore(id);
            instances.put(id, core);
        }
        return core;
    }

    public Handler getHandler() {
        return handler;
    }
}
