/*
 * Gives page JavaScript two clearCache entry points that clear the web view's state, the app cache
 * directory and all cookies. Each one posts three CacheClearRunnable tasks to the web view,
 * deletes the cache directory, shows a toast and removes cookies, with every step in its own try
 * so a failure does not stop later steps. The one-argument form then posts a JsCallbackRunnable
 * carrying the page's callback name, choosing its variant by SDK level.
 */
package app.webview;

import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;

import com.hjq.toast.ToastUtils;

import java.io.File;

import prod.webapp.com.R;

public final class CacheJsInterface {
  public final MainWebActivity activity;

  public CacheJsInterface(MainWebActivity activity) {
    this.activity = activity;
  }

  /**
   * JavascriptInterface methods are called on a WebView background thread, which is why web view
   * work is posted rather than done directly.
   */
  @JavascriptInterface
  public void clearCache() {
    MainWebActivity activity = this.activity;
    try {
      activity.webView.post(
        new CacheClearRunnable(this,0));
    } catch (Exception e ){
      e.toString();
    }
    try {
      activity.webView.post(
        new CacheClearRunnable(this,1));
    } catch (Exception e ){
      e.toString();
    }
    try {
      activity.webView.post(
        new CacheClearRunnable(this,2));
    } catch (Exception e ){
      e.toString();
    }
    try {
      File dir = activity.getCacheDir();
      // Deletes the cache directory itself along with its contents; the boolean result is ignored.
      kotlin.io.FilesKt.deleteRecursively(dir);
    } catch (Exception e ){
      e.toString();
    }
    // The toast is shown before cookie removal, so it appears even if that step fails.
    ToastUtils.show(activity.getResources().getString(R.string.cleanCache));
    try {
      CookieSyncManager.createInstance(activity.instance);
      CookieManager.getInstance().removeAllCookie();
    } catch (Exception e ){
      e.toString();
    }
  }

  @JavascriptInterface
  public void clearCache(String outerCallback) {
    MainWebActivity activity = this.activity;
    try {
      activity.webView.post(
        new CacheClearRunnable(this,3));
    } catch (Exception e ){
      e.toString();
    }
    try {
      activity.webView.post(
        new CacheClearRunnable(this,4));
    } catch (Exception e ){
      e.toString();
    }
    try {
      activity.webView.post(
        new CacheClearRunnable(this,5));
    } catch (Exception e ){
      e.toString();
    }
    try {
      File dir = activity.getCacheDir();
      kotlin.io.FilesKt.deleteRecursively(dir);
    } catch (Exception e ){
      e.toString();
    }
    ToastUtils.show(activity.getResources().getString(R.string.cleanCache));
    try {
      CookieSyncManager.createInstance(activity.instance);
      CookieManager.getInstance().removeAllCookie();
    } catch (Exception e ){
      e.toString();
    }
    try {
      // JELLY_BEAN_MR2 is API 18, so a device on API 16 gets variant 0 and one on API 30 gets
      // variant 1.
      if (activity.sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
        activity.webView.post(
          new JsCallbackRunnable(this,outerCallback,0));
      } else {
        activity.webView.post(
          new JsCallbackRunnable(this,outerCallback,1));
      }
      // Logged at error level on success as well as on failure.
      Log.e("X5_Activitys ", "callJS= " + outerCallback);
    } catch (Exception e) {
      Log.e("X5_Activitys ", "callJS error= " + e);
    }
  }
}
