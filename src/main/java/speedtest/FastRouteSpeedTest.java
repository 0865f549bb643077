package speedtest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import prod.apptest.com.AppTestApp;
import tasks.ExecutorHolder;

/** Single-line mode: tries merchant_url, then the backup domains, in order; the first that answers wins. */
public final class FastRouteSpeedTest {
    public static final Executor executor = ExecutorHolder.defaultExecutor;
    /**
     * Posts each task to the main looper through a new Handler.
     */
    public static final Executor callbackExecutor = r -> new Handler(Looper.getMainLooper()).post(r);

    public final Context context;
    public final CountDownLatch latch;

    public FastRouteSpeedTest(Context context, CountDownLatch latch) {
        this.context = context;
        this.latch = latch;
    }

    /** The first route that answers, or null; held until the latch is released. */
    public String run() throws InterruptedException {
        String best = null;
        // Probes run one after another, so a dead route can cost two 5 s timeouts before the next
        // is tried.
        for (String route : RouteSpeedTest.candidates(false)) {
            if (RouteSpeedTest.probe(route) >= 0) {
                best = route;
                break;
            }
        }
        // Saves a list of zero or one route.
        AppTestApp.instance.saveDomainRoutes(
                best == null ? Collections.emptyList() : Collections.singletonList(best));
        // Blocks after saving until another thread counts the latch down.
        latch.await();
        return best;
    }
}
