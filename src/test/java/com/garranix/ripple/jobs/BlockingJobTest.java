/*
 * Checks BlockingJob against a chat backend seeded in the database: a ChatManager started for user
 * "me", with three direct chats (bob, dave, carol) and one group chat (team), each holding a
 * conversation node and one message. The job gets a comma-separated id list and is run directly
 * through onRun, then the database and ChatManager's conversations handler are read back. The
 * value helper reads a node by attaching a single-value listener and idling the main looper, so
 * each check sees the database after the job's writes.
 */
package com.garranix.ripple.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;


import android.app.Application;

import com.garranix.ripple.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.ChatUser;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BlockingJobTest {

    /**
     * The logged user's node, apps/<chat app id>/users/me; its last segment matches the id given
     * to ChatManager.start.
     */
    private DatabaseReference me;

    @Before
    public void startChat() {
        Application app = RuntimeEnvironment.getApplication();
        // Wiped first so chats from earlier tests don't count toward the handler's sizes.
        FirebaseDatabase.getInstance().getReference().removeValue();
        // The chat configuration AppContext.onCreate builds.
        ChatManager.Options.Builder builder = new ChatManager.Options.Builder(app.getString(R.string.chat_firebase_appId));
        builder.databaseUrl = app.getString(R.string.chat_firebase_url);
        builder.storageBucket = app.getString(R.string.chat_firebase_storage_bucket);
        ChatUser user = new ChatUser();
        user.setId("me");
        user.setFullName("Me");
        ChatManager.start(app, new ChatManager.Options(builder), user);

        me = FirebaseDatabase.getInstance().getReference("apps/" + app.getString(R.string.chat_firebase_appId) + "/users/me");
        chatWith("bob", "direct");
        chatWith("dave", "direct");
        chatWith("carol", "direct");
        chatWith("team", "group");
        // Lets the writes and ChatManager's listeners deliver, so the handler holds all four
        // conversations before a test starts.
        ShadowLooper.idleMainLooper();
    }

    private void chatWith(String id, String channelType) {
        Map<String, Object> conversation = new HashMap<>();
        conversation.put("recipient", id);
        conversation.put("channel_type", channelType);
        // Every chat gets the same timestamp, 1.
        conversation.put("timestamp", 1L);
        me.child("conversations").child(id).setValue(conversation);
        me.child("messages").child(id).child("m1").child("text").setValue("hi");
    }

    /** The node's value as the database holds it now, or null. */
    private static Object value(DatabaseReference ref) {
        // A one-element array, as the anonymous listener can only write through an effectively
        // final local; it stays null if no callback runs during the idle.
        Object[] value = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        ShadowLooper.idleMainLooper();
        return value[0];
    }

    @Test
    public void removesDirectChatsWithBlockedPeopleOnly() throws Throwable {
        // Lists bob and dave, both direct, and team, a group chat; only the direct ones are
        // expected to go.
        new BlockingJob("bob,dave,team", "BLOCKING_JOB").onRun();
        ShadowLooper.idleMainLooper();

        for (String id : new String[]{"bob", "dave"}) {
            assertNull(id, value(me.child("conversations").child(id)));
            assertNull(id, value(me.child("messages").child(id)));
        }
        for (String id : new String[]{"carol", "team"}) {
            assertNotNull(id, value(me.child("conversations").child(id)));
            assertNotNull(id, value(me.child("messages").child(id)));
        }
        // Two left in memory: carol, who was not listed, and team, a group.
        assertEquals(2, ChatManager.getInstance().getConversationsHandler().conversations.size());
    }

    @Test
    public void noBlockedIdsLeavesEveryChat() throws Throwable {
        // A null list is accepted and removes nothing: all four chats stay in the handler and
        // under the conversations node.
        new BlockingJob(null, "BLOCKING_JOB").onRun();
        ShadowLooper.idleMainLooper();

        assertEquals(4, ChatManager.getInstance().getConversationsHandler().conversations.size());
        assertEquals(4, ((Map<?, ?>) value(me.child("conversations"))).size());
    }
}
