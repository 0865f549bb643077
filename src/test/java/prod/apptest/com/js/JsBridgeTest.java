/*
 * Robolectric tests that call JsBridge methods on a set-up X5_Activity, as page script would. They
 * check the storage round trip, the version, the started intents, a saved blob and the tracked
 * events. The activity's shadow hands back started intents oldest first, so each
 * getNextStartedActivity pairs with the bridge call just before it. Events are read from
 * AnalyticsCore.events, the list the analytics stub appends to.
 */
package prod.apptest.com.js;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import com.google.firebase.provider.FirebaseInitProvider;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import prod.apptest.com.AppTestApp;
import prod.apptest.com.activity.X5_Activity;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    @Test
    public void pageCallsReachTheApp() throws Exception {
        // as FirebaseInitProvider does on a device
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "prod.app_vb8bdts2.com.firebaseinitprovider");
        X5_Activity activity = Robolectric.buildActivity(X5_Activity.class).setup().get();
        JsBridge bridge = new JsBridge(activity);
        var started = shadowOf(activity);
        bridge.storageSetItem("k", "v");
        assertEquals("v", bridge.storageGetItem("k"));
        assertEquals(AppTestApp.appVersion, bridge.getVersion());
        assertTrue(bridge.supportFCM());

        bridge.openWebView("u");
        assertEquals("u", started.getNextStartedActivity().getStringExtra("Url"));
        bridge.nativeShare("T", "s");
        // The shared text is expected in the inner intent carried under EXTRA_INTENT.
        assertEquals("s", started.getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT));
        bridge.openAndroid("intent://h#Intent;scheme=app;end");
        assertEquals("app://h", started.getNextStartedActivity().getDataString());

        bridge.receiveBase64FromBlob("data:text/plain;base64,aGVsbG8=");
        // The decoded payload is expected in the first file listed in the app's external downloads
        // folder.
        File[] saved = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals("hello", new String(Files.readAllBytes(saved[0].toPath())));
    }

    @Test
    public void trackedEventsReachSnowBallUnderItsNames() {
        JsBridge bridge = new JsBridge(Robolectric.buildActivity(X5_Activity.class).setup().get());
        AppTestApp.snowBallAppId = "1234";
        bridge.eventTracker("deposit", "{\"value\":\"9\"}");
        bridge.eventTracker("startTrial", "{\"value\":\"5\"}");
        bridge.eventTracker("login", "{}");
        java.util.List<String> events = analytics.AnalyticsCore.events;
        assertEquals("payment 1234 Bundle[{amount=9}]", events.get(events.size() - 2));
        // Only the last two entries are checked. "deposit" becomes "payment" and "startTrial"
        // becomes "first_payment", each with its value moved to "amount". "login" adds no entry
        // after them.
        assertEquals("first_payment 1234 Bundle[{amount=5}]", events.get(events.size() - 1));
    }
}
