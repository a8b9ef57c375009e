/*
 * Takes a reply typed into a messaging notification and posts the conversation again with that
 * reply added as a new message. On the first reply it builds a MessagingStyle notification from
 * stored conversation data, with a reply action that sends later replies back here. It caches the
 * builder in the static NotificationBuilderHolder, which BigPictureSocialIntentService also uses.
 * Every reply then builds the cached notification, recovers its style from the built extras, adds
 * the reply to that recovered MessagingStyle and sets it back on the builder. It posts under a
 * fixed id, so the shown notification is replaced.
 */
package com.garranix.ripple.notification.handlers;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;
import androidx.core.app.TaskStackBuilder;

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
            // Only ACTION_REPLY is handled; any other action, or no action, does nothing.
            if (ACTION_REPLY.equals(action)) {
                // lets add a new message to the same notification and initiate the notification refresh
                Bundle results = RemoteInput.getResultsFromIntent(intent);
                CharSequence answerText = null;
                if (results != null) {
                    answerText = results.getCharSequence(EXTRA_REPLY);
                }

                // No reply text means the intent carried no remote input, and then nothing is
                // changed or posted.
                if (answerText != null) {
                    // load conversation data from store
                    NotificationCompat.Builder builder = NotificationBuilderHolder.builder;
                    // -1 stays only if the compat template name matches none of the five styles
                    // that the switch below maps to 0 through 4.
                    int templateIndex = -1;
                    // Setup runs only while no builder is cached. Later replies, or a builder left
                    // by BigPictureSocialIntentService, go straight to style recovery.
                    if (builder == null) {
                        Context context = getApplicationContext();
                        ConversationData mConversationData = AppPreferences.getMessagingData(context);
                        String channel = NotificationHelper.createChannel(this, mConversationData);
                        String userDisplayName = mConversationData.title;

                        // mConversationData.user is the person the style speaks for, and each
                        // stored message is added to the style in list order.
                        NotificationCompat.MessagingStyle messagingStyle = new NotificationCompat.MessagingStyle(mConversationData.user);
                        messagingStyle.conversationTitle = userDisplayName;
                        for (NotificationCompat.MessagingStyle.Message notMessage : mConversationData.messages) {
                            messagingStyle.addMessage(notMessage);
                        }
                        // More than one person marks a group conversation; with one person or none
                        // it is shown as one-to-one.
                        messagingStyle.setGroupConversation(mConversationData.people.size() > 1);

                        // Create an intent that opens the main activity
                        Intent main = new Intent(this, MainActivity.class);

                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                        stackBuilder.addParentStack(MainActivity.class);
                        stackBuilder.intents.add(main);

                        PendingIntent resultPendingIntent =
                                PendingIntent.getActivity(this, 0, main, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                        String replyLabel = getString(R.string.reply_label);
                        String resultKey = EXTRA_REPLY;
                        HashSet<String> allowedDataTypes = new HashSet<>();
                        Bundle inputExtras = new Bundle();
                        if (resultKey == null) {
                            throw new IllegalArgumentException("Result key can't be null");
                        }
                        // The choices come from mConversationData.replies. Free-form text is
                        // allowed, and 0 sends a choice without a forced edit step.
                        RemoteInput replyInput = new RemoteInput(resultKey, replyLabel, mConversationData.replies, true, 0, inputExtras, allowedDataTypes);

                        PendingIntent replyPendingIntent;
                        // From Android N on, the reply action sends the typed text back to this
                        // service. Earlier versions only open MainActivity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Intent replyIntent = new Intent(this, MessagingIntentService.class);
                            replyIntent.setAction(ACTION_REPLY);
                            // The PendingIntent must be mutable so the system can attach the
                            // RemoteInput results that onHandleIntent reads.
                            replyPendingIntent = PendingIntent.getService(this, 0, replyIntent, PendingIntent.FLAG_MUTABLE);
                        } else {
                            replyPendingIntent = resultPendingIntent;
                        }

                        // Create the reply action and add the remote input.
                        NotificationCompat.Action.Builder replyActionBuilder =
                                new NotificationCompat.Action.Builder
                                        (R.drawable.ic_reply_white,
                                                replyLabel, replyPendingIntent);
                        replyActionBuilder.addRemoteInput(replyInput);
                        // The reply is handled in the background, so the action is marked as not
                        // opening any screen.
                        replyActionBuilder.showsUserInterface = false;
                        // allowGeneratedReplies lets the system offer suggested replies for this
                        // action.
                        replyActionBuilder.allowGeneratedReplies = true;
                        // Semantic action 1 is the reply action, which tells the system what the
                        // button does.
                        replyActionBuilder.semanticAction = 1;
                        NotificationCompat.Action replyAction = replyActionBuilder.build();

                        builder = new NotificationCompat.Builder(getApplicationContext(), channel);
                        NotificationBuilderHolder.builder = builder;
                        // A new builder has no style, so the conversation style is always attached
                        // and linked back to it here.
                        if (builder.style != messagingStyle) {
                            builder.style = messagingStyle;
                            messagingStyle.setBuilder(builder);
                        }
                        builder.setContentTitle(userDisplayName);
                        builder.setContentText(mConversationData.text);
                        builder.notification.icon = R.mipmap.ripple_icon;
                        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ripple_splash));
                        builder.contentIntent = resultPendingIntent;
                        // -1 sets every default bit, so the default sound, vibration and lights
                        // all apply.
                        builder.setDefaults(-1);
                        builder.color = androidx.core.content.ContextCompat.getColor(context, R.color.colorIconBackground);
                        // The sub text is the stored message count; for example, three messages
                        // show "3". Replies added later do not change it.
                        builder.setSubText(Integer.toString(mConversationData.messages.size()));
                        builder.addAction(replyAction);
                        builder.category = "msg";
                        // The priority and lock-screen visibility are taken as stored in the
                        // conversation data.
                        builder.priority = mConversationData.number;
                        builder.visibility = mConversationData.visibility;

                        // Each participant's uri is added to the builder in list order.
                        for (Person person : mConversationData.people) {
                            builder.addPerson(person.getUri());
                        }
                    }

                    // check what template style the built notification uses
                    Bundle extras = builder.build().extras;
                    // The style is read back from the extras of a newly built notification, so the
                    // same recovery runs whether the builder was just made or cached from an
                    // earlier reply.
                    NotificationCompat.Style styleIn;
                    if (extras != null) {
                        // Compat styles record their class name under this key when the
                        // notification is built. For a builder styled with MessagingStyle, the key
                        // names NotificationCompat$MessagingStyle, which the switch maps to index
                        // 4.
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
                            // Each index gets a new, empty style of the matching type. -1 leaves
                            // styleIn null, so the extras checks below get a turn.
                            if (templateIndex == 0) {
                                styleIn = new NotificationCompat.DecoratedCustomViewStyle();
                            } else if (templateIndex == 1) {
                                styleIn = new NotificationCompat.BigPictureStyle();
                            } else if (templateIndex == 2) {
                                styleIn = new NotificationCompat.InboxStyle();
                            } else if (templateIndex == 3) {
                                styleIn = new NotificationCompat.BigTextStyle();
                            } else if (templateIndex == 4) {
                                styleIn = new NotificationCompat.MessagingStyle();
                            } else {
                                styleIn = null;
                            }
                        } else {
                            styleIn = null;
                        }
                        // fall back to guessing the style from the extras
                        if (styleIn == null) {
                            // Either messaging key marks a messaging notification outright.
                            // Otherwise the picture, big text and text line keys are tried in that
                            // order, and then the platform template name.
                            if (!extras.containsKey("android.selfDisplayName")
                                    && !extras.containsKey("android.messagingStyleUser")) {
                                if (extras.containsKey("android.picture")) {
                                    styleIn = new NotificationCompat.BigPictureStyle();
                                } else if (extras.containsKey("android.bigText")) {
                                    styleIn = new NotificationCompat.BigTextStyle();
                                } else if (extras.containsKey("android.textLines")) {
                                    styleIn = new NotificationCompat.InboxStyle();
                                } else {
                                    String platformTemplate = extras.getString("android.template");
                                    if (platformTemplate != null) {
                                        int sdkInt = Build.VERSION.SDK_INT;
                                        if (platformTemplate.equals(Notification.BigPictureStyle.class.getName())) {
                                            styleIn = new NotificationCompat.BigPictureStyle();
                                        } else if (platformTemplate.equals(Notification.BigTextStyle.class.getName())) {
                                            styleIn = new NotificationCompat.BigTextStyle();
                                        } else if (platformTemplate.equals(Notification.InboxStyle.class.getName())) {
                                            styleIn = new NotificationCompat.InboxStyle();
                                        } else if (sdkInt >= Build.VERSION_CODES.N) {
                                            if (platformTemplate.equals(Notification.MessagingStyle.class.getName())) {
                                                styleIn = new NotificationCompat.MessagingStyle();
                                            } else if (platformTemplate.equals(Notification.DecoratedCustomViewStyle.class
                                                    .getName())) {
                                                styleIn = new NotificationCompat.DecoratedCustomViewStyle();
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
                                styleIn = new NotificationCompat.MessagingStyle();
                            }
                        }
                        if (styleIn != null) {
                            try {
                                // restoreFromCompatExtras fills the empty style from the extras;
                                // for example, a MessagingStyle gets back its user, title and
                                // messages. A ClassCastException from mismatched extras discards
                                // the style.
                                styleIn.restoreFromCompatExtras(extras);
                            } catch (ClassCastException e) {
                                styleIn = null;
                            }
                        } else {
                            styleIn = null;
                        }
                    } else {
                        styleIn = null;
                    }
                    NotificationCompat.MessagingStyle messagingStyle = null;
                    // Only a MessagingStyle recovered from the extras is kept. Any other recovered
                    // style is set aside here.
                    if (styleIn instanceof NotificationCompat.MessagingStyle)
                        messagingStyle = (NotificationCompat.MessagingStyle) styleIn;

                    // Add the reply as a new message
                    messagingStyle.addMessage(new NotificationCompat.MessagingStyle.Message(answerText, System.currentTimeMillis(), null));
                    // The reply was added with a null sender, which MessagingStyle shows as sent
                    // by the device user, stamped with the current time. The recovered style is a
                    // new object, so this puts it on the builder and links it back, and the cached
                    // builder carries the added reply into the next call.
                    if (builder.style != messagingStyle) {
                        builder.style = messagingStyle;
                        messagingStyle.setBuilder(builder);
                    }

                    // Build a new notification, which informs the user that the system handled their interaction with the previous notification.
                    Notification newMessageNotification = builder.build();

                    Context context = getApplicationContext();
                    // The fixed id 989 makes each post replace the previous conversation
                    // notification, instead of stacking beside it.
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

                    // Issue the new notification
                    notificationManager.notify(989,
                            newMessageNotification);
                }
            }
        }
    }
}
