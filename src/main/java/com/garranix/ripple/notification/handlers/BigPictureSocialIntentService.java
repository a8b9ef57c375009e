/*
 * Takes a comment typed into a notification's inline reply and posts the notification again with
 * that comment shown as reply history. On the first reply it builds a big-picture notification
 * from stored preference data, with a reply action that sends later replies back to this same
 * service, and it stores the builder in the static NotificationBuilderHolder. Later replies reuse
 * that cached builder and only swap in the newest comment. Every post uses one fixed notification
 * id, so it replaces the one shown before.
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
import androidx.core.app.RemoteInput;
import androidx.core.app.TaskStackBuilder;

import com.garranix.ripple.MainActivity;
import com.garranix.ripple.R;

import app.notifications.NotificationBuilderHolder;
import app.notifications.BigPictureData;
import app.notifications.NotificationHelper;
import app.preferences.AppPreferences;

import java.util.HashSet;

/**
 * Handle a new comment reply in the received notification
 * Build a new message notification every time user replies to the original notification
 */
public class BigPictureSocialIntentService extends IntentService {
    public static final String TAG = BigPictureSocialIntentService.class.getSimpleName();
    public static final String LOG_TAG = TAG;
    public static final String ACTION_COMMENT =
            LOG_TAG + ".action.COMMENT";
    public static final String EXTRA_COMMENT =
            LOG_TAG + ".extra.COMMENT";

    public BigPictureSocialIntentService() {
        super("BigPictureSocialIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Intents with any other action, or with no action, are ignored.
            if (ACTION_COMMENT.equals(action)) {
                // lets add a new message to the same notification and initiate the notification refresh
                Bundle results = RemoteInput.getResultsFromIntent(intent);
                CharSequence commentText = null;
                // results is null when the intent carries no remote input, and then nothing is
                // posted.
                if (results != null) {
                    commentText = results.getCharSequence(EXTRA_COMMENT);
                }

                if (commentText != null) {
                    // load post data from store
                    NotificationCompat.Builder builder = NotificationBuilderHolder.builder;
                    // The builder lives in a static holder that MessagingIntentService also reads
                    // and writes, so whichever service builds it first sets it up for both. A
                    // non-null builder skips all of the setup below.
                    if (builder == null) {

                        BigPictureData appPreferences = AppPreferences.getBigPictureData();
                        String bigText = "Like my shot of Earth?";
                        String userDisplayName = "Bob's Post";

                        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                        bigPictureStyle.picture = BitmapFactory.decodeResource(getResources(), R.drawable.ripple_splash);
                        // limitCharSequenceLength caps the title and the summary at the library's
                        // maximum length, so oversized text is cut rather than passed on.
                        bigPictureStyle.bigContentTitle = NotificationCompat.Builder.limitCharSequenceLength(userDisplayName);
                        bigPictureStyle.summaryText = NotificationCompat.Builder.limitCharSequenceLength(bigText);
                        // Marking the summary as set makes the style write it into the expanded
                        // notification.
                        bigPictureStyle.summaryTextSet = true;

                        // Create an intent that opens the main activity
                        Intent main = new Intent(this, MainActivity.class);

                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                        stackBuilder.addParentStack(MainActivity.class);
                        stackBuilder.intents.add(main);

                        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching
                        // PendingIntent. Before Android N this same intent also serves as the
                        // reply target, so it must be mutable to receive reply results.
                        PendingIntent resultPendingIntent =
                                PendingIntent.getActivity(this, 0, main, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                        String replyLabel = getString(R.string.reply_label);
                        String resultKey = EXTRA_COMMENT;
                        HashSet<String> allowedDataTypes = new HashSet<>();
                        Bundle inputExtras = new Bundle();
                        if (resultKey == null) {
                            throw new IllegalArgumentException("Result key can't be null");
                        }
                        // The reply field offers appPreferences.replies as choices. The true
                        // argument allows free-form text beside those choices, 0 sends a choice
                        // without a forced edit step, and the empty extras and type set add no
                        // extra input data.
                        RemoteInput replyInput = new RemoteInput(resultKey, replyLabel, appPreferences.replies, true, 0, inputExtras, allowedDataTypes);

                        PendingIntent replyPendingIntent;
                        // From Android N on, an inline reply delivers the typed text straight back
                        // to this service under ACTION_COMMENT. Earlier versions fall back to
                        // opening MainActivity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Intent replyIntent = new Intent(this, BigPictureSocialIntentService.class);
                            replyIntent.setAction(ACTION_COMMENT);
                            // FLAG_MUTABLE lets the system add the RemoteInput results to this
                            // intent before it is sent.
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
                        NotificationCompat.Action replyAction = replyActionBuilder.build();

                        builder = new NotificationCompat.Builder(getApplicationContext(), NotificationHelper.createChannel(this, appPreferences));
                        NotificationBuilderHolder.builder = builder;
                        // A new builder has no style yet, so this always attaches bigPictureStyle
                        // and links the style back to its builder.
                        if (builder.style != bigPictureStyle) {
                            builder.style = bigPictureStyle;
                            bigPictureStyle.setBuilder(builder);
                        }
                        builder.setContentTitle(appPreferences.title);
                        builder.setContentText(appPreferences.text);
                        builder.notification.icon = R.mipmap.ripple_icon;
                        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ripple_splash));
                        builder.contentIntent = resultPendingIntent;
                        builder.color = getResources().getColor(R.color.colorIconBackground);
                        // The sub text is fixed at "1" and is not a count of the comments.
                        builder.setSubText(Integer.toString(1));
                        builder.addAction(replyAction);
                        builder.category = "social";
                        builder.priority = 1;
                        builder.visibility = 0;

                        // Each stored contact string is added as a person on the notification, in
                        // list order.
                        for (String contact : appPreferences.people) {
                            builder.addPerson(contact);
                        }
                    }

                    // Reply history holds only the latest comment. Each reply overwrites the array
                    // instead of adding to it, so earlier comments drop out of the shown history.
                    builder.remoteInputHistory = new CharSequence[]{commentText};

                    // Build a new notification, which informs the user that the system handled their interaction with the previous notification.
                    Notification newMessageNotification = builder.build();

                    Context context = getApplicationContext();
                    // Posting under the fixed id 988 replaces any notification already shown with
                    // that id, instead of adding another.
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

                    // Issue the new notification
                    notificationManager.notify(988,
                            newMessageNotification);
                }
            }
        }
    }
}
