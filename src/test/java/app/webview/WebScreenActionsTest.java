/*
 * Checks actions the web screen runs for the page: clearing the WebView through the AndroidCache
 * bridge, saving a long-pressed image through a context menu and a progress dialog, and the
 * numbered ActionRunnable codes. The field initializer builds a fresh activity for each test, and
 * toast idles the main looper before it reads the newest toast's text.
 */
package app.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.ui.MessageDialog;
import prod.apptest.com.activity.OpenWebActivity;

@RunWith(RobolectricTestRunner.class)
public class WebScreenActionsTest {
    final OpenWebActivity a = Robolectric.buildActivity(OpenWebActivity.class).setup().get();

    static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast t = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown yet, which the save test relies on to keep
        // polling.
        return t == null ? null : ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void clearCacheFromThePage() {
        ((CacheJsInterface) shadowOf(a.webView).getJavascriptInterface("AndroidCache")).clearCache("done");
        assertEquals("Cache cleared", toast());
        ShadowWebView w = shadowOf(a.webView);
        // Clearing must cover the disk cache files, history and form data, after which the
        // callback name "done" is evaluated as done().
        assertTrue(w.didClearCacheIncludeDiskFiles() && w.wasClearHistoryCalled() && w.wasClearFormDataCalled());
        assertEquals("done()", w.getLastEvaluatedJavascript());
    }

    @Test
    public void longPressOnImageSavesIt() throws Exception {
        // The hit test reports an image whose URL is a base64 data URI, so the saved bytes can be
        // checked without any network access.
        shadowOf(a.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "data:image/png;base64,AAEC"));
        shadowOf(a.webView).getOnLongClickListener().onLongClick(a.webView);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"Save image", "Cancel"}, shadowOf(menu).getItems());
        shadowOf(menu).clickOnItem(0);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof MessageDialog && progress.isShowing());
        // Saving finishes off the main thread, so this polls up to 50 times, 100 ms apart, for the
        // result toast.
        for (int i = 0; i < 50 && toast() == null; i++) Thread.sleep(100);
        assertEquals("Saved", toast());
        assertFalse(progress.isShowing());
        File[] saved = a.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // The first file in the app's Pictures directory must hold the decoded payload of the data
        // URI.
        assertArrayEquals(new byte[]{0, 1, 2}, Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void actionCodes() {
        // code 0, posted by onCreate: the light colorbar turns the status bar icons dark
        assertEquals(8192, a.getWindow().getDecorView().getSystemUiVisibility() & 8192);
        // ActionRunnable.run is called directly on the test thread: code 2 ends in a "Save failed"
        // toast, 15 in the notification settings toast, and 16 makes the loading layout visible.
        new ActionRunnable(a, 2).run();
        assertEquals("Save failed", toast());
        new ActionRunnable(a, 15).run();
        assertEquals("Please allow notifications in the settings", toast());
        new ActionRunnable(a, 16).run();
        assertEquals(View.VISIBLE, a.loadingLayout.getVisibility());
    }
}
