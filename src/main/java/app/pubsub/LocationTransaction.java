/*
 * Recomputes a rating string inside a transaction with RatingUpdater.computeRating and key. After
 * a commit it passes the stored result to LabelHelper.updateRating under tag, using the context of
 * the listener's fragment.
 */
package app.pubsub;

import app.label.LabelHelper;
import app.rating.RatingUpdater;
import com.garranix.ripple.ui.tabs.DisplayNotesFragment;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

public class LocationTransaction implements Transaction.Handler {
    public final String key;
    public final PubSubHelper.MetaListener listener;
    public final String tag;

    @Override
    public Transaction.Result doTransaction(MutableData mutableData) {
        String current = mutableData.getValue(String.class);
        // An absent or empty value is replaced by the seed "0.0,0,0,0" before computing. Firebase
        // may run doTransaction more than once, first on a cached value that can be null, so
        // computeRating has to give the same output for the same input.
        current = (current == null || current.isEmpty()) ?
                RatingUpdater.computeRating("0.0,0,0,0", key) :
                RatingUpdater.computeRating(current, key);
        mutableData.setValue(current);
        return Transaction.success(mutableData);
    }

    @Override
    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
        if (committed && dataSnapshot != null) {
            String current = dataSnapshot.getValue(String.class);
            if (listener != null) {
                // The listener must be a DisplayNotesFragment.RatingCallback, or
                // the cast fails. Uncommitted results are dropped silently.
                LabelHelper.updateRating(((DisplayNotesFragment.RatingCallback) listener).fragment.getContext(), tag, current);
            }
        }
    }

    /**
     * key only feeds computeRating, and tag is only passed on to LabelHelper.updateRating.
     */
    public LocationTransaction(String key, PubSubHelper.MetaListener listener, String tag) {
        this.key = key;
        this.listener = listener;
        this.tag = tag;
    }
}
