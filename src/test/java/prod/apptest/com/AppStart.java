package prod.apptest.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prod.apptest.com.activity.X5_Activity;

/**
 * Starts the app as a user would (README): AppTestApp from the manifest, then the launcher
 * activity X5_Activity, printing what the app does. -Dsite=<url> points the merchant URL at a
 * site on this machine; -Dseconds=<n> says how long to watch (default 15).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Asserts nothing; it prints each new loaded URL, dialog state and toast, each only when it
     * changes.
     */
    @Test
    public void start() throws Exception {
        String site = System.getProperty("site");
        // Without -Dsite the manifest's merchant URL stays.
        if (site != null) AppTestApp.merchantUrl = site;
        System.out.println("[app] merchant URL " + AppTestApp.merchantUrl + ", backups " + AppTestApp.backupDomain);
        // Robolectric does not create the manifest's providers: start the ones a device would.
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class,
                "prod.app_vb8bdts2.com.firebaseinitprovider");
        X5_Activity activity = Robolectric.buildActivity(X5_Activity.class).setup().get();
        String url = null, dialog = null, toast = null;
        // Integer.getInteger reads the system property; e.g. -Dseconds=60 watches for 60000 ms.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 15);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String u = shadowOf(activity.webView).getLastLoadedUrl();
            if (u != null && !u.equals(url)) System.out.println("[app] WebView loads " + (url = u));
            Dialog d = ShadowDialog.getLatestDialog();
            // Dialogs are told apart by class, shown or closed, and AlertDialog message, so
            // closing the same dialog prints again.
            String ds = d == null ? null : d.getClass().getSimpleName() + (d.isShowing() ? " shown" : " closed")
                    + (d instanceof android.app.AlertDialog ? ": " + shadowOf((android.app.AlertDialog) d).getMessage() : "");
            if (ds != null && !ds.equals(dialog)) System.out.println("[app] dialog " + (dialog = ds));
            Toast t = ShadowToast.getLatestToast();
            String ts = t == null ? null : ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
            if (ts != null && !ts.equals(toast)) System.out.println("[app] toast " + (toast = ts));
            // A real sleep lets background threads progress between looper idles.
            Thread.sleep(100);
        }
    }
}
