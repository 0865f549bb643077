package web;

import android.net.Uri;

public final class WebUtils {
    public static String userAgent;

    /** The URL without its fragment, and without its query when dropQuery is set. */
    public static String getCleanURL(String url, boolean dropQuery) {
        // Parsing and rebuilding keeps every other part as given; the fragment is always removed,
        // the query only on request.
        Uri.Builder builder = Uri.parse(url).buildUpon().fragment(null);
        if (dropQuery) builder.clearQuery();
        return builder.build().toString();
    }
}
