// Stand-in replacement for the chat SDK's UI (called members only): the rows of the message screen.
// Links in a message are handed to ChatUI's OnMessageClickListener when one is set.
package org.ixnoto.android.ui.messages.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garranix.ripple.R;

import java.util.List;

import org.ixnoto.android.core.messages.models.Message;
import org.ixnoto.android.ui.ChatUI;
import org.ixnoto.android.ui.adapters.AbstractRecyclerAdapter;
import org.ixnoto.android.ui.messages.listeners.OnMessageClickListener;

public class MessagesListAdapter extends AbstractRecyclerAdapter {

    private final String loggedUserId;

    public MessagesListAdapter(Context context, List<Message> messages, String loggedUserId) {
        super(context, messages);
        this.loggedUserId = loggedUserId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat_message, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MessageViewHolder holder = (MessageViewHolder) viewHolder;
        Message message = (Message) items.get(position);
        boolean own = loggedUserId != null && loggedUserId.equals(message.getSender());
        ((LinearLayout) holder.itemView).setGravity(own ? Gravity.END : Gravity.START);
        holder.sender.setText(message.getSenderFullname() != null ? message.getSenderFullname() : message.getSender());
        holder.text.setText(message.getText() != null ? message.getText() : "");
        Linkify.addLinks(holder.text, Linkify.WEB_URLS);
        CharSequence shown = holder.text.getText();
        if (shown instanceof Spannable) {
            Spannable spannable = (Spannable) shown;
            for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                int flags = spannable.getSpanFlags(span);
                spannable.removeSpan(span);
                spannable.setSpan(new MessageLinkSpan(span.getURL()), start, end, flags);
            }
            holder.text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * A link in a message: the app's listener decides what a tap does, otherwise the link opens.
     */
    public static class MessageLinkSpan extends URLSpan {

        public MessageLinkSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            OnMessageClickListener listener = ChatUI.getInstance().getOnMessageClickListener();
            if (listener != null && widget instanceof TextView) {
                listener.G((TextView) widget, this);
            } else {
                super.onClick(widget);
            }
        }
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        public final TextView sender;
        public final TextView text;

        public MessageViewHolder(View itemView) {
            super(itemView);
            sender = itemView.findViewById(R.id.chat_message_sender);
            text = itemView.findViewById(R.id.chat_message_text);
        }
    }
}
