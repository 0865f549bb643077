package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/** The channel push notifications are posted on (Android 8+). */
public final class NotificationChannels {
    /**
     * NotificationChannel exists only from API 26, so callers must check the version first.
     */
    public static NotificationChannel createChannel(String id) {
        return new NotificationChannel(id, "Notifications", NotificationManager.IMPORTANCE_HIGH);
    }
}
