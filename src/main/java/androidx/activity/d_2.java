package androidx.activity;

import android.view.View;

import app.webview.MainWebActivity;
import app.webview.WebViewChromeClient;

/** The ready step after the first full load (mode 20): the screen is ready, the loading layout goes. */
public final class d_2 implements Runnable {
    public final WebViewChromeClient client;
    public final int mode;

    public d_2(WebViewChromeClient client, int mode) {
        this.client = client;
        this.mode = mode;
    }

    @Override
    public void run() {
        MainWebActivity activity = client.activity;
        activity.isReady = true;
        activity.loadingLayout.setVisibility(View.GONE);
    }
}
