/*
 * Removes a tag from a comma-separated string stored at a Firebase Realtime Database location
 * inside a transaction, then reports through the listener, which it treats as a
 * MemberStatusBinding. doTransaction leaves the value alone unless the tag appears in it. If the
 * tag is the whole value, the value is cleared; otherwise the work goes to
 * TagRemoveTransaction.withoutEntry. onComplete shows a toast, reloads the label for key on
 * success and failure alike, and notifies the member event listener.
 */
package app.pubsub;

import android.content.Context;
import android.widget.Toast;

import app.label.LabelHelper;
import app.ui.labels.members.MemberEventListener;
import app.ui.labels.members.MemberStatusBinding;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

public class RemoveTagOperation implements Transaction.Handler {

    public final String tag;
    public final PubSubHelper.ServiceListener listener;
    public final String key;

    public RemoveTagOperation(String tag, PubSubHelper.ServiceListener listener, String key) {
        this.tag = tag;
        this.listener = listener;
        this.key = key;
    }

    @Override
    public Transaction.Result doTransaction(MutableData mutableData) {
        String currentTags = mutableData.getValue(String.class);

        // This is a plain substring test, so "a,bc" passes for tag "b" and the result then rests
        // on withoutEntry. A null value skips the block and null is written back.
        if (currentTags != null && currentTags.contains(tag)) {
            if (currentTags.equals(tag)) {
                // The empty string, not null, is stored, so the node keeps an empty value instead
                // of being deleted.
                currentTags = "";
            } else {
                // Every entry equal to the tag is dropped: removing "b" from "a,b,c" gives "a,c",
                // and removing "a" from "a,b" gives "b".
                currentTags = TagRemoveTransaction.withoutEntry(currentTags, tag);
            }
        }

        mutableData.setValue(currentTags);
        return Transaction.success(mutableData);
    }

    @Override
    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {
        if (committed && currentData != null) {
            String updatedTags = currentData.getValue(String.class);
            if (listener != null) {
                // Any ServiceListener other than a MemberStatusBinding throws ClassCastException
                // here.
                MemberStatusBinding binding = (MemberStatusBinding) listener;
                Context context = binding.listener.context;
                Toast.makeText(context, "Removed " + binding.listener.memberName + " as " + binding.listener.roleName,
                        Toast.LENGTH_LONG).show();
                LabelHelper.loadLabel(binding.listener.context, key, null);
                MemberEventListener eventListener = binding.listener.listener;
                if (eventListener != null) {
                    eventListener.onMemberAdded(tag, key);
                }
            }
        } else {
            // Also reached on an error or abort; the member event listener then gets
            // binding.memberId rather than the tag.
            if (listener != null) {
                MemberStatusBinding binding = (MemberStatusBinding) listener;
                Context context = binding.listener.context;
                Toast.makeText(context, "Could not remove " + binding.listener.memberName + " as " + binding.listener.roleName,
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
