/*
 * Pairs an unconditional string write with a NameCallback. The transaction body does not depend on
 * the current text, so if Firebase reruns it the same value is written each time.
 */
package app.pubsub;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

/**
 * Replaces the stored string with value unconditionally. The committed string goes to onSuccess,
 * and anything else goes to onFailure, both under key.
 */
public class StringValueTransaction implements Transaction.Handler {
    public final String value;
    public final PubSubHelper.NameCallback listener;
    public final String key;

    @Override
    public Transaction.Result doTransaction(MutableData mutableData) {
        String current = mutableData.getValue(String.class);
        // Setting null removes the node. The committed snapshot then holds no value, and onSuccess
        // receives null.
        mutableData.setValue(value);
        return Transaction.success(mutableData);
    }

    @Override
    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
        // The string sent to onSuccess is read back from the committed snapshot, not taken from
        // the value field.
        if (committed && dataSnapshot != null) {
            String updated = dataSnapshot.getValue(String.class);
            if (listener != null) listener.onSuccess(key, updated);
        } else {
            if (listener != null) listener.onFailure(key);
        }
    }

    public StringValueTransaction(String value, PubSubHelper.NameCallback listener, String key) {
        this.value = value;
        this.listener = listener;
        this.key = key;
    }
}
