package app.notifications;

/**
 * The channel a notification is posted on, plus the priority and lock-screen visibility its
 * builder takes. NotificationHelper.createChannel reads the channel part.
 */
public class ChannelSettings {
    public String id;
    public CharSequence name;
    public String description;
    public int importance;
    public boolean vibration;
    public int visibility;
    /**
     * The builder's priority.
     */
    public int number;

    public ChannelSettings(String id, CharSequence name, String description, int importance,
                           boolean vibration, int visibility, int number) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.importance = importance;
        this.vibration = vibration;
        this.visibility = visibility;
        this.number = number;
    }
}
