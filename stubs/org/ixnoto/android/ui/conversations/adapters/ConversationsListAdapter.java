// Stand-in replacement for the chat SDK's UI (called members only): the rows of the conversation
// list. Binding a row announces it to the app with local broadcasts: r for a conversation with
// new messages, s and t for the other user of a direct chat (rating and status wanted).
package org.ixnoto.android.ui.conversations.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garranix.ripple.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ixnoto.android.core.conversations.models.Conversation;
import org.ixnoto.android.ui.ChatUI;
import org.ixnoto.android.ui.adapters.AbstractRecyclerAdapter;
import org.ixnoto.android.ui.conversations.fragments.ConversationListFragment;

public class ConversationsListAdapter extends AbstractRecyclerAdapter {

    /**
     * A conversation has new messages; extras "conversation_id" and "timestamp_value" (long, the
     * last message's time).
     */
    public static final String newMessagesAction = "org.ixnoto.android.ui.conversations.adapters.NEW_MESSAGES";

    /**
     * The rating of the user in extra "user_id" is wanted.
     */
    public static final String userRatingWantedAction = "org.ixnoto.android.ui.conversations.adapters.USER_RATING_WANTED";

    /**
     * The status of the user in extra "user_id" is wanted.
     */
    public static final String userStatusWantedAction = "org.ixnoto.android.ui.conversations.adapters.USER_STATUS_WANTED";

    private final Set<String> announcedUsers = new HashSet<>();
    private final Map<String, Long> announcedNewMessages = new HashMap<>();

    public ConversationsListAdapter(Context context, List<Conversation> conversations) {
        super(context, conversations);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat_conversation, parent, false);
        return new ConversationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ConversationViewHolder holder = (ConversationViewHolder) viewHolder;
        final Conversation conversation = (Conversation) items.get(position);
        final String recipientId = conversation.getRecipient();
        final String name = conversation.getRecipientFullName() != null
                ? conversation.getRecipientFullName() : recipientId;

        holder.name.setText(name);
        String lastMessage = conversation.getLastMessageText() != null ? conversation.getLastMessageText() : "";
        if (conversation.isGroupChannel() && conversation.getSenderFullName() != null) {
            lastMessage = conversation.getSenderFullName() + ": " + lastMessage;
        }
        holder.lastMessage.setText(lastMessage);
        holder.newMark.setVisibility(conversation.getIsNew() ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (conversation.isGroupChannel()) {
                    ChatUI.getInstance().openChatWithGroup(recipientId, name);
                } else {
                    ChatUI.getInstance().openConversationMessagesActivity(recipientId, name);
                }
            }
        });

        if (conversation.isGroupChannel()) {
            holder.rating.setVisibility(View.GONE);
            holder.picture.setOnClickListener(null);
            holder.rating.setOnClickListener(null);
        } else {
            holder.rating.setVisibility(View.VISIBLE);
            holder.picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendUserBroadcast(ConversationListFragment.userPictureClickedAction, recipientId, name);
                }
            });
            holder.rating.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendUserBroadcast(ConversationListFragment.userRatingClickedAction, recipientId, name);
                }
            });
        }

        announce(conversation);
    }

    /**
     * Each user is announced once, and each new last message once.
     */
    private void announce(Conversation conversation) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        String conversationId = conversation.getConversationId();
        if (conversation.getIsNew()) {
            Long announced = announcedNewMessages.get(conversationId);
            if (announced == null || announced != conversation.getTimestampLong()) {
                announcedNewMessages.put(conversationId, conversation.getTimestampLong());
                Intent intent = new Intent(newMessagesAction);
                intent.putExtra("conversation_id", conversationId);
                intent.putExtra("timestamp_value", conversation.getTimestampLong());
                broadcastManager.sendBroadcast(intent);
            }
        }
        String userId = conversation.getRecipient();
        if (!conversation.isGroupChannel() && userId != null && announcedUsers.add(userId)) {
            Intent ratingIntent = new Intent(userRatingWantedAction);
            ratingIntent.putExtra("user_id", userId);
            broadcastManager.sendBroadcast(ratingIntent);
            Intent statusIntent = new Intent(userStatusWantedAction);
            statusIntent.putExtra("user_id", userId);
            broadcastManager.sendBroadcast(statusIntent);
        }
    }

    private void sendUserBroadcast(String action, String userId, String userName) {
        Intent intent = new Intent(action);
        intent.putExtra("user_id", userId);
        intent.putExtra("user_name", userName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static class ConversationViewHolder extends RecyclerView.ViewHolder {

        public final ImageView picture;
        public final TextView name;
        public final TextView lastMessage;
        public final View newMark;
        public final TextView rating;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.chat_conversation_picture);
            name = itemView.findViewById(R.id.chat_conversation_name);
            lastMessage = itemView.findViewById(R.id.chat_conversation_last_message);
            newMark = itemView.findViewById(R.id.chat_conversation_new_mark);
            rating = itemView.findViewById(R.id.chat_conversation_rating);
        }
    }
}
