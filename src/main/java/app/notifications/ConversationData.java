package app.notifications;

import android.app.Notification;
import android.app.NotificationManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of a messaging-style notification: the conversation, its messages and people, and the
 * quick replies offered.
 */
public class ConversationData extends ChannelSettings {
    public String title;
    public CharSequence text;
    /**
     * The name the messaging style shows for the device user.
     */
    public CharSequence user;
    public List<NotificationCompat.MessagingStyle.Message> messages = new ArrayList<>();
    public List<Person> people = new ArrayList<>();
    public CharSequence[] replies;

    public ConversationData(String title, CharSequence text, CharSequence user, CharSequence[] replies) {
        super("messages", "Messages", "Chat messages", NotificationManager.IMPORTANCE_HIGH, true,
                Notification.VISIBILITY_PRIVATE, Notification.PRIORITY_HIGH);
        this.title = title;
        this.text = text;
        this.user = user;
        this.replies = replies;
    }
}
