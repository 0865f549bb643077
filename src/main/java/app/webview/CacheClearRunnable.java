/*
 * Makes one clearing call on the activity's WebView, chosen by mode. Modes 0 and 3 clear the
 * cache, including its disk files. Modes 1 and 4 clear the back/forward history. Any other value,
 * such as 2 or 5, clears the form autofill data.
 */
package app.webview;

/** One cache-clearing step of CacheJsInterface on the UI thread: 0/3 cache, 1/4 history, 2/5 form data. */
public final class CacheClearRunnable implements Runnable {
    public final CacheJsInterface iface;
    public final int mode;

    public CacheClearRunnable(CacheJsInterface iface, int mode) {
        this.iface = iface;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
            case 3:
                iface.activity.webView.clearCache(true);
                return;
            case 1:
            case 4:
                iface.activity.webView.clearHistory();
                return;
            default:
                iface.activity.webView.clearFormData();
        }
    }
}
