/*
 * Updates in two steps. The first transaction edits the list at the node it runs on, and only
 * after that commits does onComplete start a second transaction under tags, so the two writes are
 * not atomic together. Both branches of onComplete read the context, names and ids from the
 * listener.
 */
package app.pubsub;

import android.content.Context;
import android.widget.Toast;

import app.ui.labels.members.MemberBinding;
import app.ui.labels.members.MemberEventListener;
import app.preferences.AppPreferences;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

/**
 * Appends tag to a comma-separated string unless it already appears. On commit it builds a
 * AddTagOperation for tags/tag/nodeKey, and on failure it shows a toast and notifies the
 * member listener.
 */
public class TagAddTransaction implements Transaction.Handler {
    public final String tag;
    public final PubSubHelper.ChannelStore listener;
    public final String key;

    @Override
    public Transaction.Result doTransaction(MutableData mutableData) {
        String current = mutableData.getValue(String.class);
        if (current != null && !current.isEmpty()) {
            // Wrapping both sides in commas matches whole entries only. With "a,bt" and tag "t",
            // ",a,bt," lacks ",t,", so the result is "a,bt,t". Entries are not trimmed, so "a, t"
            // plus "t" gives "a, t,t".
            if (!("," + current + ",").contains("," + tag + ",")) current = current + "," + tag;
        } else {
            // A null or empty value becomes just tag.
            current = tag;
        }
        mutableData.setValue(current);
        return Transaction.success(mutableData);
    }

    @Override
    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
        if (committed && dataSnapshot != null) {
            String current = dataSnapshot.getValue(String.class);
            if (listener != null) {
                // The listener must be an AppPreferences.ChangeListener, or this cast fails.
                AppPreferences.ChangeListener callback = (AppPreferences.ChangeListener) listener;
                // nodeKey comes from the callback, not from this transaction, and selects the
                // child under tags/tag.
                String nodeKey = callback.listKey;
                MemberBinding binding = new MemberBinding(callback, key);
                // If PubSubHelper is not initialized, or tag or key is null or empty, the binding
                // is dropped and no further callback fires from here.
                if (PubSubHelper.initialized && tag != null && !tag.isEmpty() && key != null && !key.isEmpty()) {
                    PubSubHelper.rootRef.child("tags").child(tag).child(nodeKey).runTransaction(new AddTagOperation(key, binding, tag));
                }
            }
        } else {
            if (listener != null) {
                AppPreferences.ChangeListener callback = (AppPreferences.ChangeListener) listener;
                Context context = callback.context;
                // The toast text is built from the callback's memberName and roleName. A null
                // listener skips both the toast and the member notification.
                Toast.makeText(context, "Could not add " + callback.memberName + " as " + callback.roleName, Toast.LENGTH_LONG).show();
                MemberEventListener memberListener = callback.listener;
                if (memberListener != null) {
                    // A failed add is reported through onMemberRemoved with key and the callback's
                    // labelId.
                    memberListener.onMemberRemoved(key, callback.labelId);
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
