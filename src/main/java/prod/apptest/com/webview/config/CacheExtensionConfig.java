/*
 * Decides by URL file extension which WebView requests may be cached: a mutable set starts with
 * common script, style, image, font, media and page extensions, callers add or remove entries, and
 * canCache tests a URL's lowercased extension against it.
 */
package prod.apptest.com.webview.config;

import android.webkit.MimeTypeMap;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class CacheExtensionConfig {
    private final Set<String> extensions = new HashSet<>(Arrays.asList("js", "css", "png", "jpg", "jpeg", "gif",
            "webp", "svg", "ico", "woff", "woff2", "ttf", "mp3", "mp4", "html", "htm", "swf"));

    public CacheExtensionConfig addExtension(String extension) {
        // Lowercased so that PNG and png both match what getExtension returns.
        extensions.add(extension.toLowerCase(Locale.ROOT));
        return this;
    }

    public CacheExtensionConfig removeExtension(String extension) {
        extensions.remove(extension.toLowerCase(Locale.ROOT));
        return this;
    }

    public static String getExtension(String url) {
        return MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase(Locale.ROOT);
    }

    public boolean canCache(String url) {
        return extensions.contains(getExtension(url));
    }
}
