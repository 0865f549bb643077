/*
 * Checks how X5_Activity picks a route at start-up, using a local server. The merchant URL
 * answers, both backups are closed ports, and the screen should load the answering route's
 * /m/index.html and save it. The tests also cover the retry dialog, the saved last-URL shortcut,
 * building the tracked URL, and the two route speed tests. await polls, idling the main looper,
 * until a value appears or 10 seconds pass, because the page load arrives later than setup.
 */
package prod.apptest.com.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.update.TrackIdSource;
import prod.apptest.com.AppTestApp;
import prod.apptest.com.StartCallback;
import speedtest.FastRouteSpeedTest;
import speedtest.RouteSpeedTest;

@RunWith(RobolectricTestRunner.class)
public class X5ActivityTest {
    private final AppTestApp app = (AppTestApp) RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String site;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers 404 with no body, and paths starting with /slow wait 300 ms first; a
        // 404 reply is still enough for the route to be chosen.
        server.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().startsWith("/slow")) {
                try { Thread.sleep(300); } catch (InterruptedException ignored) { }
            }
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        // A cached thread pool lets the slow and fast requests be answered at the same time.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        site = "http://127.0.0.1:" + server.getAddress().getPort();
        AppTestApp.merchantUrl = site;
        AppTestApp.backupDomain = closed() + "," + closed();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static String closed() throws Exception {
        // Binds a free port and closes it on return, leaving a URL with nothing listening on it.
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort();
        }
    }

    private static <T> T await(Supplier<T> value) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        T v;
        // Null means not yet; a value still null after 10 seconds is returned as is and fails the
        // caller's assertion.
        while ((v = value.get()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return v;
    }

    private static X5_Activity start() {
        return Robolectric.buildActivity(X5_Activity.class).setup().get();
    }

    private static String loaded(X5_Activity a) {
        return shadowOf(a.webView).getLastLoadedUrl();
    }

    private String saved(String key) {
        return app.getPreferences().getString(key, null);
    }

    @Test
    public void theScreenLoadsTheAnsweringRoutesMobilePage() throws Exception {
        X5_Activity a = start();
        assertEquals(site + "/m/index.html", await(() -> loaded(a)));
        assertEquals(site, saved(AppTestApp.lastUrlCacheKey));
        assertEquals("[\"" + site + "\"]", saved(AppTestApp.domainRouteCacheKey));
    }

    @Test
    public void withNoRouteTheRetryDialogShowsTheTrackIdAndRetryTestsAgain() throws Exception {
        AppTestApp.merchantUrl = closed();
        X5_Activity a = start();
        AlertDialog d = await(ShadowAlertDialog::getLatestAlertDialog);
        String seed = String.valueOf(TrackIdSource.seed);
        // The message must end with the track id in parentheses: digits, then the first four and
        // last four digits of the seed, joined by hyphens.
        assertTrue(shadowOf(d).getMessage().toString().matches(".*\\(\\d+-"
                + seed.substring(0, 4) + "-" + seed.substring(seed.length() - 4) + "\\)"));
        assertNull(loaded(a));
        AppTestApp.merchantUrl = site;
        // Retrying after the merchant URL starts working tests the routes again and loads that
        // route's page.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(site + "/m/index.html", await(() -> loaded(a)));
    }

    @Test
    public void aLastUrlSavedUnder24HoursAgoLoadsAtOnceAndAnOlderOneDoesNot() throws Exception {
        // A last URL saved just now loads at once, before any route test finishes.
        app.saveLastUrl("http://saved.example", true);
        X5_Activity a = start();
        assertEquals("http://saved.example/m/index.html", loaded(a));
        // The tested route is only kept for the next start.
        await(() -> site.equals(saved(AppTestApp.lastUrlCacheKey)) ? "" : null);
        assertEquals("http://saved.example/m/index.html", loaded(a));

        // A last URL whose access time is 25 hours old is ignored: savedUrl stays null, and the
        // tested route loads instead.
        app.saveLastUrl("http://saved.example", false);
        app.getPreferences().edit().putLong(AppTestApp.lastUrlAccessKey,
                System.currentTimeMillis() - 25 * 3600_000L).commit();
        X5_Activity b = start();
        assertNull(b.savedUrl);
        assertEquals(site + "/m/index.html", await(() -> loaded(b)));
    }

    @Test
    public void theTrackedUrlRebuildsTheQueryInItsOrder() {
        AppTestApp.affiliateCode = "ab";
        AppTestApp.tid = "t2";
        // With singleLine off and a bare host, /m/index.html is added and the query is
        // affiliateCode then tid; a gaid of "0" is left out.
        assertEquals("http://h.example/m/index.html?affiliateCode=ab&tid=t2",
                X5_Activity.buildTrackedUrl("http://h.example/", "0"));
        AppTestApp.singleLine = true;
        // With singleLine on, the path is kept, and tid stays in its first position with the new
        // value while the duplicates are dropped. x is kept, then affiliateCode and gaid are
        // appended.
        assertEquals("http://h.example/p?tid=t2&x=1&affiliateCode=ab&gaid=g",
                X5_Activity.buildTrackedUrl("http://h.example/p?tid=t1&x=1&tid=t3", "g"));
    }

    @Test
    public void singleLineTakesTheFirstRouteInOrderAndTheOtherTheFastest() throws Exception {
        AppTestApp.merchantUrl = site + "/slow";
        AppTestApp.backupDomain = closed() + "," + site + "/fast";
        CountDownLatch open = new CountDownLatch(0);
        // A latch with count 0 never blocks. The test built with 19 returns the first answering
        // route in list order, which is the slow merchant URL, while the one built with 18 returns
        // the faster backup.
        assertEquals(site + "/slow", new StartCallback(new FastRouteSpeedTest(app, open), 19).call());
        assertEquals(site + "/fast", new StartCallback(new RouteSpeedTest(app, open), 18).call());
        // The saved routes are ordered with the fastest first.
        assertEquals("[\"" + site + "/fast\",\"" + site + "/slow\"]", saved(AppTestApp.domainRouteCacheKey));
    }
}
