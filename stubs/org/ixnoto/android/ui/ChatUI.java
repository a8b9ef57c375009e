// Stand-in replacement for the chat SDK's UI (called members only): entry point of the chat
// screens, the conversation list and the message screen.
package org.ixnoto.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.ui.conversations.fragments.ConversationListFragment;
import org.ixnoto.android.ui.conversations.listeners.OnNewConversationClickListener;
import org.ixnoto.android.ui.messages.activities.MessageListActivity;
import org.ixnoto.android.ui.messages.listeners.OnMessageClickListener;

public class ChatUI {

    private static final ChatUI instance = new ChatUI();

    private Context context;
    private boolean groupsEnabled;
    private OnMessageClickListener onMessageClickListener;

    private ChatUI() {
    }

    public static ChatUI getInstance() {
        return instance;
    }

    /**
     * The context the chat screens are started from (kept as the application context).
     */
    public void setContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Whether group conversations are shown in the conversation list.
     */
    public void enableGroups(boolean enabled) {
        this.groupsEnabled = enabled;
    }

    public boolean areGroupsEnabled() {
        return groupsEnabled;
    }

    public void setOnMessageClickListener(OnMessageClickListener listener) {
        this.onMessageClickListener = listener;
    }

    public OnMessageClickListener getOnMessageClickListener() {
        return onMessageClickListener;
    }

    public void setOnNewConversationClickListener(OnNewConversationClickListener listener) {
    }

    /**
     * Puts the logged user's conversation list into the container view.
     */
    public void openConversationsListFragment(FragmentManager fragmentManager, int containerId) {
        fragmentManager.beginTransaction()
                .replace(containerId, new ConversationListFragment())
                .commit();
    }

    /**
     * Opens the direct chat with this user.
     */
    public void openConversationMessagesActivity(String recipientId, String recipientFullName) {
        openMessages(recipientId, recipientFullName, MessageListActivity.CHANNEL_TYPE_DIRECT);
    }

    /**
     * Opens the chat of this group.
     */
    public void openChatWithGroup(String groupId, String groupName) {
        openMessages(groupId, groupName, MessageListActivity.CHANNEL_TYPE_GROUP);
    }

    private void openMessages(String recipientId, String recipientFullName, String channelType) {
        Context context = this.context != null ? this.context : ChatManager.getInstance().getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MessageListActivity.class);
        intent.putExtra(MessageListActivity.EXTRA_RECIPIENT_ID, recipientId);
        intent.putExtra(MessageListActivity.EXTRA_RECIPIENT_FULLNAME, recipientFullName);
        intent.putExtra(MessageListActivity.EXTRA_CHANNEL_TYPE, channelType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
