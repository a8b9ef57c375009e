// Stand-in replacement for the chat SDK's UI (called members only): the message screen of a direct
// or group chat: the conversation's messages in a list, a text field and a send button, all through
// the chat core's ConversationMessagesHandler.
package org.ixnoto.android.ui.messages.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garranix.ripple.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.conversations.ConversationsHandler;
import org.ixnoto.android.core.conversations.models.Conversation;
import org.ixnoto.android.core.exception.ChatRuntimeException;
import org.ixnoto.android.core.messages.handlers.ConversationMessagesHandler;
import org.ixnoto.android.core.messages.listeners.ConversationMessagesListener;
import org.ixnoto.android.core.messages.models.Message;
import org.ixnoto.android.core.users.models.IChatUser;
import org.ixnoto.android.ui.messages.adapters.MessagesListAdapter;

public class MessageListActivity extends AppCompatActivity implements ConversationMessagesListener {

    public static final String EXTRA_RECIPIENT_ID = "recipient_id";
    public static final String EXTRA_RECIPIENT_FULLNAME = "recipient_fullname";
    public static final String EXTRA_CHANNEL_TYPE = "channel_type";

    public static final String CHANNEL_TYPE_DIRECT = "direct";
    public static final String CHANNEL_TYPE_GROUP = "group";

    public Toolbar toolbar;
    public RecyclerView messagesList;
    public EditText messageInput;
    public Button sendButton;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Message> messagesById = new LinkedHashMap<>();
    private MessagesListAdapter adapter;
    private ConversationMessagesHandler messagesHandler;
    private IChatUser loggedUser;
    private String recipientId;
    private String channelType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_messages);

        recipientId = getIntent().getStringExtra(EXTRA_RECIPIENT_ID);
        String recipientFullName = getIntent().getStringExtra(EXTRA_RECIPIENT_FULLNAME);
        channelType = getIntent().getStringExtra(EXTRA_CHANNEL_TYPE);
        if (channelType == null) {
            channelType = CHANNEL_TYPE_DIRECT;
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(recipientFullName != null ? recipientFullName : recipientId);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        messagesList = findViewById(R.id.chat_messages_list);
        messageInput = findViewById(R.id.chat_message_input);
        sendButton = findViewById(R.id.chat_message_send);

        loggedUser = ChatManager.getInstance().getLoggedUser();
        if (loggedUser == null || recipientId == null) {
            Toast.makeText(this, R.string.user_not_logged_in, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        messagesList.setLayoutManager(layoutManager);
        adapter = new MessagesListAdapter(this, new ArrayList<Message>(), loggedUser.getId());
        messagesList.setAdapter(adapter);

        messagesHandler = ChatManager.getInstance().getConversationMessagesHandler(recipientId, recipientFullName);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = messageInput.getText().toString().trim();
                if (text.isEmpty()) {
                    return;
                }
                messagesHandler.sendMessage(loggedUser.getFullName(), "text", text, channelType, null, null);
                messageInput.setText("");
            }
        });

        // New and changed messages come through the handler's listeners; the messages already
        // stored are read once, since the handler may have been following them before.
        messagesHandler.messagesListeners.add(this);
        messagesHandler.connect();
        messagesHandler.messagesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    if (!messagesById.containsKey(child.getKey())) {
                        messagesById.put(child.getKey(), toMessage(child));
                    }
                }
                showMessages();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        markConversationRead();
    }

    @Override
    protected void onDestroy() {
        if (messagesHandler != null) {
            messagesHandler.messagesListeners.remove(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onMessageChanged(final Message message, ChatRuntimeException e) {
        onMessage(message);
    }

    @Override
    public void onMessageReceived(final Message message, ChatRuntimeException e) {
        onMessage(message);
    }

    private void onMessage(final Message message) {
        if (message == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                messagesById.put(message.getId(), message);
                showMessages();
                markConversationRead();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            mainHandler.post(show);
        }
    }

    private void showMessages() {
        List<Message> messages = new ArrayList<>(messagesById.values());
        Collections.sort(messages, new Comparator<Message>() {
            @Override
            public int compare(Message a, Message b) {
                return Long.compare(a.getTimestamp(), b.getTimestamp());
            }
        });
        adapter.items = messages;
        adapter.notifyDataSetChanged();
        if (!messages.isEmpty()) {
            messagesList.scrollToPosition(messages.size() - 1);
        }
    }

    /**
     * The conversation stops counting as new once its messages are on screen.
     */
    private void markConversationRead() {
        ConversationsHandler conversationsHandler = ChatManager.getInstance().getConversationsHandler();
        if (conversationsHandler == null || recipientId == null) {
            return;
        }
        for (Conversation conversation : conversationsHandler.conversations) {
            if (recipientId.equals(conversation.getConversationId()) && conversation.getIsNew()) {
                conversation.setIsNew(false);
                conversationsHandler.saveConversation(conversation);
            }
        }
    }

    private static Message toMessage(DataSnapshot snapshot) {
        Message message = new Message();
        message.setId(snapshot.getKey());
        message.setSender(text(snapshot.child("sender").getValue()));
        message.setSenderFullname(text(snapshot.child("sender_fullname").getValue()));
        message.setRecipient(text(snapshot.child("recipient").getValue()));
        message.setRecipientFullname(text(snapshot.child("recipient_fullname").getValue()));
        message.setText(text(snapshot.child("text").getValue()));
        message.setType(text(snapshot.child("type").getValue()));
        message.setChannelType(text(snapshot.child("channel_type").getValue()));
        Object timestamp = snapshot.child("timestamp").getValue();
        message.setTimestamp(timestamp instanceof Number ? ((Number) timestamp).longValue() : 0L);
        return message;
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }
}
