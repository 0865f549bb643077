package app.webview;

import java.util.concurrent.CountDownLatch;

import prod.apptest.com.AppTestApp;
import prod.apptest.com.activity.X5_Activity;
import tasks.TaskCallback;
import util.StringUtils;

/**
 * Gets the route speed test's best route on the main thread (mode 0 single line, 1 all routes):
 * loads it, or offers a retry when there is none.
 */
public final class SpeedTestCallback implements TaskCallback<String> {
    public final X5_Activity activity;
    public final CountDownLatch latch;
    public final int mode;

    public SpeedTestCallback(X5_Activity activity, CountDownLatch latch, int mode) {
        this.activity = activity;
        this.latch = latch;
        this.mode = mode;
    }

    @Override
    public void onComplete(String route) {
        // The page already runs from the saved last URL: the route is only kept for next time.
        if (StringUtils.isNotEmpty(activity.savedUrl)) {
            // A null route leaves the saved URL as it was.
            if (route != null) AppTestApp.instance.saveLastUrl(route, true);
            return;
        }
        if (route == null) {
            // With no route, the retry dialog offers another speed test.
            activity.showRetryDialog(latch);
            return;
        }
        // startUrl must be set before initWebView, which loads it.
        activity.startUrl = X5_Activity.buildTrackedUrl(route, AppTestApp.instance.getGaid());
        AppTestApp.instance.saveLastUrl(route, true);
        activity.initWebView();
    }
}
