package com.garranix.ripple.notification.handlers;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import c.i.c.e0;
import c.i.c.g0;
import c.i.c.p;
import c.i.c.q;
import c.i.c.s;
import c.i.c.z;

import com.garranix.ripple.MainActivity;
import com.garranix.ripple.R;

import app.notifications.NotificationBuilderHolder;
import app.notifications.BigPictureData;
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
            if (ACTION_COMMENT.equals(action)) {
                // lets add a new message to the same notification and initiate the notification refresh
                Bundle results = e0.a.b(intent);
                CharSequence commentText = null;
                if (results != null) {
                    commentText = results.getCharSequence(EXTRA_COMMENT);
                }

                if (commentText != null) {
                    // load post data from store
                    s builder = NotificationBuilderHolder.builder;
                    if (builder == null) {

                        BigPictureData appPreferences = AppPreferences.getBigPictureData();
                        String bigText = "Like my shot of Earth?";
                        String userDisplayName = "Bob's Post";

                        q bigPictureStyle = new q();
                        bigPictureStyle.e = BitmapFactory.decodeResource(getResources(), R.drawable.ripple_splash);
                        bigPictureStyle.b = s.d(userDisplayName);
                        bigPictureStyle.c_4 = s.d(bigText);
                        bigPictureStyle.d = true;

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
                        String resultKey = EXTRA_COMMENT;
                        HashSet<String> allowedDataTypes = new HashSet<>();
                        Bundle inputExtras = new Bundle();
                        if (resultKey == null) {
                            throw new IllegalArgumentException("Result key can't be null");
                        }
                        e0 replyInput = new e0(resultKey, replyLabel, appPreferences.replies, true, 0, inputExtras, allowedDataTypes);

                        PendingIntent replyPendingIntent;
                        // From API 24 (N) the reply action sends the typed text straight back to
                        // this service. Below that it only opens MainActivity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Intent replyIntent = new Intent(this, BigPictureSocialIntentService.class);
                            replyIntent.setAction(ACTION_COMMENT);
                            // The intent must be FLAG_MUTABLE so the system can add the
                            // remote-input results to it when the user replies.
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
                        p replyAction = replyActionBuilder.b();

                        // The builder is created with a null channel id.
                        builder = new s(getApplicationContext(), null);
                        NotificationBuilderHolder.builder = builder;
                        // The style is set and linked to the builder only when it is not already
                        // attached.
                        if (builder.l != bigPictureStyle) {
                            builder.l = bigPictureStyle;
                            bigPictureStyle.h(builder);
                        }
                        builder.f(appPreferences.title);
                        builder.e(appPreferences.text);
                        builder.v.icon = R.mipmap.ripple_icon;
                        builder.i(BitmapFactory.decodeResource(getResources(), R.drawable.ripple_splash));
                        builder.g = resultPendingIntent;
                        builder.r = getResources().getColor(R.color.colorIconBackground);
                        // The number on the notification is fixed at "1".
                        builder.k(Integer.toString(1));
                        builder.a(replyAction);
                        builder.p = "social";
                        builder.j = 1;
                        builder.s = 0;

                        for (String contact : appPreferences.people) {
                            builder.b(contact);
                        }
                    }

                    // Only the newest comment is kept in this array. Earlier comments are
                    // replaced, not added.
                    builder.n = new CharSequence[]{commentText};

                    // Build a new notification, which informs the user that the system handled their interaction with the previous notification.
                    Notification newMessageNotification = builder.c();

                    Context context = getApplicationContext();
                    z notificationManager = new z(context);

                    // Issue the new notification
                    notificationManager.a(988,
                            newMessageNotification);
                }
            }
        }
    }
}
