/*
 * Turns a value event on a user's blockers into a UserTextCallback report. An absent or null value
 * is replaced by an empty string at users/userId/blockers and reported as "". A present value is
 * reported as read, and cancellation calls onFailure with the userId.
 */
package app.pubsub;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class BlockersWriteHandler implements ValueEventListener {
    public final String userId;
    public final PubSubHelper.UserTextCallback listener;

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (!dataSnapshot.exists() || dataSnapshot.getValue() == null) {
            // Missing value: reset the blockers list to an empty string
            DatabaseReference ref = PubSubHelper.rootRef.child("users").child(userId).child("blockers");
            ref.setValue("");
            if (listener != null) listener.onSuccess(userId, "");
            return;
        }
        String blockers = dataSnapshot.getValue(String.class);
        if (listener != null) listener.onSuccess(userId, blockers);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        if (listener != null) listener.onFailure(userId);
    }

    public BlockersWriteHandler(PubSubHelper.UserTextCallback listener, String userId) {
        this.listener = listener;
        this.userId = userId;
    }
}
