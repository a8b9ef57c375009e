// Stand-in replacement for the chat SDK: sends and receives the messages of one conversation.
// Each member keeps a copy: apps/<appId>/users/<uid>/messages/<conversationId>/<messageId>
// (fields sender, sender_fullname, recipient, recipient_fullname, text, type, channel_type,
// timestamp, metadata, attributes), and sending also updates each member's conversation entry.
package org.ixnoto.android.core.messages.handlers;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.ixnoto.android.core.conversations.ConversationsHandler;
import org.ixnoto.android.core.conversations.models.Conversation;
import org.ixnoto.android.core.exception.ChatRuntimeException;
import org.ixnoto.android.core.messages.listeners.ConversationMessagesListener;
import org.ixnoto.android.core.messages.models.Message;
import org.ixnoto.android.core.users.models.IChatUser;

public class ConversationMessagesHandler {

    /**
     * The logged user's messages node of this conversation.
     */
    public final DatabaseReference messagesRef;

    /**
     * Told about each message received or changed once connect() has been called.
     */
    public final List<ConversationMessagesListener> messagesListeners = new CopyOnWriteArrayList<>();

    private final DatabaseReference appRef;
    private final IChatUser loggedUser;
    private final String recipientId;
    private final String recipientFullName;
    private ChildEventListener childEventListener;

    public ConversationMessagesHandler(DatabaseReference appRef, IChatUser loggedUser, String recipientId,
                                       String recipientFullName) {
        this.appRef = appRef;
        this.loggedUser = loggedUser;
        this.recipientId = recipientId;
        this.recipientFullName = recipientFullName;
        this.messagesRef = userRef(loggedUser.getId()).child("messages").child(recipientId);
    }

    /**
     * Starts following the messages of this conversation (once).
     */
    public void connect() {
        if (childEventListener != null) {
            return;
        }
        childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                Message message = toMessage(snapshot);
                for (ConversationMessagesListener listener : messagesListeners) {
                    listener.onMessageReceived(message, null);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
                Message message = toMessage(snapshot);
                for (ConversationMessagesListener listener : messagesListeners) {
                    listener.onMessageChanged(message, null);
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
                for (ConversationMessagesListener listener : messagesListeners) {
                    listener.onMessageReceived(null, new ChatRuntimeException(error.toException()));
                }
            }
        };
        messagesRef.addChildEventListener(childEventListener);
    }

    /**
     * Sends a message from the logged user (shown with senderFullname) to this conversation's user
     * ("direct") or group ("group"): a copy for each member and their conversation entries.
     */
    public void sendMessage(String senderFullname, String type, String text, final String channelType,
                            Map<String, Object> metadata, Map<String, Object> attributes) {
        final Message message = new Message();
        message.setId(messagesRef.push().getKey());
        message.setSender(loggedUser.getId());
        message.setSenderFullname(senderFullname);
        message.setRecipient(recipientId);
        message.setRecipientFullname(recipientFullName);
        message.setText(text);
        message.setType(type);
        message.setChannelType(channelType);
        message.setTimestamp(System.currentTimeMillis());
        message.setMetadata(metadata);
        message.setAttributes(attributes);

        if ("group".equals(channelType)) {
            appRef.child("groups").child(recipientId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    Map<?, ?> group = snapshot.getValue() instanceof Map ? (Map<?, ?>) snapshot.getValue() : new HashMap<>();
                    if (group.get("name") != null) {
                        message.setRecipientFullname(group.get("name").toString());
                    }
                    String groupType = group.get("type") == null ? null : group.get("type").toString();
                    Set<String> members = new LinkedHashSet<>();
                    if (group.get("members") instanceof Map) {
                        for (Object member : ((Map<?, ?>) group.get("members")).keySet()) {
                            members.add(member.toString());
                        }
                    }
                    members.add(loggedUser.getId());
                    for (String member : members) {
                        Conversation conversation = conversationFor(message, recipientId, message.getRecipientFullname(),
                                !member.equals(loggedUser.getId()));
                        conversation.setGroupType(groupType);
                        store(member, message, conversation);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    for (ConversationMessagesListener listener : messagesListeners) {
                        listener.onMessageReceived(null, new ChatRuntimeException(error.toException()));
                    }
                }
            });
        } else {
            store(loggedUser.getId(), message,
                    conversationFor(message, recipientId, recipientFullName, false));
            store(recipientId, message,
                    conversationFor(message, loggedUser.getId(), loggedUser.getFullName(), true));
        }
    }

    private void store(String memberId, Message message, Conversation conversation) {
        DatabaseReference memberRef = userRef(memberId);
        memberRef.child("messages").child(conversation.getConversationId()).child(message.getId())
                .setValue(toMap(message));
        memberRef.child("conversations").child(conversation.getConversationId())
                .setValue(ConversationsHandler.toMap(conversation));
    }

    private static Conversation conversationFor(Message message, String otherId, String otherFullName, boolean isNew) {
        Conversation conversation = new Conversation();
        conversation.setConversationId(otherId);
        conversation.setRecipient(otherId);
        conversation.setRecipientFullName(otherFullName);
        conversation.setSender(message.getSender());
        conversation.setSenderFullName(message.getSenderFullname());
        conversation.setLastMessageText(message.getText());
        conversation.setChannelType(message.getChannelType());
        conversation.setTimestamp(message.getTimestamp());
        conversation.setIsNew(isNew);
        return conversation;
    }

    private DatabaseReference userRef(String userId) {
        return appRef.child("users").child(userId);
    }

    private static Map<String, Object> toMap(Message message) {
        Map<String, Object> value = new HashMap<>();
        value.put("sender", message.getSender());
        value.put("sender_fullname", message.getSenderFullname());
        value.put("recipient", message.getRecipient());
        value.put("recipient_fullname", message.getRecipientFullname());
        value.put("text", message.getText());
        value.put("type", message.getType());
        value.put("channel_type", message.getChannelType());
        value.put("timestamp", message.getTimestamp());
        if (message.getMetadata() != null) {
            value.put("metadata", message.getMetadata());
        }
        if (message.getAttributes() != null) {
            value.put("attributes", message.getAttributes());
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static Message toMessage(DataSnapshot snapshot) {
        Map<?, ?> map = snapshot.getValue() instanceof Map ? (Map<?, ?>) snapshot.getValue() : new HashMap<>();
        Message message = new Message();
        message.setId(snapshot.getKey());
        message.setSender(text(map.get("sender")));
        message.setSenderFullname(text(map.get("sender_fullname")));
        message.setRecipient(text(map.get("recipient")));
        message.setRecipientFullname(text(map.get("recipient_fullname")));
        message.setText(text(map.get("text")));
        message.setType(text(map.get("type")));
        message.setChannelType(text(map.get("channel_type")));
        Object timestamp = map.get("timestamp");
        message.setTimestamp(timestamp instanceof Number ? ((Number) timestamp).longValue() : 0L);
        if (map.get("metadata") instanceof Map) {
            message.setMetadata((Map<String, Object>) map.get("metadata"));
        }
        if (map.get("attributes") instanceof Map) {
            message.setAttributes((Map<String, Object>) map.get("attributes"));
        }
        return message;
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }
}
