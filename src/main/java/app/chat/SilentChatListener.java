/*
 * Implements ConversationsListener with empty bodies, so it can be registered where a listener is
 * required but no reaction is wanted; every event and error passed in is dropped.
 */
package app.chat;

import org.ixnoto.android.core.conversations.models.Conversation;
import org.ixnoto.android.core.exception.ChatRuntimeException;

/**
 * Conversation listener that ignores all events.
 */
public class SilentChatListener implements org.ixnoto.android.core.conversations.listeners.ConversationsListener
{

@Override
public void onConversationAdded(Conversation arg, ChatRuntimeException arg2)
    {}


@Override
public void onConversationChanged(Conversation arg, ChatRuntimeException arg2)
    {}


@Override
public void onConversationRemoved(ChatRuntimeException arg)
    {}

}
