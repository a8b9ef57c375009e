// Stand-in replacement for the chat SDK: events of the messages of one conversation.
package org.ixnoto.android.core.messages.listeners;

import org.ixnoto.android.core.exception.ChatRuntimeException;
import org.ixnoto.android.core.messages.models.Message;

public interface ConversationMessagesListener {

    /**
     * A message already received has changed.
     */
    void onMessageChanged(Message message, ChatRuntimeException e);

    /**
     * A message was received (or an error, with a null message).
     */
    void onMessageReceived(Message message, ChatRuntimeException e);
}
