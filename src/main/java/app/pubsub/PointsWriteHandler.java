/*
 * Turns a value event on a user's points into a CountCallback report. A missing node is reset to 0
 * at users/userId/points and reported as 0. An existing value is converted to int and reported,
 * and cancellation reports only the userId through onFailure.
 */
package app.pubsub;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class PointsWriteHandler implements ValueEventListener {
    public final String userId;
    public final PubSubHelper.CountCallback listener;

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (!dataSnapshot.exists() || dataSnapshot.getValue() == null) {
            // Missing value: reset the points node to zero
            PubSubHelper.rootRef.child("users").child(userId).child("points").setValue(0);
            if (listener != null) listener.onSuccess(userId, 0);
        } else {
            int points = dataSnapshot.getValue(Integer.class);
            if (listener != null) listener.onSuccess(userId, points);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        if (listener != null) listener.onFailure(userId);
    }

    public PointsWriteHandler(PubSubHelper.CountCallback listener, String userId) {
        this.listener = listener;
        this.userId = userId;
    }
}
