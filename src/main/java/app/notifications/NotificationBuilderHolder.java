package app.notifications;

import androidx.core.app.NotificationCompat;

/**
 * The last notification builder, shared by NotificationHelper and the reply services so a reply
 * can re-post the same notification.
 */
public class NotificationBuilderHolder {
    public static NotificationCompat.Builder builder;
}
