/*
 * Exercises chat notifications while the app is in the background. Setup signs in two users
 * through SignIn, the main user last so ChatManager holds it, opens and closes a chat with the
 * other user, then creates UpdatesForegroundService and calls onUnbind as leaving the app would. A
 * ConversationMessagesHandler built for the other user stands in for that user's device: its
 * messages should raise notification 989 for the main user unless they are system messages. The
 * reply action is followed through MainActivity to MessageListActivity, and the reply sent there
 * must reach the other user's messages node.
 */
package com.garranix.ripple.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import com.garranix.ripple.Host;
import com.garranix.ripple.MainActivity;
import com.garranix.ripple.R;
import com.garranix.ripple.SignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Collections;

import app.chat.GroupChatHelper;
import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.messages.handlers.ConversationMessagesHandler;
import org.ixnoto.android.core.users.models.IChatUser;
import org.ixnoto.android.ui.messages.activities.MessageListActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChatNotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private IChatUser other;
    private ConversationMessagesHandler otherDevice;
    private UpdatesForegroundService service;

    /** The main user has chatted with another user, then left the app: the service unbinds. */
    @Before
    public void appInBackground() {
        FirebaseAuth.getInstance().signOut();
        // Starts from a signed-out, empty database, with queued callbacks run before signing in.
        FirebaseDatabase.getInstance().getReference().removeValue();
        ShadowLooper.idleMainLooper();
        other = signIn("5550000001");
        // Signed in last, so this is ChatManager's logged user for the rest of the test.
        String me = signIn("5551234567").getId();
        // Rooted at apps/<app id> and given the other user, the main user's id and the name "Me";
        // the tests send through it as the other user.
        otherDevice = new ConversationMessagesHandler(FirebaseDatabase.getInstance()
                .getReference("apps").child(ChatManager.Options.appId), other, me, "Me");
        GroupChatHelper.openConversation(other.getId(), other.getFullName());
        // Opening the chat starts MessageListActivity; it is built from that intent and destroyed
        // at once, as if the user read the chat and left.
        Robolectric.buildActivity(MessageListActivity.class, shadowOf(app).getNextStartedActivity()).setup().destroy();

        service = Robolectric.buildService(UpdatesForegroundService.class).create().get();
        // Unbinding is how leaving the app reaches the service.
        service.onUnbind(new Intent(app, UpdatesForegroundService.class));
        // Robolectric's ActivityManager lists no services: report this one in foreground, as
        // onUnbind's startForeground makes it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, UpdatesForegroundService.class);
        running.foreground = true;
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        // Drops any notification raised during setup, so the tests see only what their own
        // messages cause.
        notifications.cancelAll();
    }

    /** Clears the texts of earlier sign-ins, whose codes SignIn could otherwise read. */
    private IChatUser signIn(String number) {
        notifications.cancelAll();
        SignIn.withPhone(number);
        // Returns whoever SignIn left logged in, so the order of calls decides which user
        // ChatManager holds.
        return ChatManager.getInstance().getLoggedUser();
    }

    /** The text of the newest message stored under this node. */
    private static String lastText(DatabaseReference messages) {
        String[] text = new String[1];
        messages.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Keeps overwriting, so the text of the last child in snapshot order wins; null if
                // the node has no children.
                for (DataSnapshot message : snapshot.getChildren()) {
                    text[0] = (String) message.child("text").getValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        ShadowLooper.idleMainLooper();
        return text[0];
    }

    @Test
    public void arrivingMessageIsNotifiedAndItsReplyOpensTheChat() {
        // Sent from the other user's side; the idle delivers it to the main user's listeners,
        // which post notification 989.
        otherDevice.sendMessage(other.getFullName(), "text", "are you there?", "direct", null, null);
        ShadowLooper.idleMainLooper();

        Notification shown = shadowOf(notifications).getNotification(989);
        assertEquals(other.getFullName(), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("are you there?", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent reply = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        // As in StartTest, the updates service is bound before MainActivity is built.
        Host.bindUpdatesService();
        Robolectric.buildActivity(MainActivity.class, reply).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        // MainActivity may start other screens first, so started intents are drained until
        // MessageListActivity appears.
        while (!MessageListActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedActivity();
        }
        MessageListActivity chat = Robolectric.buildActivity(MessageListActivity.class, started).setup().get();
        ((EditText) chat.findViewById(R.id.chat_message_input)).setText("yes");
        chat.findViewById(R.id.chat_message_send).performClick();
        ShadowLooper.idleMainLooper();
        // The reply typed in the chat is stored as the newest message in the other user's messages
        // node.
        assertEquals("yes", lastText(otherDevice.messagesRef));
    }

    @Test
    public void systemMessageIsNotNotified() {
        // Same path as the first test, but sent as a system-type message, which must post nothing
        // under 989.
        otherDevice.sendMessage("System", "system", "You joined", "direct", null, null);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(notifications).getNotification(989));
    }
}
