/*
 * Turns incoming push messages into a high-priority system notification that opens the main web
 * activity when tapped. Only messages with a notification payload are handled. A merchant value
 * that the web page saved through the JavaScript storage bridge gates display: when it is empty
 * every such message is shown, otherwise the message's "merchant" data field must match it
 * exactly. An image URL in the payload is downloaded before building and, when it decodes, the
 * big-text style is swapped for a big-picture style. A "mute" data value of "1" makes the
 * notification silent.
 */
package prod.apptest.com.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import notification.NotificationChannels;

import prod.app_vb8bdts2.com.R;

import util.StringUtils;

import app.webview.MainWebActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Shows a notification for a received message.
     *
     * @param message The received message object.
     */
    @Override
    public final void onMessageReceived(RemoteMessage message) {
        // JsBridge.storageSetItem prefixes keys with "JS_", so this is the value the page stores
        // under "merchant"; the empty default turns the merchant filter off.
        String merchant = getApplicationContext()
            .getSharedPreferences(getString(R.string.app_preference), Context.MODE_PRIVATE)
            .getString("JS_merchant", "");

        // Data-only messages, with no notification block, produce nothing here.
        if (message.getNotification() != null) {
            String channelId = getString(R.string.default_notification_channel_id);
            String text = message.getNotification().getBody();
            String title = message.getNotification().getTitle();
            // Only the exact string "1" mutes; a missing or different value keeps the sound.
            boolean silent = "1".equals(message.getData().get("mute"));
            Uri imageUri = message.getNotification().getImageUrl();

            Bitmap bitmap = null;
            // The image is fetched on the calling thread; any failure, such as a bad URL, a
            // network error or undecodable data, is swallowed and leaves bitmap null, so the
            // notification falls back to text only.
            if (imageUri != null) {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(imageUri.toString());
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    try (InputStream input = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(input);
                    }
                } catch (Exception e) {
                    // Something went wrong
                } finally {
                    // Runs in finally so the connection is released whether or not decoding
                    // succeeded.
                    if (connection != null) connection.disconnect();
                }
            }

            Intent intent = new Intent(this, MainWebActivity.class);
            // CLEAR_TOP reuses a running MainWebActivity, finishing any activities above it,
            // instead of stacking a new instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets the pending intent fire only once; FLAG_IMMUTABLE is mandatory
            // for apps targeting Android 12 and later.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
            );

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // 判断是否符合客户id要求
            if (StringUtils.isEmpty(merchant) || merchant.equals(message.getData().get("merchant"))) {
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(this, channelId)
                                .setColor(getResources().getColor(R.color.colorbar, null))
                                .setSmallIcon(R.drawable.ic_notification)
                                .setContentTitle(title)
                                .setContentText(text)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setSilent(silent)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setContentIntent(pendingIntent);

                // setStyle replaces the big-text style set above, so with an image the expanded
                // notification shows the picture rather than the full text.
                if (bitmap != null) {
                    notificationBuilder.setStyle(
                            new NotificationCompat.BigPictureStyle().bigPicture(bitmap)
                    );
                }

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Since android Oreo notification channel is needed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel whose id already exists does not add a second one, so
                    // this can run for every message.
                    notificationManager.createNotificationChannel(
                            NotificationChannels.createChannel(channelId)
                    );
                }

                // The fixed id 0 makes each new notification replace the previous one instead of
                // adding another.
                notificationManager.notify(0, notificationBuilder.build());
            }

        }
    }

}
