/*
 * Inbox-style notification data on the default-importance "inbox" channel. It starts with the
 * title "New emails", empty text, and empty email and people lists for callers to fill.
 */
package app.notifications;

import android.app.Notification;
import android.app.NotificationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of an inbox-style notification. NotificationHelper creates the one instance lazily.
 */
public class EmailSummary extends ChannelSettings {
    public static EmailSummary instance;

    public String title;
    public String text;
    public List<String> emails = new ArrayList<>();
    public List<String> people = new ArrayList<>();

    public EmailSummary() {
        super("inbox", "Inbox", "Message summaries", NotificationManager.IMPORTANCE_DEFAULT, true,
                Notification.VISIBILITY_PRIVATE, Notification.PRIORITY_DEFAULT);
        title = "New emails";
        text = "";
    }
}
