package app.pubsub;

import android.content.Context;
import android.widget.Toast;

import app.ui.labels.members.MemberBinding;
import app.ui.labels.members.MemberEventListener;
import e.h.a.c.b.b_2;
import e.h.c.u.c_2;
import e.h.c.u.d_2;
import e.h.c.u.k_2;
import e.h.c.u.s;
import e.h.c.u.t;
import e.h.c.u.y.b1.p.a;

/**
 * Appends tag to a comma-separated string unless it already appears. On commit it builds a
 * TagMemberAddListener for tags/tag/nodeKey, and on failure it shows a toast and notifies the
 * member listener.
 */
public class TagAddTransaction implements s {
    public final String tag;
    public final PubSubHelper.ChannelStore listener;
    public final String key;

    @Override
    public t b(k_2 mutableData) {
        String current = a.b(mutableData.a().getValue(), String.class);
        // Empty or absent text becomes just tag. For example, "x" with tag "y" becomes "x,y".
        if (current != null && !current.isEmpty()) {
            if (!current.contains(tag)) current = current + "," + tag;
        } else {
            current = tag;
        }
        mutableData.c(current);
        return new t(true, mutableData.a(), null);
    }

    @Override
    public void a(d_2 databaseError, boolean committed, c_2 dataSnapshot) {
        if (committed && dataSnapshot != null) {
            String current = a.b(dataSnapshot.a_4.q.getValue(), String.class);
            if (listener != null) {
                // The listener must be a b_2.d, or this cast fails.
                b_2.d callback = (b_2.d) listener;
                String nodeKey = callback.val$a;
                MemberBinding binding = new MemberBinding(callback, key);
                // Nothing is attached before PubSubHelper is initialized or when tag or key is
                // empty, and in that case the caller hears nothing further.
                if (PubSubHelper.initialized && tag != null && !tag.isEmpty() && key != null && !key.isEmpty()) {
                    PubSubHelper.rootRef.k("tags").k(tag).k(nodeKey).p(new TagMemberAddListener(key, binding, tag));
                }
            }
        } else {
            if (listener != null) {
                b_2.d callback = (b_2.d) listener;
                Context context = callback.val$b;
                Toast.makeText(context, "Could not add " + callback.val$c + " as " + callback.val$d, Toast.LENGTH_LONG).show();
                MemberEventListener memberListener = callback.val$e;
                if (memberListener != null) {
                    memberListener.onFailure(key, callback.val$f);
                }
            }
        }
    }

    public TagAddTransaction(String tag, PubSubHelper.ChannelStore listener, String key) {
        this.tag = tag;
        this.listener = listener;
        this.key = key;
    }
}
