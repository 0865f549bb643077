/*
 * Robolectric tests that feed a hand-built FCM message to MyFirebaseMessagingService and read back
 * what the shadowed NotificationManager holds. receive packs the notification keys plus "mute" and
 * "merchant" into a Bundle and calls onMessageReceived on a service that Robolectric creates. The
 * tests expect the "JS_merchant" value in "app_preference" to decide which merchant's messages get
 * posted.
 */
package prod.apptest.com.fcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.Bundle;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import prod.app_vb8bdts2.com.R;
import prod.apptest.com.activity.X5_Activity;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    private void receive(String merchant, String image) {
        Bundle b = new Bundle();
        String[] kv = {"gcm.n.e", "1", "gcm.notification.title", "T", "gcm.notification.body", "B",
                "gcm.notification.image", image, "mute", "1", "merchant", merchant};
        for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(b));
    }

    @Test
    public void messageIsPostedAndOpensTheWebScreen() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the image URL.
        var server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/", ex -> {
            // A length of 0 tells HttpServer to send the body chunked.
            ex.sendResponseHeaders(200, 0);
            app.getResources().openRawResource(R.drawable.ic_notification).transferTo(ex.getResponseBody());
            ex.close();
        });
        server.start();
        app.getSharedPreferences("app_preference", 0).edit().putString("JS_merchant", "m1").commit();
        receive("m1", "http://localhost:" + server.getAddress().getPort());
        // The server stops here, so the picture assertion holds only if onMessageReceived fetched
        // the image before it returned.
        server.stop(0);

        var n = shadowOf(manager).getNotification(0);
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
        assertNull(n.sound);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(n.getChannelId()).getImportance());
        // targetActivity is set only for an activity alias, so the content intent must resolve to
        // an alias of X5_Activity.
        assertEquals(X5_Activity.class.getName(), app.getPackageManager()
                .resolveActivity(shadowOf(n.contentIntent).getSavedIntent(), 0).activityInfo.targetActivity);
    }

    @Test
    public void onlyTheSavedMerchantsMessagesArePosted() {
        app.getSharedPreferences("app_preference", 0).edit().putString("JS_merchant", "m1").commit();
        receive("other", null);
        assertEquals(0, shadowOf(manager).size());
        // With a merchant saved, a message for another merchant is dropped. Once the key is
        // removed, the same message is posted.
        app.getSharedPreferences("app_preference", 0).edit().remove("JS_merchant").commit();
        receive("other", null);
        assertEquals(1, shadowOf(manager).size());
    }
}
