// Stand-in replacement for the chat SDK: the logged user's conversation list, kept in step with
// apps/<appId>/users/<uid>/conversations/<conversationId> (fields recipient, recipient_fullname,
// sender, sender_fullname, last_message_text, channel_type, group_type, timestamp, is_new).
package org.ixnoto.android.core.conversations;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.ixnoto.android.core.conversations.listeners.ConversationsListener;
import org.ixnoto.android.core.conversations.models.Conversation;
import org.ixnoto.android.core.exception.ChatRuntimeException;

public class ConversationsHandler {

    /**
     * Local broadcast sent when a direct conversation arrives; extra "user_id" is the other user.
     */
    public static final String directConversationAction = "org.ixnoto.android.core.conversations.CONVERSATION_USER";

    /**
     * The conversations, newest first. Copy-on-write, so it may be iterated while conversations
     * are deleted.
     */
    public final List<Conversation> conversations = new CopyOnWriteArrayList<>();

    private final DatabaseReference conversationsRef;
    private final Context context;
    private final List<ConversationsListener> conversationsListeners = new CopyOnWriteArrayList<>();
    private ChildEventListener childEventListener;

    public ConversationsHandler(DatabaseReference conversationsRef, Context context) {
        this.conversationsRef = conversationsRef;
        this.context = context;
    }

    /**
     * Starts following the conversations node.
     */
    public void connect() {
        if (childEventListener != null) {
            return;
        }
        childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                Conversation conversation = toConversation(snapshot);
                put(conversation);
                if (!conversation.isGroupChannel() && context != null) {
                    Intent intent = new Intent(directConversationAction);
                    intent.putExtra("user_id", conversation.getRecipient());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
                for (ConversationsListener listener : conversationsListeners) {
                    listener.onConversationAdded(conversation, null);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
                Conversation conversation = toConversation(snapshot);
                put(conversation);
                for (ConversationsListener listener : conversationsListeners) {
                    listener.onConversationChanged(conversation, null);
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
                remove(snapshot.getKey());
                for (ConversationsListener listener : conversationsListeners) {
                    listener.onConversationRemoved(null);
                }
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
                for (ConversationsListener listener : conversationsListeners) {
                    listener.onConversationAdded(null, new ChatRuntimeException(error.toException()));
                }
            }
        };
        conversationsRef.addChildEventListener(childEventListener);
    }

    /**
     * Stops following the conversations node.
     */
    public void disconnect() {
        if (childEventListener != null) {
            conversationsRef.removeEventListener(childEventListener);
            childEventListener = null;
        }
    }

    public void addConversationsListener(ConversationsListener listener) {
        conversationsListeners.add(listener);
    }

    public void removeConversationsListener(ConversationsListener listener) {
        conversationsListeners.remove(listener);
    }

    /**
     * Adds or updates a conversation, in the list and in the database.
     */
    public void saveConversation(Conversation conversation) {
        put(conversation);
        conversationsRef.child(conversation.getConversationId()).setValue(toMap(conversation));
    }

    /**
     * Deletes a conversation from the database and the list, then tells the listener.
     */
    public void deleteConversation(String conversationId, ConversationsListener listener) {
        conversationsRef.child(conversationId).removeValue();
        remove(conversationId);
        listener.onConversationRemoved(null);
    }

    /**
     * Tells the conversation listeners to show the list again.
     */
    public void reload(Conversation conversation, ChatRuntimeException e) {
        for (ConversationsListener listener : conversationsListeners) {
            listener.onConversationChanged(conversation, e);
        }
    }

    private synchronized void put(Conversation conversation) {
        remove(conversation.getConversationId());
        int index = 0;
        while (index < conversations.size() && conversations.get(index).getTimestampLong() > conversation.getTimestampLong()) {
            index++;
        }
        conversations.add(index, conversation);
    }

    private synchronized void remove(String conversationId) {
        for (Conversation existing : conversations) {
            if (existing.getConversationId().equals(conversationId)) {
                conversations.remove(existing);
            }
        }
    }

    /**
     * The database value of a conversation (its id is the node's key).
     */
    public static Map<String, Object> toMap(Conversation conversation) {
        Map<String, Object> value = new HashMap<>();
        value.put("recipient", conversation.getRecipient());
        value.put("recipient_fullname", conversation.getRecipientFullName());
        value.put("sender", conversation.getSender());
        value.put("sender_fullname", conversation.getSenderFullName());
        value.put("last_message_text", conversation.getLastMessageText());
        value.put("channel_type", conversation.getChannelType());
        value.put("group_type", conversation.getGroupType());
        value.put("timestamp", conversation.getTimestampLong());
        value.put("is_new", conversation.getIsNew());
        return value;
    }

    private static Conversation toConversation(DataSnapshot snapshot) {
        Map<?, ?> map = snapshot.getValue() instanceof Map ? (Map<?, ?>) snapshot.getValue() : new HashMap<>();
        Conversation conversation = new Conversation();
        conversation.setConversationId(snapshot.getKey());
        conversation.setRecipient(text(map.get("recipient")));
        conversation.setRecipientFullName(text(map.get("recipient_fullname")));
        conversation.setSender(text(map.get("sender")));
        conversation.setSenderFullName(text(map.get("sender_fullname")));
        conversation.setLastMessageText(text(map.get("last_message_text")));
        conversation.setChannelType(text(map.get("channel_type")));
        conversation.setGroupType(text(map.get("group_type")));
        Object timestamp = map.get("timestamp");
        conversation.setTimestamp(timestamp instanceof Number ? ((Number) timestamp).longValue() : 0L);
        conversation.setIsNew(Boolean.TRUE.equals(map.get("is_new")));
        return conversation;
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }
}
