package app.pubsub;

import android.content.Context;
import android.widget.Toast;

import app.ui.labels.members.MemberEventListener;
import app.ui.labels.members.MemberStatusBinding;
import e.h.a.c.b.b_2;
import e.h.c.u.c_2;
import e.h.c.u.d_2;
import e.h.c.u.k_2;
import e.h.c.u.s;
import e.h.c.u.t;
import e.h.c.u.y.b1.p.a;

/**
 * Removes tag from a comma-separated string. On commit it builds a TagMemberRemoveListener for
 * tags/tag/nodeKey, and on failure it shows a toast and notifies the member listener.
 */
public class TagRemoveTransaction implements s {
    public final String tag;
    public final PubSubHelper.DataListener listener;
    public final String key;

    @Override
    public t b(k_2 mutableData) {
        String current = a.b(mutableData.a().getValue(), String.class);
        // Text equal to tag becomes empty. Otherwise both ",tag" and "tag," are stripped, so
        // "a,t,b" minus "t" gives "a,b".
        if (current != null && current.contains(tag)) {
            if (current.equals(tag)) current = "";
            else {
                String firstFormat = ","+tag;
                String secondFormat = tag+",";
                current = current.replace(firstFormat, "").replace(secondFormat, "");
            }
        }
        mutableData.c(current);
        return new t(true, mutableData.a(), null);
    }

    @Override
    public void a(d_2 databaseError, boolean committed, c_2 dataSnapshot) {
        if (committed && dataSnapshot != null) {
            String current = a.b(dataSnapshot.a_4.q.getValue(), String.class);
            if (listener != null) {
                // The listener must be a b_2.e, or this cast fails.
                b_2.e callback = (b_2.e) listener;
                String nodeKey = callback.val$a;
                MemberStatusBinding binding = new MemberStatusBinding(callback, key);
                // Nothing is attached before PubSubHelper is initialized or when tag or key is
                // empty, and in that case the caller hears nothing further.
                if (PubSubHelper.initialized && tag != null && !tag.isEmpty() && key != null && !key.isEmpty()) {
                    PubSubHelper.rootRef.k("tags").k(tag).k(nodeKey).p(new TagMemberRemoveListener(key, binding, tag));
                }
            }
        } else {
            if (listener != null) {
                b_2.e callback = (b_2.e) listener;
                Context context = callback.val$b;
                Toast.makeText(context, "Could not remove " + callback.val$c + " as " + callback.val$d, Toast.LENGTH_LONG).show();
                MemberEventListener memberListener = callback.val$e;
                if (memberListener != null) {
                    memberListener.onFailure(key, callback.val$f);
                }
            }
        }
    }

    public TagRemoveTransaction(String tag, PubSubHelper.DataListener listener, String key) {
        this.tag = tag;
        this.listener = listener;
        this.key = key;
    }
}
