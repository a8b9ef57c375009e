// Stand-in for androidx.core (NotificationCompat), written from the project's callers.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds notifications on the platform {@link Notification.Builder}. The builder and the styles
 * keep their settings in public fields that the code may also set directly; {@link Builder#build()}
 * reads them, and adds the compat extras (the style's class name and the messaging user) that
 * let a style be read back from a built notification.
 */
public class NotificationCompat {

    /** Extra with the class name of the compat style a notification was built with. */
    private static final String EXTRA_COMPAT_TEMPLATE = "androidx.core.app.extra.COMPAT_TEMPLATE";
    /** Extra with the messaging style's user, as a {@link Person} bundle. */
    private static final String EXTRA_MESSAGING_STYLE_USER = "android.messagingStyleUser";

    public static final int PRIORITY_DEFAULT = 0;

    private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    public static class Builder {

        public final Context context;
        /** The notification's small icon, defaults and flags are kept here. */
        public final Notification notification = new Notification();
        public Style style;
        public PendingIntent contentIntent;
        public int color = Notification.COLOR_DEFAULT;
        public String category;
        public int priority;
        public int visibility = Notification.VISIBILITY_PRIVATE;
        public CharSequence[] remoteInputHistory;

        private String mChannelId;
        private CharSequence mContentTitle;
        private CharSequence mContentText;
        private CharSequence mSubText;
        private Bitmap mLargeIcon;
        private final ArrayList<Action> mActions = new ArrayList<>();
        private final ArrayList<String> mPeople = new ArrayList<>();

        public Builder(Context context, String channelId) {
            this.context = context;
            mChannelId = channelId;
            notification.when = System.currentTimeMillis();
        }

        /** Cuts a text to the longest a notification keeps. */
        public static CharSequence limitCharSequenceLength(CharSequence cs) {
            if (cs == null) {
                return null;
            }
            if (cs.length() > MAX_CHARSEQUENCE_LENGTH) {
                cs = cs.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
            }
            return cs;
        }

        public Builder setContentTitle(CharSequence title) {
            mContentTitle = limitCharSequenceLength(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mContentText = limitCharSequenceLength(text);
            return this;
        }

        public Builder setSubText(CharSequence text) {
            mSubText = limitCharSequenceLength(text);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            notification.icon = icon;
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            mLargeIcon = icon;
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            contentIntent = intent;
            return this;
        }

        public Builder setColor(int argb) {
            color = argb;
            return this;
        }

        public Builder setPriority(int pri) {
            priority = pri;
            return this;
        }

        public Builder setChannelId(String channelId) {
            mChannelId = channelId;
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            setFlag(Notification.FLAG_ONGOING_EVENT, ongoing);
            return this;
        }

        public Builder setOnlyAlertOnce(boolean onlyAlertOnce) {
            setFlag(Notification.FLAG_ONLY_ALERT_ONCE, onlyAlertOnce);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            setFlag(Notification.FLAG_AUTO_CANCEL, autoCancel);
            return this;
        }

        /** Sets or clears one of the {@code Notification.FLAG_*} bits. */
        public void setFlag(int mask, boolean value) {
            if (value) {
                notification.flags |= mask;
            } else {
                notification.flags &= ~mask;
            }
        }

        public Builder setDefaults(int defaults) {
            notification.defaults = defaults;
            if ((defaults & Notification.DEFAULT_LIGHTS) != 0) {
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            }
            return this;
        }

        public Builder addPerson(String uri) {
            if (uri != null && !uri.isEmpty()) {
                mPeople.add(uri);
            }
            return this;
        }

        public Builder addAction(Action action) {
            if (action != null) {
                mActions.add(action);
            }
            return this;
        }

        @SuppressWarnings("deprecation")
        public Notification build() {
            // The platform builder gets only the fields read here. The notification field's
            // vibrate, lights and deleteIntent are not copied, unlike androidx, which copies them.
            // Of the flags set through setFlag, only ongoing, only-alert-once and auto-cancel
            // reach the built notification; FLAG_SHOW_LIGHTS follows only from the defaults passed
            // on.
            Notification.Builder b = new Notification.Builder(context, mChannelId)
                    .setWhen(notification.when)
                    .setContentTitle(mContentTitle)
                    .setContentText(mContentText)
                    .setSubText(mSubText)
                    .setContentIntent(contentIntent)
                    .setColor(color)
                    .setCategory(category)
                    .setPriority(priority)
                    .setVisibility(visibility)
                    .setDefaults(notification.defaults)
                    .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                    .setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                    .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                    .setRemoteInputHistory(remoteInputHistory);
            if (notification.icon != 0) {
                b.setSmallIcon(notification.icon);
            }
            if (mLargeIcon != null) {
                b.setLargeIcon(mLargeIcon);
            }
            for (Action action : mActions) {
                b.addAction(action.toPlatform());
            }
            for (String person : mPeople) {
                b.addPerson(person);
            }
            if (style != null) {
                b.setStyle(style.toPlatform());
            }
            Notification built = b.build();
            if (style != null) {
                style.addCompatExtras(built.extras);
            }
            return built;
        }
    }

    /** A button of a notification, with its icon, title, intent and any remote inputs. */
    public static class Action {

        private static final String EXTRA_SHOWS_USER_INTERFACE = "android.support.action.showsUserInterface";
        private static final String EXTRA_SEMANTIC_ACTION = "android.support.action.semanticAction";

        private final int mIcon;
        private final CharSequence mTitle;
        private final PendingIntent mIntent;
        private final List<RemoteInput> mRemoteInputs;
        private final boolean mAllowGeneratedReplies;
        private final boolean mShowsUserInterface;
        private final int mSemanticAction;

        Action(Builder b) {
            mIcon = b.mIcon;
            mTitle = b.mTitle;
            mIntent = b.mIntent;
            mRemoteInputs = new ArrayList<>(b.mRemoteInputs);
            mAllowGeneratedReplies = b.allowGeneratedReplies;
            mShowsUserInterface = b.showsUserInterface;
            mSemanticAction = b.semanticAction;
        }

        @SuppressWarnings("deprecation")
        Notification.Action toPlatform() {
            Notification.Action.Builder b = new Notification.Action.Builder(mIcon, mTitle, mIntent);
            for (RemoteInput input : mRemoteInputs) {
                b.addRemoteInput(input.toPlatform());
            }
            b.setAllowGeneratedReplies(mAllowGeneratedReplies);
            b.setSemanticAction(mSemanticAction);
            Bundle extras = new Bundle();
            extras.putBoolean(EXTRA_SHOWS_USER_INTERFACE, mShowsUserInterface);
            extras.putInt(EXTRA_SEMANTIC_ACTION, mSemanticAction);
            b.addExtras(extras);
            return b.build();
        }

        public static final class Builder {
            private final int mIcon;
            private final CharSequence mTitle;
            private final PendingIntent mIntent;
            private final ArrayList<RemoteInput> mRemoteInputs = new ArrayList<>();
            /** Whether the system may offer generated replies, such as smart replies. */
            public boolean allowGeneratedReplies = true;
            /** Whether the action opens a user interface when used. */
            public boolean showsUserInterface = true;
            /** What the action does, such as 1 for a reply. */
            public int semanticAction;

            public Builder(int icon, CharSequence title, PendingIntent intent) {
                mIcon = icon;
                mTitle = NotificationCompat.Builder.limitCharSequenceLength(title);
                mIntent = intent;
            }

            public Builder addRemoteInput(RemoteInput remoteInput) {
                if (remoteInput != null) {
                    mRemoteInputs.add(remoteInput);
                }
                return this;
            }

            public Action build() {
                return new Action(this);
            }
        }
    }

    /** A rich layout of a notification; {@link Builder#build()} turns it into the platform one. */
    public abstract static class Style {

        protected NotificationCompat.Builder mBuilder;
        public CharSequence bigContentTitle;
        public CharSequence summaryText;
        /** Whether {@link #summaryText} was set, even to null. */
        public boolean summaryTextSet;

        public void setBuilder(NotificationCompat.Builder builder) {
            if (mBuilder != builder) {
                mBuilder = builder;
                if (mBuilder != null) {
                    mBuilder.style = this;
                }
            }
        }

        /** Fills this style from the extras of a notification built with it. */
        public void restoreFromCompatExtras(Bundle extras) {
            if (extras.containsKey(Notification.EXTRA_SUMMARY_TEXT)) {
                summaryText = extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT);
                summaryTextSet = true;
            }
            bigContentTitle = extras.getCharSequence(Notification.EXTRA_TITLE_BIG);
        }

        abstract String getClassName();

        abstract Notification.Style toPlatform();

        void addCompatExtras(Bundle extras) {
            extras.putString(EXTRA_COMPAT_TEMPLATE, getClassName());
        }
    }

    public static class BigTextStyle extends Style {

        private CharSequence mBigText;

        public BigTextStyle() {
        }

        public BigTextStyle setBigContentTitle(CharSequence title) {
            bigContentTitle = NotificationCompat.Builder.limitCharSequenceLength(title);
            return this;
        }

        public BigTextStyle bigText(CharSequence cs) {
            mBigText = NotificationCompat.Builder.limitCharSequenceLength(cs);
            return this;
        }

        @Override
        public void restoreFromCompatExtras(Bundle extras) {
            super.restoreFromCompatExtras(extras);
            mBigText = extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
        }

        @Override
        String getClassName() {
            return BigTextStyle.class.getName();
        }

        @Override
        Notification.Style toPlatform() {
            Notification.BigTextStyle s = new Notification.BigTextStyle()
                    .setBigContentTitle(bigContentTitle)
                    .bigText(mBigText);
            if (summaryTextSet) {
                s.setSummaryText(summaryText);
            }
            return s;
        }
    }

    public static class BigPictureStyle extends Style {

        /** The picture shown when the notification is expanded. */
        public Bitmap picture;

        public BigPictureStyle() {
        }

        @Override
        public void restoreFromCompatExtras(Bundle extras) {
            super.restoreFromCompatExtras(extras);
            Object p = extras.get(Notification.EXTRA_PICTURE);
            picture = p instanceof Bitmap ? (Bitmap) p : null;
        }

        @Override
        String getClassName() {
            return BigPictureStyle.class.getName();
        }

        @Override
        Notification.Style toPlatform() {
            Notification.BigPictureStyle s = new Notification.BigPictureStyle()
                    .setBigContentTitle(bigContentTitle)
                    .bigPicture(picture);
            if (summaryTextSet) {
                s.setSummaryText(summaryText);
            }
            return s;
        }
    }

    public static class InboxStyle extends Style {

        /** The lines shown when the notification is expanded. */
        public final ArrayList<CharSequence> lines = new ArrayList<>();

        public InboxStyle() {
        }

        @Override
        public void restoreFromCompatExtras(Bundle extras) {
            super.restoreFromCompatExtras(extras);
            lines.clear();
            CharSequence[] textLines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            if (textLines != null) {
                for (CharSequence line : textLines) {
                    lines.add(line);
                }
            }
        }

        @Override
        String getClassName() {
            return InboxStyle.class.getName();
        }

        @Override
        Notification.Style toPlatform() {
            Notification.InboxStyle s = new Notification.InboxStyle().setBigContentTitle(bigContentTitle);
            if (summaryTextSet) {
                s.setSummaryText(summaryText);
            }
            for (CharSequence line : lines) {
                s.addLine(line);
            }
            return s;
        }
    }

    public static class DecoratedCustomViewStyle extends Style {

        public DecoratedCustomViewStyle() {
        }

        @Override
        String getClassName() {
            return DecoratedCustomViewStyle.class.getName();
        }

        @Override
        Notification.Style toPlatform() {
            return new Notification.DecoratedCustomViewStyle();
        }
    }

    public static class MessagingStyle extends Style {

        private final List<Message> mMessages = new ArrayList<>();
        private Person mUser;
        /** The title of the conversation, shown above its messages. */
        public CharSequence conversationTitle;
        private Boolean mIsGroupConversation;

        /** An empty style, to be filled by {@link #restoreFromCompatExtras(Bundle)}. */
        public MessagingStyle() {
        }

        public MessagingStyle(CharSequence userDisplayName) {
            mUser = new Person.Builder().setName(userDisplayName).build();
        }

        public MessagingStyle addMessage(Message message) {
            if (message != null) {
                mMessages.add(message);
            }
            return this;
        }

        public MessagingStyle setGroupConversation(boolean isGroupConversation) {
            mIsGroupConversation = isGroupConversation;
            return this;
        }

        @Override
        public void restoreFromCompatExtras(Bundle extras) {
            super.restoreFromCompatExtras(extras);
            mMessages.clear();
            if (extras.containsKey(EXTRA_MESSAGING_STYLE_USER)) {
                mUser = Person.fromBundle(extras.getBundle(EXTRA_MESSAGING_STYLE_USER));
            } else {
                mUser = new Person.Builder()
                        .setName(extras.getString(Notification.EXTRA_SELF_DISPLAY_NAME))
                        .build();
            }
            conversationTitle = extras.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE);
            Parcelable[] messages = extras.getParcelableArray(Notification.EXTRA_MESSAGES);
            if (messages != null) {
                for (Parcelable p : messages) {
                    Message m = Message.fromBundle((Bundle) p);
                    if (m != null) {
                        mMessages.add(m);
                    }
                }
            }
            if (extras.containsKey(Notification.EXTRA_IS_GROUP_CONVERSATION)) {
                mIsGroupConversation = extras.getBoolean(Notification.EXTRA_IS_GROUP_CONVERSATION);
            }
        }

        @Override
        String getClassName() {
            return MessagingStyle.class.getName();
        }

        @Override
        void addCompatExtras(Bundle extras) {
            super.addCompatExtras(extras);
            if (mUser != null) {
                extras.putBundle(EXTRA_MESSAGING_STYLE_USER, mUser.toBundle());
            }
        }

        @Override
        Notification.Style toPlatform() {
            Notification.MessagingStyle s = new Notification.MessagingStyle(mUser.toAndroidPerson());
            s.setConversationTitle(conversationTitle);
            if (mIsGroupConversation != null) {
                s.setGroupConversation(mIsGroupConversation);
            }
            for (Message m : mMessages) {
                s.addMessage(m.toPlatform());
            }
            return s;
        }

        /** One message: its text, time and sender (null for the user). */
        public static final class Message {

            private static final String KEY_TEXT = "text";
            private static final String KEY_TIMESTAMP = "time";
            private static final String KEY_SENDER = "sender";
            private static final String KEY_SENDER_PERSON = "sender_person";

            private final CharSequence mText;
            private final long mTimestamp;
            private final Person mPerson;

            public Message(CharSequence text, long timestamp, Person person) {
                mText = text;
                mTimestamp = timestamp;
                mPerson = person;
            }

            Notification.MessagingStyle.Message toPlatform() {
                return new Notification.MessagingStyle.Message(mText, mTimestamp,
                        mPerson == null ? null : mPerson.toAndroidPerson());
            }

            /**
             * Only the text, time and sender are read back. Androidx also restores a message's
             * data MIME type and URI, its extras, and a sender stored as a compat person bundle.
             */
            static Message fromBundle(Bundle bundle) {
                if (!bundle.containsKey(KEY_TEXT) || !bundle.containsKey(KEY_TIMESTAMP)) {
                    return null;
                }
                Person person = null;
                if (bundle.containsKey(KEY_SENDER_PERSON)) {
                    Object sender = bundle.get(KEY_SENDER_PERSON);
                    if (sender instanceof android.app.Person) {
                        person = Person.fromAndroidPerson((android.app.Person) sender);
                    }
                } else if (bundle.containsKey(KEY_SENDER)) {
                    person = new Person.Builder().setName(bundle.getCharSequence(KEY_SENDER)).build();
                }
                return new Message(bundle.getCharSequence(KEY_TEXT), bundle.getLong(KEY_TIMESTAMP), person);
            }
        }
    }
}
