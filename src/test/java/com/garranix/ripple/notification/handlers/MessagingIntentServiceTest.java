/*
 * Drives two notification reply handlers by hand. The first test shows a messaging-style
 * notification under id 989, takes the intent saved in its first action, attaches a typed reply as
 * RemoteInput results, and runs MessagingIntentService on it; the reply must end up as the newest
 * message of the re-posted notification. The second builds a comment intent for
 * BigPictureSocialIntentService directly and checks that the notification it posts under id 988
 * uses a channel the NotificationManager has registered.
 */
package com.garranix.ripple.notification.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.garranix.ripple.service.UpdatesForegroundService;

import app.notifications.NotificationBuilderHolder;
import app.notifications.NotificationHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagingIntentServiceTest {

    @Test
    public void inlineReplyIsAddedToTheConversationNotification() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Robolectric.buildService(UpdatesForegroundService.class).create();
        NotificationHelper.showNotification(app, "MESSAGING_STYLE", null, null, null, null, null, null, null);

        // The first action carries the reply input; its saved intent is what the system would
        // deliver on reply.
        Notification.Action replyAction = shadowOf(notifications).getNotification(989).actions[0];
        Intent reply = shadowOf(replyAction.actionIntent).getSavedIntent();
        Bundle typed = new Bundle();
        typed.putCharSequence(MessagingIntentService.EXTRA_REPLY, "On my way");
        // Uses the action's own RemoteInputs, so the typed text is stored under the key they
        // declare.
        RemoteInput.addResultsToIntent(replyAction.getRemoteInputs(), reply, typed);
        // onHandleIntent is called directly on the test thread, so the notification is updated
        // when it returns.
        Robolectric.buildIntentService(MessagingIntentService.class, reply).create().get().onHandleIntent(reply);

        Parcelable[] messages = shadowOf(notifications).getNotification(989).extras.getParcelableArray(Notification.EXTRA_MESSAGES);
        // EXTRA_MESSAGES holds one Bundle per message with its "text"; the last entry is the
        // newest.
        assertEquals("On my way", ((Bundle) messages[messages.length - 1]).getCharSequence("text").toString());
    }

    @Test
    public void commentOnAPictureNotificationIsPostedOnItsChannel() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Static holder cleared, so the comment is handled with no builder left from an earlier
        // notification.
        NotificationBuilderHolder.builder = null;
        Intent comment = new Intent(app, BigPictureSocialIntentService.class).setAction(BigPictureSocialIntentService.ACTION_COMMENT);
        Bundle typed = new Bundle();
        typed.putCharSequence(BigPictureSocialIntentService.EXTRA_COMMENT, "Nice shot");
        // A RemoteInput keyed EXTRA_COMMENT, so the result lands where the service reads the
        // comment.
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder(BigPictureSocialIntentService.EXTRA_COMMENT).build()}, comment, typed);
        Robolectric.buildIntentService(BigPictureSocialIntentService.class, comment).create().get().onHandleIntent(comment);

        Notification posted = shadowOf(notifications).getNotification(988);
        // getNotificationChannel returns null for an id never created, so this proves the channel
        // was registered.
        assertNotNull(notifications.getNotificationChannel(posted.getChannelId()));
    }
}
