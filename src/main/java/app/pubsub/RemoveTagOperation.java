package app.pubsub;

import android.content.Context;
import android.widget.Toast;

import app.label.LabelHelper;
import app.ui.labels.members.MemberEventListener;
import app.ui.labels.members.MemberStatusBinding;

import e.h.c.u.c_2;
import e.h.c.u.d_2;
import e.h.c.u.k_2;
import e.h.c.u.s;
import e.h.c.u.t;

/**
 * Transaction that removes tag from the comma-separated tag list, then reports the outcome through
 * listener.
 */
public class RemoveTagOperation implements s {

    public final String tag;
    public final PubSubHelper.ServiceListener listener;
    public final String key;

    public RemoveTagOperation(String tag, PubSubHelper.ServiceListener listener, String key) {
        this.tag = tag;
        this.listener = listener;
        this.key = key;
    }

    @Override
    public t b(k_2 mutableData) {
        String currentTags = e.h.c.u.y.b1.p.a.b(mutableData.a().getValue(), String.class);

        // A null value, or one without the tag, is written back as read.
        if (currentTags != null && currentTags.contains(tag)) {
            // A list holding only the tag becomes an empty string rather than null.
            if (currentTags.equals(tag)) {
                currentTags = "";
            } else {
                // Removing "b" from "a,b,c" drops ",b", giving "a,c". Removing "a" from "a,b"
                // finds no ",a", then drops "a,", giving "b".
                currentTags = currentTags.replace("," + tag, "");
                currentTags = currentTags.replace(tag + ",", "");
            }
        }

        mutableData.c(currentTags);
        // Always returns success, so the transaction is never aborted from here.
        return new t(true, mutableData.a(), null);
    }

    @Override
    public void a(d_2 databaseError, boolean committed, c_2 currentData) {
        // Success needs both a commit and data; an error or missing data takes the failure path,
        // which still refreshes labels for key.
        if (committed && currentData != null) {
            String updatedTags = e.h.c.u.y.b1.p.a.b(currentData.a_4.q.getValue(), String.class);
            if (listener != null) {
                // listener must be a MemberStatusBinding; any other ServiceListener fails this
                // cast with ClassCastException.
                MemberStatusBinding binding = (MemberStatusBinding) listener;
                Context context = binding.host.val$b;
                Toast.makeText(context, "Removed " + binding.host.val$c + " as " + binding.host.val$d,
                        Toast.LENGTH_LONG).show();
                LabelHelper.refresh(binding.host.val$b, key, null);
                MemberEventListener eventListener = binding.host.val$e;
                if (eventListener != null) {
                    eventListener.onSuccess(tag, key);
                }
            }
        } else {
            if (listener != null) {
                MemberStatusBinding binding = (MemberStatusBinding) listener;
                Context context = binding.host.val$b;
                Toast.makeText(context, "Could not remove " + binding.host.val$c + " as " + binding.host.val$d,
                        Toast.LENGTH_LONG).show();
                LabelHelper.refresh(binding.host.val$b, key, null);
                MemberEventListener eventListener = binding.host.val$e;
                if (eventListener != null) {
                    eventListener.onFailure(binding.tag, key);
                }
            }
        }
    }
}
