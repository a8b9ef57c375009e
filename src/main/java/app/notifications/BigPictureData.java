package app.notifications;

import android.app.Notification;
import android.app.NotificationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of a big-picture (social post) notification: title, text, the people involved and the
 * quick replies offered.
 */
public class BigPictureData extends ChannelSettings {
    public String title;
    public String text;
    public List<String> people = new ArrayList<>();
    public CharSequence[] replies;

    public BigPictureData(String title, String text, CharSequence[] replies) {
        super("posts", "Posts", "Posts with a picture", NotificationManager.IMPORTANCE_HIGH, true,
                Notification.VISIBILITY_PUBLIC, Notification.PRIORITY_HIGH);
        this.title = title;
        this.text = text;
        this.replies = replies;
    }
}
