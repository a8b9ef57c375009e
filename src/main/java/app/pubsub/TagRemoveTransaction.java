package app.pubsub;

import android.content.Context;
import android.widget.Toast;

import app.ui.labels.members.MemberEventListener;
import app.ui.labels.members.MemberStatusBinding;
import app.preferences.AppPreferences;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

/**
 * Removes tag from a comma-separated string. On commit it builds a RemoveTagOperation for
 * tags/tag/nodeKey, and on failure it shows a toast and notifies the member listener.
 */
public class TagRemoveTransaction implements Transaction.Handler {
    public final String tag;
    public final PubSubHelper.DataListener listener;
    public final String key;

    @Override
    public Transaction.Result doTransaction(MutableData mutableData) {
        String current = mutableData.getValue(String.class);
        // Text equal to tag becomes empty. Otherwise every comma-separated entry equal to tag is
        // dropped, so "a,t,b" minus "t" gives "a,b".
        if (current != null && current.contains(tag)) {
            if (current.equals(tag)) current = "";
            else current = withoutEntry(current, tag);
        }
        mutableData.setValue(current);
        return Transaction.success(mutableData);
    }

    /**
     * The comma-separated list without the entries equal to entry, the rest kept in order.
     */
    static String withoutEntry(String list, String entry) {
        StringBuilder kept = new StringBuilder();
        String sep = "";
        for (String part : list.split(",")) {
            if (!part.equals(entry)) {
                kept.append(sep).append(part);
                sep = ",";
            }
        }
        return kept.toString();
    }

    @Override
    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
        if (committed && dataSnapshot != null) {
            String current = dataSnapshot.getValue(String.class);
            if (listener != null) {
                // The listener must be an AppPreferences.StatusListener, or this cast fails.
                AppPreferences.StatusListener callback = (AppPreferences.StatusListener) listener;
                String nodeKey = callback.listKey;
                MemberStatusBinding binding = new MemberStatusBinding(callback, key);
                // Nothing is attached before PubSubHelper is initialized or when tag or key is
                // empty, and in that case the caller hears nothing further.
                if (PubSubHelper.initialized && tag != null && !tag.isEmpty() && key != null && !key.isEmpty()) {
                    PubSubHelper.rootRef.child("tags").child(tag).child(nodeKey).runTransaction(new RemoveTagOperation(key, binding, tag));
                }
            }
        } else {
            if (listener != null) {
                AppPreferences.StatusListener callback = (AppPreferences.StatusListener) listener;
                Context context = callback.context;
                Toast.makeText(context, "Could not remove " + callback.memberName + " as " + callback.roleName, Toast.LENGTH_LONG).show();
                MemberEventListener memberListener = callback.listener;
                if (memberListener != null) {
                    memberListener.onMemberRemoved(key, callback.labelId);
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
