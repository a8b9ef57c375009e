/*
 * Builds and posts the app's notifications through the support library. showNotification first
 * checks a global switch and whether the system lets the app post, then branches on a type string
 * to build a messaging, big-text, inbox, big-picture or alert notification. Each branch creates
 * its channel through createChannel from preference data, fills a NotificationCompat.Builder,
 * decides from shared timestamps whether the notification may make sound, and posts it under a
 * fixed ID so a newer notification replaces the older one with the same ID. The big-picture branch
 * loads its image asynchronously and falls back to showReplyNotification, which also serves
 * BIG_TEXT_STYLE.
 */
package app.notifications;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.RelativeLayout;

import app.preferences.AppPreferences;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;
import androidx.core.app.TaskStackBuilder;

import com.garranix.ripple.MainActivity;
import com.garranix.ripple.R;
import com.garranix.ripple.notification.handlers.BigPictureSocialIntentService;
import com.garranix.ripple.notification.handlers.MessagingIntentService;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Objects;

/**
 * Holds only static state and methods, so every caller shares the switch, the manager and the
 * alert timestamps below.
 */
public class NotificationHelper {

    /**
     * Global switch read first by showNotification; while false, nothing is built or posted.
     */
    public static boolean enabled;
    public static Context context;
    /**
     * Must be assigned before showNotification runs, since the permission check and every branch
     * dereference it without a null check.
     */
    public static NotificationManagerCompat notificationManager;
    /**
     * Time in epoch milliseconds of the last message, single-message or inbox notification allowed
     * to alert; these three styles share this one quiet window.
     */
    public static long lastMessageTime;
    /**
     * Alert timestamp for big-picture notifications only, so social posts throttle separately from
     * messages.
     */
    public static long lastSocialTime;
    /**
     * Alert timestamp shared by ALERT_STYLE (10-second window) and showReplyNotification
     * (10-minute window), so either one can silence the other.
     */
    public static long lastAlarmTime;

    /**
     * Registers a channel with the system from the given settings and returns its id; below API 26
     * nothing is registered and null is returned, and callers pass that null straight to the
     * builder.
     */
    public static String createChannel(Context ctx, ChannelSettings channelSettings) {
        String channelId = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = channelSettings.id;
            CharSequence channelName = channelSettings.name;
            String channelDescription = channelSettings.description;
            int importance = channelSettings.importance;
            boolean enableVibration = channelSettings.vibration;
            int lockscreenVisibility = channelSettings.visibility;

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.enableVibration(enableVibration);
            notificationChannel.setLockscreenVisibility(lockscreenVisibility);

            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // Registering again with an existing id does not create a second channel, so calling
            // this before every notification is how each branch makes sure its channel exists.
            notificationManager.createNotificationChannel(notificationChannel);
        }

        return channelId;
    }

    public static void showNotification(Context ctx, String type, RelativeLayout relativeLayout,
                                        String title, String text, String photoUrl,
                                        String replyTitle, String replyDialogId, String replyAllDialogId) {
        // Leave before any permission lookup or object creation when the app-wide switch is off.
        if (!enabled)
            return;

        boolean notificationsEnabled = true;
        // From API 24 the support manager can answer directly whether notifications are enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            notificationsEnabled = notificationManager.systemManager.areNotificationsEnabled();
        else {
            // Before API 24, ask AppOpsManager whether this app may post notifications
            AppOpsManager appOps = (AppOpsManager) notificationManager.context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = notificationManager.context.getApplicationInfo();
            String pkg = notificationManager.context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            try {
                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                // The operation check is looked up by reflection, together with its integer op
                // code, instead of being called directly.
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                // The field is static, so the argument passed to get is ignored and only the
                // stored op code is read.
                int value = (Integer) opPostNotificationValue.get(Integer.class);
                notificationsEnabled = ((Integer) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException
                    | InvocationTargetException | IllegalAccessException | RuntimeException e) {
                // Any failure in the reflective lookup counts as enabled, so an unavailable check
                // never suppresses notifications.
                notificationsEnabled = true;
            }
        }
        if (!notificationsEnabled)
            return;

        // Dispatches on the style name; an unrecognised name posts nothing, and a null type throws
        // NullPointerException when the String switch evaluates it.
        switch (type) {
            case "MESSAGING_STYLE":
                ConversationData conversationData = AppPreferences.getMessagingData(ctx);
                // Conversation data doubles as the channel settings, so the channel follows the
                // stored conversation preferences.
                String channelId = createChannel(ctx, conversationData);
                String conversationTitle = conversationData.title;

                NotificationCompat.MessagingStyle messageStyle = new NotificationCompat.MessagingStyle(conversationData.user);
                messageStyle.conversationTitle = conversationTitle;
                for (NotificationCompat.MessagingStyle.Message m : conversationData.messages)
                    messageStyle.addMessage(m);
                // Marks the conversation as a group only when more than one person takes part,
                // e.g. two participants gives true, one gives false.
                messageStyle.setGroupConversation(conversationData.people.size() > 1);

                Intent intent = new Intent(ctx, MainActivity.class);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
                stackBuilder.addParentStack(MainActivity.class);
                stackBuilder.intents.add(intent);
                // Request code 0 with FLAG_UPDATE_CURRENT means a later call reuses the same
                // pending intent and refreshes its contents instead of creating another.
                PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                PendingIntent replyPendingIntent;
                String replyLabel = ctx.getString(R.string.reply_label);
                String replyKey = MessagingIntentService.EXTRA_REPLY;

                HashSet<String> emojis = new HashSet<>();
                Bundle additionalBundle = new Bundle();
                // Rejects a null result key before building the input, since replies are read back
                // from the intent under this key.
                if (replyKey == null) {
                    throw new IllegalArgumentException("Result key can't be null");
                }
                // Builds the free-text reply field with the stored canned replies as choices; the
                // empty emoji set and bundle add no extras.
                RemoteInput remoteInput = new RemoteInput(replyKey, replyLabel, conversationData.replies,
                        true, 0, additionalBundle, emojis);

                // From API 24 the reply goes to the messaging service, so answering inline does
                // not open the app; on older releases the action just opens the main activity like
                // tapping the notification.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Intent replyIntent = new Intent(ctx, MessagingIntentService.class);
                    replyIntent.setAction(MessagingIntentService.ACTION_REPLY);
                    replyPendingIntent = PendingIntent.getService(ctx, 0, replyIntent,
                            PendingIntent.FLAG_MUTABLE);
                }
                else
                    replyPendingIntent = pendingIntent;

                NotificationCompat.Action.Builder replyAction = new NotificationCompat.Action.Builder(R.drawable.ic_reply_white, replyLabel, replyPendingIntent);
                replyAction.addRemoteInput(remoteInput);
                // The reply action is marked as not showing the app's interface and as accepting
                // system-generated reply suggestions.
                replyAction.showsUserInterface = false;
                replyAction.allowGeneratedReplies = true;
                replyAction.semanticAction = 1;
                NotificationCompat.Action action = replyAction.build();

                NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, channelId);
                // Publishes the builder being assembled in a shared static slot; every branch
                // overwrites it, so it holds whichever builder was created last.
                NotificationBuilderHolder.builder = builder;
                // attach the style to the builder
                if (builder.style != messageStyle) {
                    builder.style = messageStyle;
                    messageStyle.setBuilder(builder);
                }
                builder.setContentTitle(conversationTitle);
                builder.setContentText(conversationData.text);
                // Sets the small status-bar icon directly on the builder's notification object.
                builder.notification.icon = R.mipmap.ripple_icon;
                builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ripple_splash));
                builder.contentIntent = pendingIntent;
                builder.color = androidx.core.content.ContextCompat.getColor(ctx, R.color.colorIconBackground);
                // Sub text shows the number of messages, e.g. three messages gives "3".
                builder.setSubText(Integer.toString(conversationData.messages.size()));
                builder.addAction(action);
                builder.category = "msg";
                // Stored priority is applied first so the alerting branch below can still raise it
                // to maximum.
                builder.priority = conversationData.number;
                builder.visibility = conversationData.visibility;

                long currentTime = System.currentTimeMillis();
                // Stays quiet when muted or when the last alerting message was at most 600000 ms
                // (10 minutes) ago; e.g. last alert at 1,000,000 and now 1,500,000 is within
                // 1,600,000, so it only updates silently.
                if (AppPreferences.isMuted() || currentTime <= (lastMessageTime + 600000)) {
                    builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
                }
                else {
                    builder.setDefaults(Notification.DEFAULT_ALL);
                    builder.priority = Notification.PRIORITY_MAX;
                    // Only an alerting notification moves the window, so a stream of quiet updates
                    // cannot push it forward forever.
                    lastMessageTime = currentTime;
                }

                // Each participant's URI is attached so the system can link the notification to
                // that person.
                for (Person person : conversationData.people) {
                    builder.addPerson(person.getUri());
                }

                Notification newMessage = builder.build();

                int MESSAGE_NOTIFICATION_ID = 989;
                // Shares ID 989 with SINGLE_MESSAGE_STYLE, so either one replaces the other on
                // screen.
                notificationManager.notify(MESSAGE_NOTIFICATION_ID, newMessage);
                break;

            case "SINGLE_MESSAGE_STYLE":
                // Single messages use the big-text channel settings, the same ones ALERT_STYLE and
                // showReplyNotification use.
                ChannelSettings channelSettings = AppPreferences.getBigTextData();
                channelId = createChannel(ctx, channelSettings);

                NotificationCompat.BigTextStyle alertStyle = new NotificationCompat.BigTextStyle();
                alertStyle.bigText(text);
                alertStyle.setBigContentTitle(title);

                intent = new Intent(ctx, MainActivity.class);
                // The activity opens in a new task that replaces any existing one, unlike the
                // messaging branch, which sets no flags.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                pendingIntent = PendingIntent.getActivity(ctx, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                builder = new NotificationCompat.Builder(ctx, channelId);
                NotificationBuilderHolder.builder = builder;
                if (builder.style != alertStyle) {
                    builder.style = alertStyle;
                    alertStyle.setBuilder(builder);
                }
                builder.setContentTitle(title);
                builder.setContentText(text);
                builder.notification.icon = R.mipmap.ripple_icon;
                builder.contentIntent = pendingIntent;
                builder.color = androidx.core.content.ContextCompat.getColor(ctx, R.color.colorIconBackground);
                builder.priority = channelSettings.number;
                builder.visibility = channelSettings.visibility;

                // Adds a reply button only when a dialog id is given; it opens the main activity
                // with the reply type, title and id as extras.
                if (replyDialogId != null) {
                    intent = new Intent(ctx, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("notf_reply_type", "notf_reply_to");
                    intent.putExtra("notf_reply_title", replyTitle);
                    intent.putExtra("notf_reply_id", replyDialogId);

                    // Request code 1 keeps this pending intent apart from the tap intent (code 0);
                    // pending intents that differ only in extras would otherwise be treated as the
                    // same one and have their extras replaced.
                    pendingIntent = PendingIntent.getActivity(ctx, 1, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                    replyAction = new NotificationCompat.Action.Builder(R.drawable.ic_reply_white, "Reply", pendingIntent);

                    builder.addAction(replyAction.build());
                }

                if (replyAllDialogId != null) {
                    intent = new Intent(ctx, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The reply-all extras use the notification title rather than replyTitle, and
                    // request code 2 keeps them apart from the reply intent.
                    intent.putExtra("notf_reply_type", "notf_reply_all");
                    intent.putExtra("notf_reply_title", title);
                    intent.putExtra("notf_reply_id", replyAllDialogId);

                    pendingIntent = PendingIntent.getActivity(ctx, 2, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                    replyAction = new NotificationCompat.Action.Builder(R.drawable.ic_reply_all_white, "Reply All", pendingIntent);

                    builder.addAction(replyAction.build());
                }

                currentTime = System.currentTimeMillis();
                // Same 10-minute quiet rule on the shared message timestamp, so a single message
                // and a conversation update can silence each other.
                if (AppPreferences.isMuted() || currentTime <= (lastMessageTime + 600000)) {
                    builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
                }
                else {
                    builder.setDefaults(Notification.DEFAULT_ALL);
                    builder.priority = Notification.PRIORITY_MAX;
                    lastMessageTime = currentTime;
                }

                // The message category is set only from API 23 in this branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    builder.category = "msg";

                Notification newSingleReply = builder.build();

                MESSAGE_NOTIFICATION_ID = 989;
                notificationManager.notify(MESSAGE_NOTIFICATION_ID, newSingleReply);
                break;

            case "INBOX_STYLE":
                // Lazily creates the shared summary object; the check is repeated under the class
                // lock so two threads racing here cannot both create one.
                if (EmailSummary.instance == null) {
                    EmailSummary instance;
                    synchronized (EmailSummary.class) {
                        if (EmailSummary.instance == null) {
                            EmailSummary.instance = new EmailSummary();
                        }
                        instance = EmailSummary.instance;
                    }
                    EmailSummary.instance = instance;
                }
                EmailSummary summary = EmailSummary.instance;
                // The email summary also serves as the channel settings for this style.
                channelId = createChannel(ctx, summary);

                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                Objects.requireNonNull(summary);
                // Summary text is fixed and marked as set so the style shows it; the support
                // library caps its length.
                inboxStyle.summaryText = NotificationCompat.Builder.limitCharSequenceLength("New emails");
                inboxStyle.summaryTextSet = true;
                int emailCount = 0;
                for (String email : summary.emails) {
                    // Null entries are skipped and not counted, so emailCount can be lower than
                    // the list size.
                    if (email != null) {
                        inboxStyle.lines.add(NotificationCompat.Builder.limitCharSequenceLength(email));
                        emailCount++;
                    }
                }
                StringBuilder senders = new StringBuilder();
                int senderCount = 0;
                for (String sender : summary.people) {
                    // Names only the first three senders, comma separated, but counts all of them.
                    if (senderCount < 3)
                        senders.append(senderCount == 0 ? "" : ", ").append(sender);
                    senderCount++;
                }
                // Senders beyond three become a suffix, e.g. five senders A to E give "A, B, C
                // +2".
                if (senderCount > 3)
                    senders.append(" +").append(senderCount - 3);
                // Expanded title such as "4 new emails from A, B, C +2"; with no senders it reads
                // just "4 new emails".
                inboxStyle.bigContentTitle = NotificationCompat.Builder.limitCharSequenceLength(
                        emailCount + " new emails" + (senderCount > 0 ? " from " + senders : ""));

                intent = new Intent(ctx, MainActivity.class);
                stackBuilder = TaskStackBuilder.create(ctx);
                stackBuilder.addParentStack(MainActivity.class);
                stackBuilder.intents.add(intent);
                pendingIntent = PendingIntent.getActivity(ctx, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                builder = new NotificationCompat.Builder(ctx, channelId);
                NotificationBuilderHolder.builder = builder;
                if (builder.style != inboxStyle) {
                    builder.style = inboxStyle;
                    inboxStyle.setBuilder(builder);
                }
                builder.setContentTitle(summary.title);
                builder.setContentText(summary.text);
                builder.notification.icon = R.mipmap.ripple_icon;
                builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ripple_splash));
                builder.contentIntent = pendingIntent;
                builder.color = androidx.core.content.ContextCompat.getColor(ctx, R.color.colorIconBackground);
                // Sub text is the count of non-null emails, not the list size.
                builder.setSubText(Integer.toString(emailCount));
                builder.category = "email";
                builder.priority = summary.number;
                builder.visibility = summary.visibility;

                currentTime = System.currentTimeMillis();
                // Inbox notifications share the message quiet window, so a recent chat alert also
                // silences a new email summary.
                if (AppPreferences.isMuted() || currentTime <= (lastMessageTime + 600000)) {
                    builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
                }
                else {
                    builder.setDefaults(Notification.DEFAULT_ALL);
                    builder.priority = Notification.PRIORITY_MAX;
                    lastMessageTime = currentTime;
                }

                // Unlike the messaging branch, people here are plain strings handed to the builder
                // as they are.
                for (String person : summary.people) {
                    builder.addPerson(person);
                }

                Notification newInbox = builder.build();

                int NOTIFICATION_ID = 987;
                // Shares ID 987 with ALERT_STYLE and showReplyNotification, so these three replace
                // one another.
                notificationManager.notify(NOTIFICATION_ID, newInbox);
                break;

            case "BIG_PICTURE_STYLE":
                // One-element array lets the anonymous callback store the loaded bitmap, since
                // captured locals must be effectively final.
                final Bitmap[] bigPicture = {null};
                com.bumptech.glide.RequestBuilder requestBuilder = com.bumptech.glide.Glide.with(ctx).asBitmap();
                // The image source is set directly on the request as the model, and flagged as
                // set, before loading starts.
                requestBuilder.model = photoUrl;
                requestBuilder.isModelSet = true;
                // The load runs asynchronously, so showNotification returns before this
                // notification is built; all the work below runs in the callback.
                requestBuilder.into(new com.bumptech.glide.request.target.SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, com.bumptech.glide.request.transition.Transition transition) {
                        bigPicture[0] = (Bitmap) resource;
                        BigPictureData pictureData = AppPreferences.getBigPictureData();

                        // Channel settings are read only once the image has arrived, so preference
                        // changes during the load are picked up.
                        String channelId = NotificationHelper.createChannel(ctx, pictureData);

                        NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
                        // The expanded picture is made from the loaded bitmap, which also becomes
                        // the large icon below.
                        pictureStyle.picture = Bitmap.createBitmap(bigPicture[0]);
                        pictureStyle.bigContentTitle = NotificationCompat.Builder.limitCharSequenceLength(title);
                        pictureStyle.summaryText = NotificationCompat.Builder.limitCharSequenceLength(text);
                        pictureStyle.summaryTextSet = true;

                        Intent intent = new Intent(ctx, MainActivity.class);
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
                        stackBuilder.addParentStack(MainActivity.class);
                        stackBuilder.intents.add(intent);
                        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                        String replyLabel = ctx.getString(R.string.reply_label);
                        String replyKey = BigPictureSocialIntentService.EXTRA_COMMENT;

                        HashSet<String> emojis = new HashSet<>();
                        Bundle additionalBundle = new Bundle();
                        if (replyKey == null) {
                            throw new IllegalArgumentException("Result key can't be null");
                        }
                        RemoteInput replyReceiver = new RemoteInput(replyKey, replyLabel, pictureData.replies,
                                true, 0, additionalBundle, emojis);

                        PendingIntent replyPI;
                        // From API 24 comments go to the social service for inline handling;
                        // earlier releases open the main activity instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Intent replyIntent = new Intent(ctx, BigPictureSocialIntentService.class);
                            replyIntent.setAction(BigPictureSocialIntentService.ACTION_COMMENT);
                            replyPI = PendingIntent.getService(ctx, 0, replyIntent, PendingIntent.FLAG_MUTABLE);
                        }
                        else
                            replyPI = pendingIntent;

                        NotificationCompat.Action.Builder replyAction = new NotificationCompat.Action.Builder(R.drawable.ic_reply_white, replyLabel, replyPI);
                        replyAction.addRemoteInput(replyReceiver);
                        NotificationCompat.Action commentAction = replyAction.build();

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, channelId);
                        NotificationBuilderHolder.builder = builder;
                        if (builder.style != pictureStyle) {
                            builder.style = pictureStyle;
                            pictureStyle.setBuilder(builder);
                        }
                        builder.setContentTitle(title);
                        builder.setContentText(text);
                        builder.notification.icon = R.mipmap.ripple_icon;
                        builder.setLargeIcon(bigPicture[0]);
                        builder.contentIntent = pendingIntent;
                        builder.color = androidx.core.content.ContextCompat.getColor(ctx, R.color.colorIconBackground);
                        builder.category = "social";
                        builder.priority = pictureData.number;
                        builder.visibility = pictureData.visibility;
                        // The comment action is always added; the reply and reply-all actions
                        // below are added only when their ids are given.
                        builder.addAction(commentAction);

                        if (replyDialogId != null) {
                            intent = new Intent(ctx, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("notf_reply_type", "notf_reply_to");
                            intent.putExtra("notf_reply_title", replyTitle);
                            intent.putExtra("notf_reply_id", replyDialogId);

                            pendingIntent = PendingIntent.getActivity(ctx, 1, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                            builder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_reply_white, "Reply", pendingIntent).build());
                        }

                        if (replyAllDialogId != null) {
                            intent = new Intent(ctx, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("notf_reply_type", "notf_reply_all");
                            intent.putExtra("notf_reply_title", title);
                            intent.putExtra("notf_reply_id", replyAllDialogId);

                            pendingIntent = PendingIntent.getActivity(ctx, 2, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                            builder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_reply_all_white, "Reply All", pendingIntent).build());
                        }

                        long currentTime = System.currentTimeMillis();
                        // Big-picture posts use their own timestamp, so a recent chat alert does
                        // not silence them, though mute still does.
                        if (AppPreferences.isMuted() || currentTime <= (NotificationHelper.lastSocialTime + 600000)) {
                            builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
                        }
                        else {
                            builder.setDefaults(Notification.DEFAULT_ALL);
                            builder.priority = Notification.PRIORITY_MAX;
                            NotificationHelper.lastSocialTime = currentTime;
                        }

                        for (String person : pictureData.people) {
                            builder.addPerson(person);
                        }

                        Notification newSocial = builder.build();

                        int SOCIAL_NOTIFICATION_ID = 988;
                        // ID 988 is used only by this style, so a social notification never
                        // replaces a message or alert.
                        NotificationHelper.notificationManager.notify(SOCIAL_NOTIFICATION_ID, newSocial);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // When the image cannot be loaded, the same title, text and reply options
                        // are posted as a big-text notification.
                        NotificationHelper.showReplyNotification(ctx, title, text, replyTitle, replyDialogId, replyAllDialogId);
                    }
                });
                break;

            case "BIG_TEXT_STYLE":
                // Big text needs no style-specific data, so it goes straight to the shared
                // builder.
                showReplyNotification(ctx, title, text, replyTitle, replyDialogId, replyAllDialogId);
                break;

            case "ALERT_STYLE":
                channelSettings = AppPreferences.getBigTextData();
                channelId = createChannel(ctx, channelSettings);

                alertStyle = new NotificationCompat.BigTextStyle();
                alertStyle.bigText(text);
                alertStyle.setBigContentTitle(title);

                intent = new Intent(ctx, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                pendingIntent = PendingIntent.getActivity(ctx, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                builder = new NotificationCompat.Builder(ctx, channelId);
                NotificationBuilderHolder.builder = builder;
                if (builder.style != alertStyle) {
                    builder.style = alertStyle;
                    alertStyle.setBuilder(builder);
                }
                builder.setContentTitle(title);
                builder.setContentText(text);
                builder.notification.icon = R.mipmap.ripple_icon;
                builder.contentIntent = pendingIntent;
                builder.color = androidx.core.content.ContextCompat.getColor(ctx, R.color.colorIconBackground);
                builder.priority = channelSettings.number;
                builder.visibility = channelSettings.visibility;

                currentTime = System.currentTimeMillis();
                // Alerts ignore the mute preference and are silenced only if the previous alert
                // was at most 10000 ms (10 seconds) ago.
                if (currentTime <= (lastAlarmTime + 10000)) {
                    builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
                }
                else {
                    builder.setDefaults(Notification.DEFAULT_ALL);
                    builder.priority = Notification.PRIORITY_MAX;
                    lastAlarmTime = currentTime;
                }

                // The alarm category is set only from API 23.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    builder.category = "alarm";

                Notification newAlert = builder.build();

                NOTIFICATION_ID = 987;
                notificationManager.notify(NOTIFICATION_ID, newAlert);
                break;

        }
    }

    /**
     * Builds and posts a big-text notification with optional reply and reply-all buttons; used for
     * BIG_TEXT_STYLE and as the fallback when a big-picture image fails to load.
     */
    public static void showReplyNotification(Context ctx, String title, String text,
                                             String replyTitle, String replyDialogId, String replyAllDialogId) {
        ChannelSettings channelSettings = AppPreferences.getBigTextData();
        String channelId = createChannel(ctx, channelSettings);

        NotificationCompat.BigTextStyle alertStyle = new NotificationCompat.BigTextStyle();
        alertStyle.bigText(text);
        alertStyle.setBigContentTitle(title);

        Intent intent = new Intent(ctx, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, channelId);
        NotificationBuilderHolder.builder = builder;
        if (builder.style != alertStyle) {
            builder.style = alertStyle;
            alertStyle.setBuilder(builder);
        }
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.notification.icon = R.mipmap.ripple_icon;
        builder.contentIntent = pendingIntent;
        builder.color = androidx.core.content.ContextCompat.getColor(ctx, R.color.colorIconBackground);
        // Priority comes from the big-text settings and is raised to maximum only when this
        // notification is allowed to alert.
        builder.priority = channelSettings.number;
        builder.visibility = channelSettings.visibility;

        if (replyDialogId != null) {
            intent = new Intent(ctx, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("notf_reply_type", "notf_reply_to");
            intent.putExtra("notf_reply_title", replyTitle);
            intent.putExtra("notf_reply_id", replyDialogId);

            pendingIntent = PendingIntent.getActivity(ctx, 1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            NotificationCompat.Action.Builder replyAction = new NotificationCompat.Action.Builder(R.drawable.ic_reply_white, "Reply", pendingIntent);

            builder.addAction(replyAction.build());
        }

        // As elsewhere, reply-all carries the main title and request code 2, so it neither
        // replaces nor is replaced by the reply intent on code 1.
        if(replyAllDialogId != null)
        {
            intent = new Intent(ctx, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("notf_reply_type", "notf_reply_all");
            intent.putExtra("notf_reply_title", title);
            intent.putExtra("notf_reply_id", replyAllDialogId);

            pendingIntent = PendingIntent.getActivity(ctx, 2, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            NotificationCompat.Action.Builder replyAction = new NotificationCompat.Action.Builder(R.drawable.ic_reply_all_white, "Reply All", pendingIntent);

            builder.addAction(replyAction.build());
        }

        long currentTime = System.currentTimeMillis();
        // Uses the alarm timestamp but with the 10-minute window and the mute check, so an alert
        // posted within the last 10 minutes keeps this one quiet, and this one alerting delays the
        // next alert by up to 10 seconds.
        if (AppPreferences.isMuted() || currentTime <= (lastAlarmTime + 600000)) {
            builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
        }
        else {
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.priority = Notification.PRIORITY_MAX;
            lastAlarmTime = currentTime;
        }

        // Tagged as social from API 23, even though it reuses the alarm timestamp.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            builder.category = "social";

        Notification newAlert = builder.build();

        // ID 987 means this replaces any inbox or alert notification currently shown, and the next
        // one of those replaces it.
        int NOTIFICATION_ID = 987;
        notificationManager.notify(NOTIFICATION_ID, newAlert);
    }

}
