// Stand-in for androidx.core (NotificationManagerCompat), written from the project's callers.
package androidx.core.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/** Posts notifications through Android's {@link NotificationManager}. */
public final class NotificationManagerCompat {

    /** The context the manager was made for. */
    public final Context context;
    /** Android's notification manager, which the notifications go to. */
    public final NotificationManager systemManager;

    private NotificationManagerCompat(Context context) {
        this.context = context;
        this.systemManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    public void notify(int id, Notification notification) {
        notify(null, id, notification);
    }

    public void notify(String tag, int id, Notification notification) {
        systemManager.notify(tag, id, notification);
    }
}
