// Stand-in replacement for the chat SDK's UI (called members only): the logged user's conversation
// list. Tapping a row opens its chat; tapping the other user's picture or rating in a direct chat
// sends the local broadcast s or t (extras "user_id" and "user_name").
package org.ixnoto.android.ui.conversations.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garranix.ripple.R;

import java.util.ArrayList;
import java.util.List;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.conversations.ConversationsHandler;
import org.ixnoto.android.core.conversations.listeners.ConversationsListener;
import org.ixnoto.android.core.conversations.models.Conversation;
import org.ixnoto.android.core.exception.ChatRuntimeException;
import org.ixnoto.android.ui.ChatUI;
import org.ixnoto.android.ui.conversations.adapters.ConversationsListAdapter;

public class ConversationListFragment extends Fragment implements ConversationsListener {

    /**
     * The user's picture was tapped.
     */
    public static final String userPictureClickedAction = "org.ixnoto.android.ui.conversations.fragments.USER_PICTURE_CLICKED";

    /**
     * The user's rating was tapped.
     */
    public static final String userRatingClickedAction = "org.ixnoto.android.ui.conversations.fragments.USER_RATING_CLICKED";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RecyclerView conversationsList;
    private View emptyView;
    private ConversationsListAdapter adapter;
    private ConversationsHandler conversationsHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_conversation_list, container, false);
        conversationsList = view.findViewById(R.id.chat_conversations_list);
        emptyView = view.findViewById(R.id.chat_conversations_empty);
        conversationsList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ConversationsListAdapter(getContext(), new ArrayList<Conversation>());
        conversationsList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        conversationsHandler = ChatManager.getInstance().getConversationsHandler();
        if (conversationsHandler != null) {
            conversationsHandler.addConversationsListener(this);
        }
        showConversations();
    }

    @Override
    public void onPause() {
        if (conversationsHandler != null) {
            conversationsHandler.removeConversationsListener(this);
        }
        super.onPause();
    }

    private void showConversations() {
        if (adapter == null || getView() == null) {
            return;
        }
        List<Conversation> shown = new ArrayList<>();
        if (conversationsHandler != null) {
            for (Conversation conversation : conversationsHandler.conversations) {
                if (!conversation.isGroupChannel() || ChatUI.getInstance().areGroupsEnabled()) {
                    shown.add(conversation);
                }
            }
        }
        adapter.items = shown;
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
        conversationsList.setVisibility(shown.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void onConversationsChanged() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showConversations();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showConversations();
                }
            });
        }
    }

    @Override
    public void onConversationAdded(Conversation conversation, ChatRuntimeException e) {
        onConversationsChanged();
    }

    @Override
    public void onConversationChanged(Conversation conversation, ChatRuntimeException e) {
        onConversationsChanged();
    }

    @Override
    public void onConversationRemoved(ChatRuntimeException e) {
        onConversationsChanged();
    }
}
