// Stand-in replacement for the chat SDK: events of the logged user's conversation list.
package org.ixnoto.android.core.conversations.listeners;

import org.ixnoto.android.core.conversations.models.Conversation;
import org.ixnoto.android.core.exception.ChatRuntimeException;

public interface ConversationsListener {

    /**
     * A conversation was added to the list (or an error, with a null conversation).
     */
    void onConversationAdded(Conversation conversation, ChatRuntimeException e);

    /**
     * A conversation in the list changed, or the list should be shown again.
     */
    void onConversationChanged(Conversation conversation, ChatRuntimeException e);

    /**
     * A conversation was removed (e is null on success).
     */
    void onConversationRemoved(ChatRuntimeException e);
}
