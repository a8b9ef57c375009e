/*
 * Atomically rewrites a comma-separated count record at one database node, then records the user's
 * vote locally once the write is committed. If the node already holds a record, doTransaction
 * merges the three counts into it through AppPreferences.mergeCounts using the three limits. If
 * the node is empty, it starts a new record. Both forms end with extraValue. onComplete calls
 * PostStore.updateMyVote with notifyId and notifyType only after a committed transaction with
 * data.
 */
package app.pubsub;

import android.content.Context;

import app.data.store.PostStore;
import app.preferences.AppPreferences;

public class NotificationTransaction implements com.google.firebase.database.Transaction.Handler {
    public final Context context;
    public final int countA;
    public final int countB;
    public final int countC;
    public final String extraValue;
    public final int limitA;
    public final int limitB;
    public final int limitC;
    public final String nodeName;
    public final int notifyId;
    public final int notifyType;

    @Override // Transaction.Handler
    public void onComplete(com.google.firebase.database.DatabaseError error, boolean committed, com.google.firebase.database.DataSnapshot currentData) {
        // An aborted or failed transaction leaves the local vote unchanged, so local state follows
        // only writes the server accepted.
        if (!committed || currentData == null) {
            return;
        }
        String value = currentData.getValue(String.class);
        PostStore.updateMyVote(this.context, this.notifyId, this.notifyType);
    }

    public NotificationTransaction(String nodeName, int countA, int countB, int countC, String extraValue, int limitA, int limitB, int limitC, Context context, int notifyId, int notifyType) {
        this.nodeName = nodeName;
        this.countA = countA;
        this.countB = countB;
        this.countC = countC;
        this.extraValue = extraValue;
        this.limitA = limitA;
        this.limitB = limitB;
        this.limitC = limitC;
        this.context = context;
        this.notifyId = notifyId;
        this.notifyType = notifyType;
    }

    @Override // Transaction.Handler
    public com.google.firebase.database.Transaction.Result doTransaction(com.google.firebase.database.MutableData currentData) {
        String fRecord;
        // Firebase may run doTransaction more than once, possibly first with a cached or null
        // value. The record is therefore rebuilt from currentData on every call, never from state
        // kept between calls.
        String value = currentData.getValue(String.class);
        if (value != null && !value.isEmpty()) {
            String counts = AppPreferences.mergeCounts(value, this.nodeName, this.countA, this.countB, this.countC, this.limitA, this.limitB, this.limitC);
            fRecord = counts + "," + this.extraValue;
        } else {
            // A fresh record is "nodeName,countA,countB,countC,extraValue". For example, node "n1"
            // with counts 1, 0, 2 and extra "x" gives "n1,1,0,2,x". The limits are not applied on
            // this path.
            fRecord = this.nodeName + "," + this.countA + "," + this.countB + "," + this.countC + "," + this.extraValue;
        }
        currentData.setValue(fRecord);
        return com.google.firebase.database.Transaction.success(currentData);
    }
}
