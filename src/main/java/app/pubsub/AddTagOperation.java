/*
 * Appends a tag to a comma-separated string stored at a Firebase Realtime Database location inside
 * a transaction, then reports the outcome through the listener. The database may run doTransaction
 * more than once with fresher data, so the new string is derived only from the current value
 * passed in. onComplete treats the listener as a MemberBinding and, whichever way the transaction
 * ends, shows a toast, reloads the label for key, and notifies the member event listener.
 */
package app.pubsub;

import android.content.Context;
import android.widget.Toast;

import app.label.LabelHelper;
import app.ui.labels.members.MemberBinding;
import app.ui.labels.members.MemberEventListener;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

public class AddTagOperation implements Transaction.Handler {
    public final String tag;
    public final PubSubHelper.ReportListener listener;
    public final String key;

    public AddTagOperation(String tag, PubSubHelper.ReportListener listener, String key) {
        this.tag = tag;
        this.listener = listener;
        this.key = key;
    }

    @Override
    public Transaction.Result doTransaction(MutableData mutableData) {
        String currentTags = mutableData.getValue(String.class);
        // A missing or empty value becomes just the tag, with no leading comma.
        if (currentTags == null || currentTags.isEmpty()) {
            currentTags = tag;
        } else {
            // A list that already holds the tag as an entry is written back unchanged, so running
            // this again adds no duplicate.
            if (!("," + currentTags + ",").contains("," + tag + ",")) {
                // Only whole entries match: with "ab,c" and tag "b", ",ab,c," has no ",b,", so
                // this gives "ab,c,b".
                currentTags = currentTags + "," + tag;
            }
        }

        mutableData.setValue(currentTags);

        return Transaction.success(mutableData);
    }

    @Override
    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {
        if(committed && currentData != null) {
            String updatedTags = currentData.getValue(String.class);

            if(listener != null) {
                // Any ReportListener other than a MemberBinding throws ClassCastException here.
                MemberBinding binding = (MemberBinding) listener;
                Context context = binding.listener.context;
                Toast.makeText(context, "Added " + binding.listener.memberName + " as " + binding.listener.roleName,
                        Toast.LENGTH_LONG).show();
                LabelHelper.loadLabel(binding.listener.context, key, null);
                MemberEventListener eventListener = binding.listener.listener;
                if (eventListener != null) {
                    eventListener.onMemberAdded(tag, key);
                }
            }
        } else {
            // Reached when the transaction failed, aborted, or gave no snapshot; the event
            // listener then gets binding.memberId instead of the tag.
            if(listener != null) {
                MemberBinding binding = (MemberBinding) listener;
                Context context = binding.listener.context;
                Toast.makeText(context, "Could not add " + binding.listener.memberName + " as " + binding.listener.roleName,
                        Toast.LENGTH_LONG).show();
                LabelHelper.loadLabel(binding.listener.context, key, null);
                MemberEventListener eventListener = binding.listener.listener;
                if (eventListener != null) {
                    eventListener.onMemberRemoved(binding.memberId, key);
                }
            }
        }
    }
}
