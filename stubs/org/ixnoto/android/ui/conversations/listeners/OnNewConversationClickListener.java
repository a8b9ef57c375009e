// Stand-in replacement for the chat SDK's UI (called members only): hook for the "new conversation"
// action of the chat screens.
package org.ixnoto.android.ui.conversations.listeners;

public interface OnNewConversationClickListener {
}
