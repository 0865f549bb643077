/*
 * Checks WebViewCacheInterceptorInst, set up with the builder settings AppTestApp uses, against a
 * local HTTP server that counts its hits. req fakes a WebResourceRequest that carries only a URL
 * and a method. A .js GET made twice returns the body both times while the server sees one hit, so
 * the second answer comes from the cache under cacheDir/wvc. A null from interceptRequest leaves
 * the request to the WebView, as the test expects for .html and for POST.
 */
package prod.apptest.com.webview;

import static org.junit.Assert.*;

import android.app.Application;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import prod.apptest.com.webview.config.CacheExtensionConfig;

@RunWith(RobolectricTestRunner.class)
public class WebViewCacheInterceptorTest {
    /**
     * Not for the main frame, with no redirect, no gesture and no headers; only the URL and the
     * method vary.
     */
    private static WebResourceRequest req(String url, String method) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void cachesStaticResourcesOnlyForGet() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Bound to loopback with port 0, so the system picks a free port, which is read back into
        // base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            // 4 is the exact byte length of "a=1;".
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("a=1;".getBytes());
            exchange.close();
        });
        server.start();
        try { // as AppTestApp configures it
            Application app = RuntimeEnvironment.getApplication();
            CacheExtensionConfig config = new CacheExtensionConfig();
            // Adding json and dropping html, htm and swf is why the .html request below gets null.
            config.addExtension("json").removeExtension("html").removeExtension("htm").removeExtension("swf");
            WebViewCacheInterceptorInst inst = WebViewCacheInterceptorInst.getInstance();
            inst.init(new WebViewCacheInterceptor.Builder(app).setCachePath(new File(app.getCacheDir(), "wvc"))
                    .setCacheSize(100L * 1024 * 1024).setConnectTimeoutSecond(15).setReadTimeoutSecond(15)
                    .setCacheExtensionConfig(config).setCacheType(CacheType.FORCE).setDebug(true));
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            for (int i = 0; i < 2; i++) {
                var res = inst.interceptRequest(req(base + "/app.js", "GET"));
                assertEquals("a=1;", new String(res.getData().readAllBytes()));
                res.getData().close();
            }
            assertEquals(1, hits.get()); // second load from the cache
            assertNull(inst.interceptRequest(req(base + "/index.html", "GET")));
            // POST gives null even for a .js URL, so the method is checked as well as the
            // extension.
            assertNull(inst.interceptRequest(req(base + "/app.js", "POST")));
        } finally {
            server.stop(0);
        }
    }
}
