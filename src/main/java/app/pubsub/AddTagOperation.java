package app.pubsub;

import android.content.Context;
import android.widget.Toast;

import app.label.LabelHelper;
import app.ui.labels.members.MemberBinding;
import app.ui.labels.members.MemberEventListener;

import e.h.c.u.c_2;
import e.h.c.u.d_2;
import e.h.c.u.k_2;
import e.h.c.u.s;
import e.h.c.u.t;

/**
 * Transaction that adds tag to a comma-separated tag list stored under one value, then reports the
 * outcome through listener.
 */
public class AddTagOperation implements s {
    public final String tag;
    public final PubSubHelper.ReportListener listener;
    public final String key;

    public AddTagOperation(String tag, PubSubHelper.ReportListener listener, String key) {
        this.tag = tag;
        this.listener = listener;
        this.key = key;
    }

    @Override
    public t b(k_2 mutableData) {
        String currentTags = e.h.c.u.y.b1.p.a.b(mutableData.a().getValue(), String.class);
        // A missing or empty value becomes just the tag. For example, null with tag "b" gives "b",
        // and "a" with tag "b" gives "a,b".
        if (currentTags == null || currentTags.isEmpty()) {
            currentTags = tag;
        } else {
            // A list whose text already contains the tag is written back unchanged, so running
            // this again adds no duplicate.
            if (!currentTags.contains(tag)) {
                currentTags = currentTags + "," + tag;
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
        if(committed && currentData != null) {
            String updatedTags = e.h.c.u.y.b1.p.a.b(currentData.a_4.q.getValue(), String.class);

            if(listener != null) {
                // listener must be a MemberBinding; any other ReportListener fails this cast with
                // ClassCastException.
                MemberBinding binding = (MemberBinding) listener;
                Context context = binding.host.val$b;
                Toast.makeText(context, "Added " + binding.host.val$c + " as " + binding.host.val$d,
                        Toast.LENGTH_LONG).show();
                LabelHelper.refresh(binding.host.val$b, key, null);
                MemberEventListener eventListener = binding.host.val$e;
                if (eventListener != null) {
                    eventListener.onSuccess(tag, key);
                }
            }
        } else {
            if(listener != null) {
                MemberBinding binding = (MemberBinding) listener;
                Context context = binding.host.val$b;
                Toast.makeText(context, "Could not add " + binding.host.val$c + " as " + binding.host.val$d,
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
