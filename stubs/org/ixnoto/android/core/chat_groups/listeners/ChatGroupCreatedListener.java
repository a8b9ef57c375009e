// Stand-in replacement for the chat SDK: result of a group creation.
package org.ixnoto.android.core.chat_groups.listeners;

import org.ixnoto.android.core.chat_groups.models.ChatGroup;
import org.ixnoto.android.core.exception.ChatRuntimeException;

public interface ChatGroupCreatedListener {

    /**
     * Called once the group is stored; e is null on success.
     */
    void onGroupCreated(ChatGroup group, ChatRuntimeException e);
}
