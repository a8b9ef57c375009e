// Stand-in replacement for the chat SDK's UI (called members only): told when a link inside a chat
// message is tapped.
package org.ixnoto.android.ui.messages.listeners;

import android.text.style.ClickableSpan;
import android.widget.TextView;

public interface OnMessageClickListener {

    /**
     * A link in the message shown by textView was tapped; the span is a URLSpan.
     */
    void G(TextView textView, ClickableSpan clickableSpan);
}
