/*
 * Answers WebView GET requests for http and https URLs whose extension CacheExtensionConfig
 * accepts by loading them through an OkHttp client with a disk cache, then turns the OkHttp
 * response into a WebResourceResponse. Builder collects the settings and the package-private
 * constructor reads them once, so later Builder changes do not reach an existing interceptor,
 * although the CacheExtensionConfig object itself stays shared. A null result means no response is
 * supplied for that request.
 */
package prod.apptest.com.webview;

import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import prod.apptest.com.webview.config.CacheExtensionConfig;

public class WebViewCacheInterceptor {
    private static final String TAG = "WebViewCache";
    private final OkHttpClient client;
    private final CacheExtensionConfig extensionConfig;
    private final boolean debug;

    WebViewCacheInterceptor(Builder builder) {
        extensionConfig = builder.cacheExtensionConfig;
        debug = builder.debug;
        // With the defaults this is a 100 MiB cache, 100 × 1024 × 1024 bytes, in web_view_cache
        // under the app cache directory.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .cache(new Cache(builder.cachePath, builder.cacheSize))
                .connectTimeout(builder.connectTimeoutSecond, TimeUnit.SECONDS)
                .readTimeout(builder.readTimeoutSecond, TimeUnit.SECONDS);
        // A network interceptor sees each response before OkHttp's cache stores it, so the
        // rewritten header decides caching; 604800 seconds is 7 × 24 × 3600.
        if (builder.cacheType == CacheType.FORCE) {
            // Cache every response for a week, whatever the server says.
            clientBuilder.addNetworkInterceptor(chain -> chain.proceed(chain.request()).newBuilder()
                    .removeHeader("Pragma").header("Cache-Control", "max-age=604800").build());
        }
        client = clientBuilder.build();
    }

    WebResourceResponse interceptRequest(WebResourceRequest request) {
        String url = request.getUrl().toString();
        String scheme = request.getUrl().getScheme();
        // A POST, a data: URL or a page ending in .php returns null at once.
        if (!"GET".equalsIgnoreCase(request.getMethod()) || !("http".equals(scheme) || "https".equals(scheme))
                || !extensionConfig.canCache(url)) {
            return null;
        }
        Request.Builder requestBuilder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : request.getRequestHeaders().entrySet()) {
            requestBuilder.header(header.getKey(), header.getValue());
        }
        try {
            // Blocks the calling thread until the cache or the network answers, within the connect
            // and read timeouts.
            Response response = client.newCall(requestBuilder.build()).execute();
            if (debug) Log.d(TAG, (response.cacheResponse() != null ? "from cache: " : "from network: ") + url);
            MediaType contentType = response.body().contentType();
            // For example text/css; charset=ISO-8859-1 gives ISO-8859-1; with no charset named,
            // UTF-8 is assumed.
            String encoding = contentType != null && contentType.charset() != null ? contentType.charset().name() : "UTF-8";
            Map<String, String> headers = new HashMap<>();
            for (String name : response.headers().names()) headers.put(name, response.header(name));
            // The MIME type comes from the URL's extension, not from the response's Content-Type;
            // an unknown extension gives null.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(CacheExtensionConfig.getExtension(url));
            // An empty reason phrase, as with HTTP/2, becomes OK because WebResourceResponse
            // refuses an empty one.
            return new WebResourceResponse(mimeType, encoding, response.code(),
                    response.message().isEmpty() ? "OK" : response.message(), headers, response.body().byteStream());
        } catch (IOException e) {
            if (debug) Log.e(TAG, "load failed: " + url, e);
            // Any IOException, such as a timeout, gives null, and is logged only when debug is
            // set.
            return null;
        }
    }

    public static class Builder {
        File cachePath;
        long cacheSize = 100L * 1024 * 1024;
        long connectTimeoutSecond = 20;
        long readTimeoutSecond = 20;
        CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();
        CacheType cacheType = CacheType.NORMAL;
        boolean debug;

        /**
         * The context only locates the app cache directory and is not kept.
         */
        public Builder(Context context) {
            cachePath = new File(context.getCacheDir(), "web_view_cache");
        }

        public Builder setCachePath(File cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setCacheSize(long cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder setConnectTimeoutSecond(long connectTimeoutSecond) {
            this.connectTimeoutSecond = connectTimeoutSecond;
            return this;
        }

        public Builder setReadTimeoutSecond(long readTimeoutSecond) {
            this.readTimeoutSecond = readTimeoutSecond;
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig cacheExtensionConfig) {
            this.cacheExtensionConfig = cacheExtensionConfig;
            return this;
        }

        public Builder setCacheType(CacheType cacheType) {
            this.cacheType = cacheType;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }
    }
}
