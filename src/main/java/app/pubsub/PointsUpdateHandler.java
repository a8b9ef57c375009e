/*
 * Reports one user's points to a CountCallback on each value event. An absent or null value writes
 * 0 to users/userId/points and reports 0. A present value is read as an integer and reported, and
 * cancellation calls onFailure with the userId.
 */
package app.pubsub;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class PointsUpdateHandler implements ValueEventListener {
    public final String userId;
    public final PubSubHelper.CountCallback listener;

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (!dataSnapshot.exists() || dataSnapshot.getValue() == null) {
            // Missing value: reset the points node to zero
            PubSubHelper.rootRef.child("users").child(userId).child("points").setValue(0);
            if (listener != null) listener.onSuccess(userId, 0);
        } else {
            // The null check above keeps this unboxing to int from failing on an empty node.
            int points = dataSnapshot.getValue(Integer.class);
            if (listener != null) listener.onSuccess(userId, points);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        if (listener != null) listener.onFailure(userId);
    }

    public PointsUpdateHandler(PubSubHelper.CountCallback listener, String userId) {
        this.listener = listener;
        this.userId = userId;
    }
}
