/*
 * Adds or removes one item in a comma-separated string inside a database transaction, then reports
 * the stored string, or a failure, under key to a UserNameCallback. Entries are compared after
 * trimming, and adding an item that is already present leaves the text unchanged.
 */
package app.pubsub;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

public class ListToggleTransaction implements Transaction.Handler {
    public final boolean add;
    public final String item;
    public final PubSubHelper.UserNameCallback listener;
    public final String key;

    @Override
    public Transaction.Result doTransaction(MutableData mutableData) {
        String current = mutableData.getValue(String.class);
        String updated = "";
        // A null or empty stored value counts as an empty list, so adding stores just item and
        // removing stores "".
        if (current == null || current.isEmpty()) {
            if (add) updated = item;
        } else {
            if (add) {
                if (!hasItem(current)) updated = current + "," + item;
                else updated = current;
            } else {
                // contains only filters by substring, and the loop decides by exact trimmed match.
                // Removing "b" from "a, b,c" gives "a,c". Removing "b" from "a, ab" keeps both
                // entries but still rebuilds the text as "a,ab", without the space.
                if (current.contains(item)) {
                    String[] items = current.split(",");
                    for (int i = 0; i < items.length; i++) {
                        items[i] = items[i].trim();
                        if (!items[i].equals(item)) {
                            if (updated.isEmpty()) {
                                updated += items[i];
                            } else {
                                updated += "," + items[i];
                            }
                        }
                    }
                } else {
                    updated = current;
                }
            }
        }
        mutableData.setValue(updated);
        return Transaction.success(mutableData);
    }

    @Override
    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
        // A committed transaction reports the value stored afterwards. Errors and aborts go to
        // onFailure with the same key.
        if (committed && dataSnapshot != null) {
            String updated = dataSnapshot.getValue(String.class);
            if (listener != null) listener.onSuccess(key, updated);
        } else {
            if (listener != null) listener.onFailure(key);
        }
    }

    public ListToggleTransaction(boolean add, String item, PubSubHelper.UserNameCallback listener, String key) {
        this.add = add;
        this.item = item;
        this.listener = listener;
        this.key = key;
    }

    /**
     * An entry matches only after trimming and on full equality, so " x" counts as x but "xy" does
     * not.
     */
    private boolean hasItem(String list) {
        for (String entry : list.split(",")) {
            if (entry.trim().equals(item)) return true;
        }
        return false;
    }
}
