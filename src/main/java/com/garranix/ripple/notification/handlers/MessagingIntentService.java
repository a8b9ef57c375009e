package com.garranix.ripple.notification.handlers;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import c.i.c.c0;
import c.i.c.e0;
import c.i.c.g0;
import c.i.c.p;
import c.i.c.q;
import c.i.c.r;
import c.i.c.s;
import c.i.c.t;
import c.i.c.u;
import c.i.c.v;
import c.i.c.w;
import c.i.c.z;

import com.garranix.ripple.MainActivity;
import com.garranix.ripple.R;

import app.notifications.ConversationData;
import app.notifications.NotificationBuilderHolder;
import app.notifications.NotificationHelper;
import app.preferences.AppPreferences;

import java.util.HashSet;

/**
 * Handle a new comment reply in the received notification
 * Build a new message notification every time user replies to the original notification
 */
public class MessagingIntentService extends IntentService {

    public static final String TAG = MessagingIntentService.class.getSimpleName();
    public static final String LOG_TAG = TAG;
    public static final String ACTION_REPLY =
            LOG_TAG + ".action.REPLY";
    public static final String EXTRA_REPLY =
            LOG_TAG + ".extra.REPLY";

    public MessagingIntentService() {
        super("MessagingIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_REPLY.equals(action)) {
                // lets add a new message to the same notification and initiate the notification refresh
                Bundle results = e0.a.b(intent);
                CharSequence answerText = null;
                if (results != null) {
                    answerText = results.getCharSequence(EXTRA_REPLY);
                }

                if (answerText != null) {
                    // load conversation data from store
                    s builder = NotificationBuilderHolder.builder;
                    // -1 means no known compat template name was found. The switch below sets 0 to
                    // 4.
                    int templateIndex = -1;
                    // The builder is built from the stored conversation data only once. After
                    // that, every reply reuses the shared builder, so later changes to the stored
                    // data do not show.
                    if (builder == null) {
                        Context context = getApplicationContext();
                        ConversationData mConversationData = AppPreferences.getMessagingData(context);
                        String channel = NotificationHelper.createChannel(this, mConversationData);
                        String userDisplayName = mConversationData.title;

                        v messagingStyle = new v(mConversationData.user);
                        messagingStyle.h = userDisplayName;
                        // Stored messages are added in list order, which becomes their order in
                        // the style.
                        for (v.a notMessage : mConversationData.messages) {
                            messagingStyle.i(notMessage);
                        }
                        // More than one participant turns on the group-conversation setting.
                        messagingStyle.k(mConversationData.people.size() > 1);

                        // Create an intent that opens the main activity
                        Intent main = new Intent(this, MainActivity.class);

                        g0 stackBuilder = new g0(this);
                        stackBuilder.e(MainActivity.class);
                        stackBuilder.p.add(main);

                        // FLAG_UPDATE_CURRENT replaces the extras of any matching pending intent
                        // with request code 0.
                        PendingIntent resultPendingIntent =
                                PendingIntent.getActivity(this, 0, main, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                        String replyLabel = getString(R.string.reply_label);
                        String resultKey = EXTRA_REPLY;
                        HashSet<String> allowedDataTypes = new HashSet<>();
                        Bundle inputExtras = new Bundle();
                        if (resultKey == null) {
                            throw new IllegalArgumentException("Result key can't be null");
                        }
                        e0 replyInput = new e0(resultKey, replyLabel, mConversationData.replies, true, 0, inputExtras, allowedDataTypes);

                        PendingIntent replyPendingIntent;
                        // From API 24 (N) the reply goes straight back to this service as
                        // ACTION_REPLY. Below that, the reply button only opens MainActivity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Intent replyIntent = new Intent(this, MessagingIntentService.class);
                            replyIntent.setAction(ACTION_REPLY);
                            // FLAG_MUTABLE lets the system add the remote-input results to this
                            // intent.
                            replyPendingIntent = PendingIntent.getService(this, 0, replyIntent, PendingIntent.FLAG_MUTABLE);
                        } else {
                            replyPendingIntent = resultPendingIntent;
                        }

                        // Create the reply action and add the remote input.
                        p.a replyActionBuilder =
                                new p.a
                                        (R.drawable.ic_reply_white,
                                                replyLabel, replyPendingIntent);
                        replyActionBuilder.a(replyInput);
                        replyActionBuilder.h = false;
                        replyActionBuilder.d = true;
                        replyActionBuilder.g = 1;
                        p replyAction = replyActionBuilder.b();

                        builder = new s(getApplicationContext(), channel);
                        NotificationBuilderHolder.builder = builder;
                        if (builder.l != messagingStyle) {
                            builder.l = messagingStyle;
                            messagingStyle.h(builder);
                        }
                        builder.f(userDisplayName);
                        builder.e(mConversationData.text);
                        builder.v.icon = R.mipmap.ripple_icon;
                        builder.i(BitmapFactory.decodeResource(getResources(), R.drawable.ripple_splash));
                        builder.g = resultPendingIntent;
                        builder.g(-1);
                        builder.r = c.i.d.a.b(context, R.color.colorIconBackground);
                        // The count is the number of stored messages when the builder is first
                        // made, for example "3" for three messages. Later replies do not change
                        // it.
                        builder.k(Integer.toString(mConversationData.messages.size()));
                        builder.a(replyAction);
                        builder.p = "msg";
                        builder.j = mConversationData.number;
                        builder.s = mConversationData.visibility;

                        // Each participant's value c is added to the builder in list order.
                        for (c0 person : mConversationData.people) {
                            builder.b(person.c);
                        }
                    }

                    // check what template style the built notification uses
                    Bundle extras = builder.c().extras;
                    w styleIn;
                    if (extras != null) {
                        // The key holds the compat style's class name. Each known name maps to an
                        // index from 0 to 4, and each index maps to a new, empty style object.
                        String templateClass = extras.getString("androidx.core.app.extra.COMPAT_TEMPLATE");
                        if (templateClass != null) {
                            switch (templateClass) {
                                case "androidx.core.app.NotificationCompat$DecoratedCustomViewStyle":
                                    templateIndex = 0;
                                    break;
                                case "androidx.core.app.NotificationCompat$BigPictureStyle":
                                    templateIndex = 1;
                                    break;
                                case "androidx.core.app.NotificationCompat$InboxStyle":
                                    templateIndex = 2;
                                    break;
                                case "androidx.core.app.NotificationCompat$BigTextStyle":
                                    templateIndex = 3;
                                    break;
                                case "androidx.core.app.NotificationCompat$MessagingStyle":
                                    templateIndex = 4;
                                    break;
                                default:
                                    break;
                            }
                            if (templateIndex == 0) {
                                styleIn = new t();
                            } else if (templateIndex == 1) {
                                styleIn = new q();
                            } else if (templateIndex == 2) {
                                styleIn = new u();
                            } else if (templateIndex == 3) {
                                styleIn = new r();
                            } else if (templateIndex == 4) {
                                styleIn = new v();
                            } else {
                                styleIn = null;
                            }
                        } else {
                            styleIn = null;
                        }
                        // fall back to guessing the style from the extras
                        if (styleIn == null) {
                            if (!extras.containsKey("android.selfDisplayName")
                                    && !extras.containsKey("android.messagingStyleUser")) {
                                if (extras.containsKey("android.picture")) {
                                    styleIn = new q();
                                } else if (extras.containsKey("android.bigText")) {
                                    styleIn = new r();
                                } else if (extras.containsKey("android.textLines")) {
                                    styleIn = new u();
                                } else {
                                    String platformTemplate = extras.getString("android.template");
                                    if (platformTemplate != null) {
                                        int sdkInt = Build.VERSION.SDK_INT;
                                        if (platformTemplate.equals(Notification.BigPictureStyle.class.getName())) {
                                            styleIn = new q();
                                        } else if (platformTemplate.equals(Notification.BigTextStyle.class.getName())) {
                                            styleIn = new r();
                                        } else if (platformTemplate.equals(Notification.InboxStyle.class.getName())) {
                                            styleIn = new u();
                                        } else if (sdkInt >= 24) {
                                            if (platformTemplate.equals(Notification.MessagingStyle.class.getName())) {
                                                styleIn = new v();
                                            } else if (platformTemplate.equals(Notification.DecoratedCustomViewStyle.class
                                                    .getName())) {
                                                styleIn = new t();
                                            } else {
                                                styleIn = null;
                                            }
                                        } else {
                                            styleIn = null;
                                        }
                                    } else {
                                        styleIn = null;
                                    }
                                }
                            } else {
                                styleIn = new v();
                            }
                        }
                        if (styleIn != null) {
                            try {
                                // This fills the new style from the extras. A ClassCastException
                                // is treated as an unusable style and gives null.
                                styleIn.g(extras);
                            } catch (ClassCastException e) {
                                styleIn = null;
                            }
                        } else {
                            styleIn = null;
                        }
                    } else {
                        styleIn = null;
                    }
                    v messagingStyle = null;
                    // Only a v recovered from the extras is kept. Any other recovered style is set
                    // aside here.
                    if (styleIn instanceof v)
                        messagingStyle = (v) styleIn;

                    // Add the reply as a new message
                    messagingStyle.i(new v.a(answerText, System.currentTimeMillis(), null));
                    // The recovered style replaces the builder's current style, so the rebuilt
                    // notification shows the earlier messages plus this reply.
                    if (builder.l != messagingStyle) {
                        builder.l = messagingStyle;
                        messagingStyle.h(builder);
                    }

                    // Build a new notification, which informs the user that the system handled their interaction with the previous notification.
                    Notification newMessageNotification = builder.c();

                    Context context = getApplicationContext();
                    z notificationManager = new z(context);

                    // Issue the new notification
                    notificationManager.a(989,
                            newMessageNotification);
                }
            }
        }
    }
}
