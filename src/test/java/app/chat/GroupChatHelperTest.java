/*
 * Runs GroupChatHelper under Robolectric with two phone users, checking what MessageListActivity
 * shows after chats are opened and messages sent. Each test starts from a signed-out, emptied
 * database with the second user signed in last, and switches users by signing in again. Started
 * activities are taken from the shadow application and built by hand. The main looper is idled
 * after each step so queued work lands before the asserts.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garranix.ripple.R;
import com.garranix.ripple.SignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.chat_groups.models.ChatGroup;
import org.ixnoto.android.ui.messages.activities.MessageListActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GroupChatHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private String other;
    private String me;

    @Before
    public void twoUsers() {
        // Signing out, clearing the root reference and idling the looper keep groups and messages
        // from earlier tests out of this one.
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().removeValue();
        ShadowLooper.idleMainLooper();
        // me is signed in last, so each test starts as that user.
        other = signIn("5550000001");
        me = signIn("5551234567");
    }

    /** Clears the texts of earlier sign-ins, whose codes SignIn could otherwise read. */
    private String signIn(String number) {
        app.getSystemService(NotificationManager.class).cancelAll();
        SignIn.withPhone(number);
        return ChatManager.getInstance().getLoggedUser().getId();
    }

    /** The message screen the last call started. */
    private MessageListActivity openedScreen() {
        // getNextStartedActivity takes the intent off the queue, so each call sees the next
        // started screen.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("no chat opened", started);
        MessageListActivity screen = Robolectric.buildActivity(MessageListActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static String lastText(MessageListActivity screen) {
        RecyclerView list = screen.findViewById(R.id.chat_messages_list);
        // The last child of the list is the newest message shown; an empty list gives null here,
        // and the test fails with an exception.
        TextView text = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.chat_message_text);
        return text.getText().toString();
    }

    @Test
    public void messageSentInADirectChatReachesTheOtherSide() {
        // Opening as the other user first gives a screen of the conversation from that side, which
        // stays open after switching back.
        signIn("5550000001");
        GroupChatHelper.openConversation(me, "Me");
        MessageListActivity otherScreen = openedScreen();
        signIn("5551234567");

        GroupChatHelper.openConversation(other, "Other");
        MessageListActivity myScreen = openedScreen();
        ((EditText) myScreen.findViewById(R.id.chat_message_input)).setText("see you at noon");
        myScreen.findViewById(R.id.chat_message_send).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("see you at noon", lastText(myScreen));
        assertEquals("see you at noon", lastText(otherScreen));
    }

    @Test
    public void groupChatOpensAndSystemMessageArrives() {
        // A one-slot array lets the lambda hand back the group; it is read right after the call,
        // so the callback must have run by then.
        ChatGroup[] created = new ChatGroup[1];
        Map<String, Integer> members = new HashMap<>();
        members.put(me, 1);
        members.put(other, 1);
        ChatManager.getInstance().getGroupsSyncronizer().createChatGroup("Team", members, null, "review",
                (group, e) -> created[0] = group);

        GroupChatHelper.openGroupChat(app, created[0].getGroupId(), "Team", null, null);
        MessageListActivity screen = openedScreen();
        assertEquals("Team", screen.toolbar.getTitle().toString());

        // The system message type CREATE-REVIEW-GROUP is expected to show as the text User
        // Reviews.
        GroupChatHelper.sendGroupSystemMessage(app, "CREATE-REVIEW-GROUP", created[0].getGroupId(), false, null, 0, null, "Team");
        ShadowLooper.idleMainLooper();
        assertEquals("User Reviews", lastText(screen));
    }

    @Test
    public void groupsMadeByAnotherUserOpenForTheirMembersOnly() {
        signIn("5550000001");
        // Both groups are made while the other user is signed in, and only the first includes me.
        String mine = makeGroup("Ours", me, other);
        String theirs = makeGroup("Theirs", other);
        signIn("5551234567");
        ShadowLooper.idleMainLooper();

        GroupChatHelper.openGroupChat(app, mine, "Ours", null, null);
        assertEquals("Ours", openedScreen().toolbar.getTitle().toString());
        GroupChatHelper.openGroupChat(app, theirs, "Theirs", null, null);
        ShadowLooper.idleMainLooper();
        // No started intent means the helper opened no screen for a group the user is not in.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A group of the signed-in user's with these members; its id. */
    private static String makeGroup(String name, String... memberIds) {
        // Each member maps to 1, as in groupChatOpensAndSystemMessageArrives, but the group type
        // here is normal.
        Map<String, Integer> members = new HashMap<>();
        for (String id : memberIds) {
            members.put(id, 1);
        }
        ChatGroup[] created = new ChatGroup[1];
        ChatManager.getInstance().getGroupsSyncronizer().createChatGroup(name, members, null, "normal",
                (group, e) -> created[0] = group);
        return created[0].getGroupId();
    }
}
