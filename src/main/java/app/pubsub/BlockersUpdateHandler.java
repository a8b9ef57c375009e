/*
 * Reports one user's blockers string to a UserTextCallback each time a value event arrives. A
 * missing or null value is repaired by writing an empty string to users/userId/blockers and
 * reporting "", so the callback is never handed a null text from that branch. A cancelled read
 * reports only the userId through onFailure.
 */
package app.pubsub;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class BlockersUpdateHandler implements ValueEventListener {
    public final String userId;
    public final PubSubHelper.UserTextCallback listener;

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (!dataSnapshot.exists() || dataSnapshot.getValue() == null) {
            // Missing value: reset the blockers list to an empty string
            DatabaseReference ref = PubSubHelper.rootRef.child("users").child(userId).child("blockers");
            // The write is not awaited, so the callback gets "" at once, before the server
            // confirms the reset.
            ref.setValue("");
            if (listener != null) listener.onSuccess(userId, "");
            // Returning here skips the read below, where getValue(String.class) would give null.
            return;
        }
        String blockers = dataSnapshot.getValue(String.class);
        if (listener != null) listener.onSuccess(userId, blockers);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        if (listener != null) listener.onFailure(userId);
    }


    public BlockersUpdateHandler(PubSubHelper.UserTextCallback listener, String userId) {
        this.listener = listener;
        this.userId = userId;
    }
}
