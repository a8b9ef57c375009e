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

import c.i.c.c0;
import c.i.c.e0;
import c.i.c.g0;
import c.i.c.p;
import c.i.c.q;
import c.i.c.r;
import c.i.c.s;
import c.i.c.u;
import c.i.c.v;
import c.i.c.z;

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
 * Builds and posts the app's notifications. All state is static, so the gate, the manager and the
 * last alert time of each throttle group are shared by every caller.
 */
public class NotificationHelper {

    public static boolean enabled;
    public static Context context;
    /**
     * Must be set before showNotification is called, since every call reads it.
     */
    public static z notificationManager;
    /**
     * These times start at 0, so the first post in each throttle group always alerts.
     */
    public static long lastMessageTime;
    public static long lastSocialTime;
    public static long lastAlarmTime;

    /**
     * Creates the channel described by channelSettings and returns its id. Below API 26 nothing is
     * created and null is returned, and the builders receive that null as the channel id.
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

            // Calling this again with an existing id does not replace settings the user has
            // changed for that channel.
            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        return channelId;
    }

    /**
     * Posts one notification of the given type. photoUrl is used only by BIG_PICTURE_STYLE. Reply
     * and Reply All actions are added only for non-null replyDialogId and replyAllDialogId.
     */
    public static void showNotification(Context ctx, String type, RelativeLayout relativeLayout,
                                        String title, String text, String photoUrl,
                                        String replyTitle, String replyDialogId, String replyAllDialogId) {
        // enabled defaults to false, so nothing is shown until it is set.
        if (!enabled)
            return;

        boolean notificationsEnabled = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            notificationsEnabled = notificationManager.g.areNotificationsEnabled();
        else {
            // Before API 24, ask AppOpsManager whether this app may post notifications
            AppOpsManager appOps = (AppOpsManager) notificationManager.f.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = notificationManager.f.getApplicationInfo();
            String pkg = notificationManager.f.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            try {
                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                // OP_POST_NOTIFICATION is a static field, so the object passed to get is ignored.
                // The hidden constant and checkOpNoThrow are reached by reflection because they
                // are not public API.
                int value = (Integer) opPostNotificationValue.get(Integer.class);
                // Only MODE_ALLOWED counts as enabled; any other mode suppresses the notification.
                notificationsEnabled = ((Integer) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException
                    | InvocationTargetException | IllegalAccessException | RuntimeException e) {
                // If any reflective step fails, the check counts as passed, so notifications are
                // still shown rather than silently dropped.
                notificationsEnabled = true;
            }
        }
        if (!notificationsEnabled)
            return;

        // A null type throws NullPointerException from the switch. An unknown type posts nothing.
        switch (type) {
            case "MESSAGING_STYLE":
                ConversationData conversationData = AppPreferences.getMessagingData(ctx);
                String channelId = createChannel(ctx, conversationData);
                String conversationTitle = conversationData.title;

                v messageStyle = new v(conversationData.user);
                messageStyle.h = conversationTitle;
                for (v.a m : conversationData.messages)
                    messageStyle.i(m);
                // Passes true only when the conversation has more than one person.
                messageStyle.k(conversationData.people.size() > 1);

                Intent intent = new Intent(ctx, MainActivity.class);
                g0 stackBuilder = new g0(ctx);
                stackBuilder.e(MainActivity.class);
                stackBuilder.p.add(intent);
                PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                PendingIntent replyPendingIntent;
                String replyLabel = ctx.getString(R.string.reply_label);
                String replyKey = MessagingIntentService.EXTRA_REPLY;

                HashSet<String> emojis = new HashSet<>();
                Bundle additionalBundle = new Bundle();
                // The reply key comes from MessagingIntentService. A null key fails here with an
                // exception instead of later.
                if (replyKey == null) {
                    throw new IllegalArgumentException("Result key can't be null");
                }
                e0 remoteInput = new e0(replyKey, replyLabel, conversationData.replies,
                        true, 0, additionalBundle, emojis);

                // Before API 24 there is no inline reply, so the reply action just opens the
                // activity through the content intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Intent replyIntent = new Intent(ctx, MessagingIntentService.class);
                    replyIntent.setAction(MessagingIntentService.ACTION_REPLY);
                    // Mutable so the system can add the typed reply to the intent when the service
                    // is started.
                    replyPendingIntent = PendingIntent.getService(ctx, 0, replyIntent,
                            PendingIntent.FLAG_MUTABLE);
                }
                else
                    replyPendingIntent = pendingIntent;

                p.a replyAction = new p.a(R.drawable.ic_reply_white, replyLabel, replyPendingIntent);
                replyAction.a(remoteInput);
                replyAction.h = false;
                replyAction.d = true;
                replyAction.g = 1;
                p action = replyAction.b();

                s builder = new s(ctx, channelId);
                NotificationBuilderHolder.builder = builder;
                // attach the style to the builder
                if (builder.l != messageStyle) {
                    builder.l = messageStyle;
                    messageStyle.h(builder);
                }
                builder.f(conversationTitle);
                builder.e(conversationData.text);
                builder.v.icon = R.mipmap.ripple_icon;
                builder.i(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ripple_splash));
                builder.g = pendingIntent;
                builder.r = c.i.d.a.b(ctx, R.color.colorIconBackground);
                // The message count is shown as text, e.g. three messages give "3".
                builder.k(Integer.toString(conversationData.messages.size()));
                builder.a(action);
                builder.p = "msg";
                builder.j = conversationData.number;
                builder.s = conversationData.visibility;

                long currentTime = System.currentTimeMillis();
                // Alerts are throttled to one per 600000 ms (10 minutes). The window is inclusive
                // and restarts only when an alert actually fires. With an alert at 0 min, posts at
                // 4 and 9 min stay quiet and one at 10 min 1 s alerts again. Muted posts never
                // restart the window.
                if (AppPreferences.isMuted() || currentTime <= (lastMessageTime + 600000)) {
                    builder.h(Notification.FLAG_ONLY_ALERT_ONCE, true);
                }
                else {
                    builder.g(Notification.DEFAULT_ALL);
                    // This replaces the value just taken from the conversation settings.
                    builder.j = Notification.PRIORITY_MAX;
                    lastMessageTime = currentTime;
                }

                for (c0 person : conversationData.people) {
                    builder.b(person.c);
                }

                Notification newMessage = builder.c();

                // SINGLE_MESSAGE_STYLE posts under the same ID, 989.
                int MESSAGE_NOTIFICATION_ID = 989;
                notificationManager.a(MESSAGE_NOTIFICATION_ID, newMessage);
                break;

            case "SINGLE_MESSAGE_STYLE":
                ChannelSettings channelSettings = AppPreferences.getBigTextData();
                channelId = createChannel(ctx, channelSettings);

                r alertStyle = new r();
                alertStyle.i(text);
                alertStyle.j(title);

                intent = new Intent(ctx, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                pendingIntent = PendingIntent.getActivity(ctx, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                builder = new s(ctx, channelId);
                NotificationBuilderHolder.builder = builder;
                if (builder.l != alertStyle) {
                    builder.l = alertStyle;
                    alertStyle.h(builder);
                }
                builder.f(title);
                builder.e(text);
                builder.v.icon = R.mipmap.ripple_icon;
                builder.g = pendingIntent;
                builder.r = c.i.d.a.b(ctx, R.color.colorIconBackground);
                builder.j = channelSettings.number;
                builder.s = channelSettings.visibility;

                if (replyDialogId != null) {
                    intent = new Intent(ctx, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("notf_reply_type", "notf_reply_to");
                    intent.putExtra("notf_reply_title", replyTitle);
                    intent.putExtra("notf_reply_id", replyDialogId);

                    // Request codes 0, 1 and 2 keep the open, Reply and Reply All PendingIntents
                    // apart. PendingIntent matching ignores extras, so with a shared code
                    // FLAG_UPDATE_CURRENT would overwrite one action's reply id with the other's.
                    pendingIntent = PendingIntent.getActivity(ctx, 1, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                    replyAction = new p.a(R.drawable.ic_reply_white, "Reply", pendingIntent);

                    builder.a(replyAction.b());
                }

                if (replyAllDialogId != null) {
                    intent = new Intent(ctx, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("notf_reply_type", "notf_reply_all");
                    intent.putExtra("notf_reply_title", title);
                    intent.putExtra("notf_reply_id", replyAllDialogId);

                    pendingIntent = PendingIntent.getActivity(ctx, 2, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                    replyAction = new p.a(R.drawable.ic_reply_all_white, "Reply All", pendingIntent);

                    builder.a(replyAction.b());
                }

                currentTime = System.currentTimeMillis();
                // Shares lastMessageTime with the messaging and inbox styles, so a post from any
                // of the three within 10 minutes quiets the others.
                if (AppPreferences.isMuted() || currentTime <= (lastMessageTime + 600000)) {
                    builder.h(Notification.FLAG_ONLY_ALERT_ONCE, true);
                }
                else {
                    builder.g(Notification.DEFAULT_ALL);
                    builder.j = Notification.PRIORITY_MAX;
                    lastMessageTime = currentTime;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    builder.p = "msg";

                Notification newSingleReply = builder.c();

                MESSAGE_NOTIFICATION_ID = 989;
                notificationManager.a(MESSAGE_NOTIFICATION_ID, newSingleReply);
                break;

            case "INBOX_STYLE":
                if (EmailSummary.instance == null) {
                    EmailSummary instance;
                    // The second null check under the lock stops two callers that both saw null
                    // from each creating an instance.
                    synchronized (EmailSummary.class) {
                        if (EmailSummary.instance == null) {
                            EmailSummary.instance = new EmailSummary();
                        }
                        instance = EmailSummary.instance;
                    }
                    EmailSummary.instance = instance;
                }
                EmailSummary summary = EmailSummary.instance;
                channelId = createChannel(ctx, summary);

                u inboxStyle = new u();
                Objects.requireNonNull(summary);
                inboxStyle.b = s.d("5 new emails from Jane, Jay, Alex +2");
                inboxStyle.c_4 = s.d("New emails");
                inboxStyle.d = true;
                for (String email : summary.emails) {
                    // Null entries are skipped so they never become blank lines.
                    if (email != null) {
                        inboxStyle.e.add(s.d(email));
                    }
                }

                intent = new Intent(ctx, MainActivity.class);
                stackBuilder = new g0(ctx);
                stackBuilder.e(MainActivity.class);
                stackBuilder.p.add(intent);
                pendingIntent = PendingIntent.getActivity(ctx, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                builder = new s(ctx, channelId);
                NotificationBuilderHolder.builder = builder;
                if (builder.l != inboxStyle) {
                    builder.l = inboxStyle;
                    inboxStyle.h(builder);
                }
                builder.f(summary.title);
                builder.e(summary.text);
                builder.v.icon = R.mipmap.ripple_icon;
                builder.i(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ripple_splash));
                builder.g = pendingIntent;
                builder.r = c.i.d.a.b(ctx, R.color.colorIconBackground);
                builder.k(Integer.toString(5));
                builder.p = "email";
                builder.j = summary.number;
                builder.s = summary.visibility;

                currentTime = System.currentTimeMillis();
                if (AppPreferences.isMuted() || currentTime <= (lastMessageTime + 600000)) {
                    builder.h(Notification.FLAG_ONLY_ALERT_ONCE, true);
                }
                else {
                    builder.g(Notification.DEFAULT_ALL);
                    builder.j = Notification.PRIORITY_MAX;
                    lastMessageTime = currentTime;
                }

                for (String person : summary.people) {
                    builder.b(person);
                }

                Notification newInbox = builder.c();

                // ID 987 is also used by ALERT_STYLE and showReplyNotification.
                int NOTIFICATION_ID = 987;
                notificationManager.a(NOTIFICATION_ID, newInbox);
                break;

            case "BIG_PICTURE_STYLE":
                // A one-element array because locals captured by the anonymous callback must be
                // effectively final.
                final Bitmap[] bigPicture = {null};
                e.d.a.e_2 requestBuilder = e.d.a.b_2.d(ctx).d();
                requestBuilder.U = photoUrl;
                requestBuilder.X = true;
                // The notification is built later, inside the callback. Static fields such as
                // lastSocialTime and the mute setting are read when the callback runs, not when
                // showNotification is called.
                requestBuilder.u(new e.d.a.n.j.c_2() {
                    @Override
                    public void b(Object resource, e.d.a.n.k.b_2 transition) {
                        bigPicture[0] = (Bitmap) resource;
                        BigPictureData pictureData = AppPreferences.getBigPictureData();

                        String channelId = NotificationHelper.createChannel(ctx, pictureData);

                        q pictureStyle = new q();
                        pictureStyle.e = Bitmap.createBitmap(bigPicture[0]);
                        pictureStyle.b = c.i.c.s.d(title);
                        pictureStyle.c_4 = c.i.c.s.d(text);
                        pictureStyle.d = true;

                        Intent intent = new Intent(ctx, MainActivity.class);
                        g0 stackBuilder = new g0(ctx);
                        stackBuilder.e(MainActivity.class);
                        stackBuilder.p.add(intent);
                        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                        String replyLabel = ctx.getString(R.string.reply_label);
                        String replyKey = BigPictureSocialIntentService.EXTRA_COMMENT;

                        HashSet<String> emojis = new HashSet<>();
                        Bundle additionalBundle = new Bundle();
                        if (replyKey == null) {
                            throw new IllegalArgumentException("Result key can't be null");
                        }
                        e0 replyReceiver = new e0(replyKey, replyLabel, pictureData.replies,
                                true, 0, additionalBundle, emojis);

                        PendingIntent replyPI;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Intent replyIntent = new Intent(ctx, BigPictureSocialIntentService.class);
                            replyIntent.setAction(BigPictureSocialIntentService.ACTION_COMMENT);
                            replyPI = PendingIntent.getService(ctx, 0, replyIntent, PendingIntent.FLAG_MUTABLE);
                        }
                        else
                            replyPI = pendingIntent;

                        p.a replyAction = new p.a(R.drawable.ic_reply_white, replyLabel, replyPI);
                        replyAction.a(replyReceiver);
                        replyAction.b();

                        s builder = new s(ctx, channelId);
                        NotificationBuilderHolder.builder = builder;
                        if (builder.l != pictureStyle) {
                            builder.l = pictureStyle;
                            pictureStyle.h(builder);
                        }
                        builder.f(title);
                        builder.e(text);
                        builder.v.icon = R.mipmap.ripple_icon;
                        builder.i(bigPicture[0]);
                        builder.g = pendingIntent;
                        builder.r = c.i.d.a.b(ctx, R.color.colorIconBackground);
                        builder.p = "social";
                        builder.j = pictureData.number;
                        builder.s = pictureData.visibility;

                        if (replyDialogId != null) {
                            intent = new Intent(ctx, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("notf_reply_type", "notf_reply_to");
                            intent.putExtra("notf_reply_title", replyTitle);
                            intent.putExtra("notf_reply_id", replyDialogId);

                            pendingIntent = PendingIntent.getActivity(ctx, 1, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                            builder.a(new p.a(R.drawable.ic_reply_white, "Reply", pendingIntent).b());
                        }

                        if (replyAllDialogId != null) {
                            intent = new Intent(ctx, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("notf_reply_type", "notf_reply_all");
                            intent.putExtra("notf_reply_title", title);
                            intent.putExtra("notf_reply_id", replyAllDialogId);

                            pendingIntent = PendingIntent.getActivity(ctx, 2, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                            builder.a(new p.a(R.drawable.ic_reply_all_white, "Reply All", pendingIntent).b());
                        }

                        long currentTime = System.currentTimeMillis();
                        if (AppPreferences.isMuted() || currentTime <= (NotificationHelper.lastSocialTime + 600000)) {
                            builder.h(Notification.FLAG_ONLY_ALERT_ONCE, true);
                        }
                        else {
                            builder.g(Notification.DEFAULT_ALL);
                            builder.j = Notification.PRIORITY_MAX;
                            NotificationHelper.lastSocialTime = currentTime;
                        }

                        for (String person : pictureData.people) {
                            builder.b(person);
                        }

                        Notification newSocial = builder.c();

                        // Social notifications have their own ID, 988, and their own throttle
                        // time.
                        int SOCIAL_NOTIFICATION_ID = 988;
                        NotificationHelper.notificationManager.a(SOCIAL_NOTIFICATION_ID, newSocial);
                    }

                    @Override
                    public void g(Drawable errorDrawable) {
                        NotificationHelper.showReplyNotification(ctx, title, text, replyTitle, replyDialogId, replyAllDialogId);
                    }
                });
                break;

            case "BIG_TEXT_STYLE":
                showReplyNotification(ctx, title, text, replyTitle, replyDialogId, replyAllDialogId);
                break;

            case "ALERT_STYLE":
                channelSettings = AppPreferences.getBigTextData();
                channelId = createChannel(ctx, channelSettings);

                alertStyle = new r();
                alertStyle.i(text);
                alertStyle.j(title);

                intent = new Intent(ctx, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                pendingIntent = PendingIntent.getActivity(ctx, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                builder = new s(ctx, channelId);
                NotificationBuilderHolder.builder = builder;
                if (builder.l != alertStyle) {
                    builder.l = alertStyle;
                    alertStyle.h(builder);
                }
                builder.f(title);
                builder.e(text);
                builder.v.icon = R.mipmap.ripple_icon;
                builder.g = pendingIntent;
                builder.r = c.i.d.a.b(ctx, R.color.colorIconBackground);
                builder.j = channelSettings.number;
                builder.s = channelSettings.visibility;

                currentTime = System.currentTimeMillis();
                // Alarms use a 10000 ms (10 second) window and, unlike the other styles, ignore
                // the mute setting.
                if (currentTime <= (lastAlarmTime + 10000)) {
                    builder.h(Notification.FLAG_ONLY_ALERT_ONCE, true);
                }
                else {
                    builder.g(Notification.DEFAULT_ALL);
                    builder.j = Notification.PRIORITY_MAX;
                    lastAlarmTime = currentTime;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    builder.p = "alarm";

                Notification newAlert = builder.c();

                NOTIFICATION_ID = 987;
                notificationManager.a(NOTIFICATION_ID, newAlert);
                break;

        }
    }

    /**
     * Posts the big-text notification under ID 987. It adds a Reply action when replyDialogId is
     * non-null and a Reply All action when replyAllDialogId is non-null. Also used when the big
     * picture cannot be loaded.
     */
    public static void showReplyNotification(Context ctx, String title, String text,
                                             String replyTitle, String replyDialogId, String replyAllDialogId) {
        ChannelSettings channelSettings = AppPreferences.getBigTextData();
        String channelId = createChannel(ctx, channelSettings);

        r alertStyle = new r();
        alertStyle.i(text);
        alertStyle.j(title);

        Intent intent = new Intent(ctx, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        s builder = new s(ctx, channelId);
        NotificationBuilderHolder.builder = builder;
        if (builder.l != alertStyle) {
            builder.l = alertStyle;
            alertStyle.h(builder);
        }
        builder.f(title);
        builder.e(text);
        builder.v.icon = R.mipmap.ripple_icon;
        builder.g = pendingIntent;
        builder.r = c.i.d.a.b(ctx, R.color.colorIconBackground);
        builder.j = channelSettings.number;
        builder.s = channelSettings.visibility;

        if (replyDialogId != null) {
            intent = new Intent(ctx, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("notf_reply_type", "notf_reply_to");
            intent.putExtra("notf_reply_title", replyTitle);
            intent.putExtra("notf_reply_id", replyDialogId);

            pendingIntent = PendingIntent.getActivity(ctx, 1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            p.a replyAction = new p.a(R.drawable.ic_reply_white, "Reply", pendingIntent);

            builder.a(replyAction.b());
        }

        if(replyAllDialogId != null)
        {
            intent = new Intent(ctx, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("notf_reply_type", "notf_reply_all");
            intent.putExtra("notf_reply_title", title);
            intent.putExtra("notf_reply_id", replyAllDialogId);

            pendingIntent = PendingIntent.getActivity(ctx, 2, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            p.a replyAction = new p.a(R.drawable.ic_reply_all_white, "Reply All", pendingIntent);

            builder.a(replyAction.b());
        }

        long currentTime = System.currentTimeMillis();
        // Shares lastAlarmTime with ALERT_STYLE but uses the 10 minute window. A reply
        // notification can therefore keep alarms quiet for up to 10 minutes, and an alarm quiets
        // reply notifications the same way.
        if (AppPreferences.isMuted() || currentTime <= (lastAlarmTime + 600000)) {
            builder.h(Notification.FLAG_ONLY_ALERT_ONCE, true);
        }
        else {
            builder.g(Notification.DEFAULT_ALL);
            builder.j = Notification.PRIORITY_MAX;
            lastAlarmTime = currentTime;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            builder.p = "social";

        Notification newAlert = builder.c();

        int NOTIFICATION_ID = 987;
        notificationManager.a(NOTIFICATION_ID, newAlert);
    }

}
