package app.pubsub;

import app.ripple.profile.ContextOnlyListener;
import app.preferences.AppPreferences;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

/**
 * Adds delta to a stored integer and saves the committed value with
 * AppPreferences.saveClaimedCount in the listener's context.
 */
public class CounterTransaction implements Transaction.Handler {
    public final int delta;
    public final PubSubHelper.StatsListener listener;
    public final String key;

    @Override
    public Transaction.Result doTransaction(MutableData mutableData) {
        // A null from mutableData.getValue() counts as 0. For example, delta 3 then stores 3, and a
        // stored 5 with delta -2 also stores 3.
        int current = mutableData.getValue() != null ? mutableData.getValue(Integer.class) : 0;
        mutableData.setValue(current + delta);
        return Transaction.success(mutableData);
    }

    @Override
    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
        // Uncommitted or empty results send nothing. The listener must be a ContextOnlyListener,
        // or the cast fails.
        if (committed && dataSnapshot != null && dataSnapshot.getValue() != null) {
            int updated = dataSnapshot.getValue(Integer.class);
            if (listener != null) {
                AppPreferences.saveClaimedCount(((ContextOnlyListener) listener).context, updated);
            }
        }
    }

    public CounterTransaction(int delta, PubSubHelper.StatsListener listener, String key) {
        this.delta = delta;
        this.listener = listener;
        this.key = key;
    }
}
