/*
 * Sends every navigation of the WebView it is attached to into a new OpenWebActivity instead. Both
 * the request-based and the string-based callbacks pass the URL as the "Url" extra and start the
 * activity from the chrome client's activity. They return true, so the WebView itself loads
 * nothing.
 */
package browser;

import android.content.Intent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.webview.WebViewChromeClient;

import prod.apptest.com.activity.OpenWebActivity;

/** The client of a popup's WebView: the popup's URL opens in OpenWebActivity instead. */
public final class PopupWebViewClient extends WebViewClient {
    public final WebViewChromeClient client;
    public final int mode;

    public PopupWebViewClient(WebViewChromeClient client, int mode) {
        this.client = client;
        this.mode = mode;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent intent = new Intent(client.activity, OpenWebActivity.class);
        intent.putExtra("Url", url);
        client.activity.startActivity(intent);
        return true;
    }
}
