package app.webview;

import android.view.View;

/** The ready step after the first full load (mode 20): the screen is ready, the loading layout goes. */
public final class ReadyRunnable implements Runnable {
    public final WebViewChromeClient client;
    public final int mode;

    public ReadyRunnable(WebViewChromeClient client, int mode) {
        this.client = client;
        this.mode = mode;
    }

    @Override
    public void run() {
        MainWebActivity activity = client.activity;
        // Runs on the UI thread because it touches a view. isReady stays true from here on.
        activity.isReady = true;
        activity.loadingLayout.setVisibility(View.GONE);
    }
}
