/*
 * Exercises the WebViewChromeClient that X5_Activity installs, covering JavaScript alerts, page
 * load progress, full-screen video, popup windows and the file chooser. Both route settings point
 * at a loopback address, so no outside site is contacted while the activity starts.
 */
package app.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import prod.apptest.com.AppTestApp;
import prod.apptest.com.activity.OpenWebActivity;
import prod.apptest.com.activity.X5_Activity;

@RunWith(RobolectricTestRunner.class)
public class WebViewChromeClientTest {
    @Test
    public void chromeClientOnTheWebScreen() {
        AppTestApp.merchantUrl = AppTestApp.backupDomain = "http://127.0.0.1:1";
        X5_Activity a = Robolectric.buildActivity(X5_Activity.class).setup().get();
        a.initWebView();
        WebViewChromeClient c = (WebViewChromeClient) a.webView.getWebChromeClient();

        // Shadow.newInstanceOf makes a JsResult without WebView internals; its shadow records
        // whether the result was cancelled.
        JsResult result = Shadow.newInstanceOf(JsResult.class);
        c.onJsAlert(a.webView, null, "hello", result);
        assertEquals("hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The alert is shown as a dialog, and the JsResult is cancelled rather than confirmed.
        assertTrue(shadowOf(result).wasCancelled());

        c.onProgressChanged(a.webView, 100);
        // Advancing the looper by 10 seconds runs the delayed work queued after progress reaches
        // 100, which marks the activity ready and turns network images back on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(a.isReady);
        assertFalse(a.webSettings.getBlockNetworkImage());

        View video = new View(a);
        boolean[] refused = {false};
        a.webView.loadUrl("https://s.example/m/lotto5-h5/play");
        // On the lotto5-h5 play page, full-screen video is refused: onCustomViewHidden runs at
        // once and no custom view is kept. On index.html, the view is stored.
        c.onShowCustomView(video, () -> refused[0] = true);
        assertTrue(refused[0]);
        assertNull(a.customView);
        a.webView.loadUrl("https://s.example/m/index.html");
        c.onShowCustomView(video, () -> { });
        assertSame(video, a.customView);

        // a popup's URL opens in OpenWebActivity
        WebView.WebViewTransport t = a.webView.new WebViewTransport();
        // The transport hands back a new WebView. Its client sends any URL it is asked to load
        // into OpenWebActivity as the "Url" extra and reports the URL as handled.
        c.onCreateWindow(a.webView, false, true, Message.obtain(new Handler(), 0, t));
        assertTrue(t.getWebView().getWebViewClient().shouldOverrideUrlLoading(t.getWebView(), "https://p.example/"));
        Intent popup = shadowOf(a).getNextStartedActivity();
        assertEquals(OpenWebActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("https://p.example/", popup.getStringExtra("Url"));

        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> answer = v -> chosen[0] = v;
        // The callback stays on the activity until the chooser result arrives, and the single
        // picked data URI is delivered as a one-element array.
        assertTrue(c.onShowFileChooser(a.webView, answer, null));
        assertSame(answer, a.filePathCallback);
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        Uri picked = Uri.parse("content://media/1");
        shadowOf(a).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen[0]);
    }
}
