/*
 * Chrome client for the activity's web view that handles popup windows, alert dialogs, full-screen
 * custom views, load completion and the file chooser, mostly by reading and writing the activity's
 * fields. onShowCustomView stores customView and customViewCallback and onHideCustomView clears
 * them, so the two must be paired. Load completion re-enables images, schedules a readiness task
 * while the activity is not ready and starts an Adjust advertising ID request. File chooser
 * requests leave filePathCallback on the activity for uploadPicture.
 */
package app.webview;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import browser.PopupWebViewClient;

import com.adjust.sdk.Adjust;

import dialog.AlertDialogBuilder;
import dialog.AlertParams;

import prod.webapp.com.R;
import prod.apptest.com.AppTestApp;
import prod.apptest.com.StartCallback;
import util.AppLog;

public final class WebViewChromeClient extends WebChromeClient {
  public final MainWebActivity activity;

  public WebViewChromeClient (MainWebActivity activity) {
    this.activity= activity;
  }

  @Override
  public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message msg) {
    // The new view is handed back through the transport and sendToTarget completes window
    // creation; it is not added to any layout here.
    WebView newWebView = new WebView(activity);
    newWebView.setWebViewClient(
        new PopupWebViewClient(this, 1));
    ((WebView.WebViewTransport) msg.obj).setWebView(newWebView);
    msg.sendToTarget();
    return true;
  }

  @Override
  public final void onHideCustomView() {
    MainWebActivity activity = this.activity;
    activity.webView.setVisibility(View.VISIBLE);
    // With no custom view shown, only the web view's visibility is restored and the orientation is
    // left unchanged.
    if (activity.customView == null) {
      return;
    }
    activity.rootContainer.setVisibility(View.GONE);
    activity.rootContainer.removeView(activity.customView);
    // The callback is told before the field is cleared, since the field is also what marks a view
    // as shown.
    activity.customViewCallback.onCustomViewHidden();
    activity.customView = null;
    super.onHideCustomView();
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  @Override
  public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
    AlertDialogBuilder builder = new AlertDialogBuilder(this.activity);
    AlertParams params = builder.params;
    params.message = message;
    DialogClickListener listener = new DialogClickListener(1);
    params.positiveButtonText = params.context.getText(R.string.ok);
    params.positiveButtonListener = listener;
    Dialog dialog = builder.create();
    dialog.show();
    // Cancelling right away makes the page's alert return without waiting for OK; returning true
    // stops WebView from showing its own dialog.
    result.cancel();
    return true;
  }

  @Override
  public final void onProgressChanged(WebView webView, int progress) {
    AppLog.verbose("webview onProgressChanged: " + progress);

      // Runs only at full progress, when images that were blocked during the load are allowed
      // again.
      if (progress >= 100) {
        MainWebActivity activity = this.activity;
        activity.webSettings.setBlockNetworkImage(false);
        if (!activity.webSettings.getLoadsImagesAutomatically()) {
          activity.webSettings.setLoadsImagesAutomatically(true);
        }

        activity.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        int iTimeoutReadyForAd;
        // The ready task waits 500 ms when the network is available and 10000 ms when it is not.
        if (activity.isNetworkAvailable()) {
          iTimeoutReadyForAd= 500;
        } else {
          iTimeoutReadyForAd= 10000;
        }
        activity.onFullscreenChanged(!activity.isReady);
        // Each completed load before isReady is set schedules one more ReadyRunnable.
        if(!activity.isReady)
          new Handler().postDelayed(new ReadyRunnable(this, 20),iTimeoutReadyForAd );
        // An Adjust token of "0" skips the advertising ID request.
        if(!"0".equals(AppTestApp.adjustAppToken)){
          Adjust.getGoogleAdId(activity, new StartCallback(this,16));
        }
      }
  }


  @Override
  public final void onShowCustomView(View view, CustomViewCallback callback) {
    super.onShowCustomView(view, callback);
    final MainWebActivity activity = this.activity;
    // A URL with the path /m/lotto-h5/game matches the pattern and is refused, as is any URL when
    // isDebuggable is false.
    if (!activity.webView.getUrl().matches(".*/m/lotto.*?-h5/.*")  && activity.isDebuggable()) {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      activity.getWindow().setFlags(
          WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      // A second custom view while one is already shown is refused.
      if (activity.customView != null) {
        callback.onCustomViewHidden();
        return;
      }
      activity.customView = view;
      DisplayMetrics displayMetrics = new DisplayMetrics();
      // Real metrics give the full display size, including areas used by system bars.
      activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
      int max = displayMetrics.widthPixels;
      int min = displayMetrics.heightPixels;
      ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(max, min);
      activity.rootContainer.addView(activity.customView, layoutParams);
      activity.customViewCallback = callback;
      activity.webView.setVisibility(View.GONE);
      activity.rootContainer.setVisibility(View.VISIBLE);
      return;
    }
    // Every case not accepted above ends the custom view at once.
    callback.onCustomViewHidden();
  }

  @Override
  public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
    Log.i("test", "openFileChooser 4:" + filePathCallback.toString());

    // Returning true means the app must later deliver a result through this stored callback, which
    // uploadPicture's flow relies on.
    this.activity.filePathCallback = filePathCallback;
    this.activity.uploadPicture();
    return true;
  }
}
