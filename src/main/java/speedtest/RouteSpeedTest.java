/*
 * Times candidate routes and keeps those that answered, fastest first. candidates gathers
 * merchantUrl, the comma-separated backupDomain entries and, when asked, the JSON array stored
 * under domainRouteCacheKey; probe times one HTTP request; run probes all of them at once, sorts
 * the answers, passes them to saveDomainRoutes and then waits on the latch before returning the
 * fastest. FastRouteSpeedTest reuses candidates and probe.
 */
package speedtest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import prod.apptest.com.AppTestApp;
import tasks.ExecutorHolder;

/**
 * Probes merchant_url, the backup domains and the saved domain routes at once and picks the
 * fastest that answers over HTTP.
 */
public final class RouteSpeedTest {
    public static final Executor executor = ExecutorHolder.defaultExecutor;
    public static final Executor callbackExecutor = r -> new Handler(Looper.getMainLooper()).post(r);
    /**
     * Applied to connect and to read separately, so one probe may take about 10 seconds before
     * failing.
     */
    static final int TIMEOUT_MS = 5000;

    public final Context context;
    public final CountDownLatch latch;

    public RouteSpeedTest(Context context, CountDownLatch latch) {
        this.context = context;
        this.latch = latch;
    }

    /** The best route, or null when none answers; held until the latch is released. */
    public String run() throws InterruptedException {
        List<String> routes = new ArrayList<>(candidates(true));
        // One thread per route so all probes run together; a fixed pool needs at least one thread,
        // hence max(1, …) when no candidate exists.
        ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, routes.size()));
        List<Future<Long>> times = new ArrayList<>();
        for (String route : routes) times.add(pool.submit(() -> probe(route)));
        List<String> answered = new ArrayList<>();
        List<Long> answerTimes = new ArrayList<>();
        for (int i = 0; i < routes.size(); i++) {
            long time;
            try {
                time = times.get(i).get();
            } catch (Exception e) {
                time = -1;
            }
            if (time < 0) continue;
            // Keep the answering routes sorted, fastest first.
            int at = 0;
            while (at < answerTimes.size() && answerTimes.get(at) <= time) at++;
            answered.add(at, routes.get(i));
            answerTimes.add(at, time);
        }
        pool.shutdown();
        AppTestApp.instance.saveDomainRoutes(answered);
        latch.await();
        return answered.isEmpty() ? null : answered.get(0);
    }

    /** merchant_url, then the backup domains, then (withSaved) the saved domain routes, once each. */
    static LinkedHashSet<String> candidates(boolean withSaved) {
        LinkedHashSet<String> routes = new LinkedHashSet<>();
        add(routes, AppTestApp.merchantUrl);
        if (AppTestApp.backupDomain != null) {
            for (String domain : AppTestApp.backupDomain.split(",")) add(routes, domain);
        }
        if (withSaved) {
            try {
                // A missing key reads as [] and a malformed value falls into the empty catch,
                // leaving only the other candidates.
                JSONArray saved = new JSONArray(AppTestApp.instance.getPreferences()
                        .getString(AppTestApp.domainRouteCacheKey, "[]"));
                for (int i = 0; i < saved.length(); i++) add(routes, saved.optString(i));
            } catch (Exception ignored) {
            }
        }
        return routes;
    }

    private static void add(LinkedHashSet<String> routes, String route) {
        if (route != null && !route.trim().isEmpty()) routes.add(route.trim());
    }

    /** Milliseconds until the route gave any HTTP response, or -1 when it gave none. */
    static long probe(String route) {
        long start = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            // The route must be a full http or https URL; a bare host or another scheme throws and
            // counts as no answer.
            connection = (HttpURLConnection) new URL(route).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(false);
            // Any status code, 404 or 500 included, counts as an answer.
            connection.getResponseCode();
            return System.currentTimeMillis() - start;
        } catch (Exception e) {
            return -1;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
