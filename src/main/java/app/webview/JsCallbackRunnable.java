/*
 * Calls a global JavaScript function by name, with no arguments, in the activity's WebView. Mode 0
 * loads it as a "javascript:" URL. Any other mode runs it through evaluateJavascript and discards
 * the returned value.
 */
package app.webview;

/** Calls the page's function {@code callback}: mode 0 through loadUrl("javascript:"), 1 through evaluateJavascript. */
public final class JsCallbackRunnable implements Runnable {
    public final CacheJsInterface iface;
    public final String callback;
    public final int mode;

    public JsCallbackRunnable(CacheJsInterface iface, String callback, int mode) {
        this.iface = iface;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode == 0) {
            iface.activity.webView.loadUrl("javascript:" + callback + "()");
        } else {
            iface.activity.webView.evaluateJavascript(callback + "()", null);
        }
    }
}
