/*
 * Overwrites a string node with value inside a transaction and reports the outcome to a
 * LabelCallback under key. On a commit the callback gets the stored string, and on an error or
 * abort it gets only key.
 */
package app.pubsub;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

public class StringSetTransaction implements Transaction.Handler {
    public final String value;
    public final PubSubHelper.LabelCallback listener;
    public final String key;

    @Override
    public Transaction.Result doTransaction(MutableData mutableData) {
        String current = mutableData.getValue(String.class);
        // The old value plays no part, so each retry performs the same write. A null value removes
        // the node, and the callback then gets a null string.
        mutableData.setValue(value);
        return Transaction.success(mutableData);
    }

    @Override
    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
        if (committed && dataSnapshot != null) {
            String updated = dataSnapshot.getValue(String.class);
            if (listener != null) listener.onSuccess(key, updated);
        } else {
            if (listener != null) listener.onFailure(key);
        }
    }

    public StringSetTransaction(String value, PubSubHelper.LabelCallback listener, String key) {
        this.value = value;
        this.listener = listener;
        this.key = key;
    }
}
