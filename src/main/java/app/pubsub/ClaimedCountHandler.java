package app.pubsub;

import app.ripple.profile.PointsEmptyListener;
import app.preferences.AppPreferences;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Saves a user's claimed count with AppPreferences.saveClaimedCount in the listener's context. An
 * absent value resets the node and saves zero.
 */
public class ClaimedCountHandler implements ValueEventListener {
    public final String userId;
    public final PubSubHelper.BatchListener listener;

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (!dataSnapshot.exists() || dataSnapshot.getValue() == null) {
            // Missing value: reset the claimed node to zero
            PubSubHelper.rootRef.child("users").child(userId).child("claimed").setValue(0);
            // The listener must be a PointsEmptyListener, or this cast fails.
            if (listener != null) AppPreferences.saveClaimedCount(((PointsEmptyListener) listener).context, 0);
        } else {
            int count = dataSnapshot.getValue(Integer.class);
            if (listener != null) AppPreferences.saveClaimedCount(((PointsEmptyListener) listener).context, count);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {}

    public ClaimedCountHandler(PubSubHelper.BatchListener listener, String userId) {
        this.listener = listener;
        this.userId = userId;
    }
}
