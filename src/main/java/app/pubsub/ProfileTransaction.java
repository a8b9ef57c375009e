/*
 * Atomically rewrites a comma-separated count record at one node, with userId as the record's
 * leading field. An existing non-empty value is merged with the three counts and limits through
 * AppPreferences.mergeCounts, and extraValue is appended. An empty or missing value starts a new
 * record. onComplete only reads the committed value, so nothing local changes after the write.
 */
package app.pubsub;

import app.preferences.AppPreferences;

public class ProfileTransaction implements com.google.firebase.database.Transaction.Handler {
    public final int countA;
    public final int countB;
    public final int countC;
    public final String extraValue;
    public final int limitA;
    public final int limitB;
    public final int limitC;
    public final String userId;

    @Override // Transaction.Handler
    public void onComplete(com.google.firebase.database.DatabaseError error, boolean committed, com.google.firebase.database.DataSnapshot currentData) {
        if (!committed || currentData == null) {
            return;
        }
        String value = currentData.getValue(String.class);
    }

    public ProfileTransaction(String userId, int countA, int countB, int countC, String extraValue, int limitA, int limitB, int limitC) {
        this.userId = userId;
        this.countA = countA;
        this.countB = countB;
        this.countC = countC;
        this.extraValue = extraValue;
        this.limitA = limitA;
        this.limitB = limitB;
        this.limitC = limitC;
    }

    @Override // Transaction.Handler
    public com.google.firebase.database.Transaction.Result doTransaction(com.google.firebase.database.MutableData currentData) {
        String fRecord;
        // Firebase can rerun this handler with newer data after a conflict, so the result depends
        // only on currentData and the final fields.
        String value = currentData.getValue(String.class);
        if (value != null && !value.isEmpty()) {
            String counts = AppPreferences.mergeCounts(value, this.userId, this.countA, this.countB, this.countC, this.limitA, this.limitB, this.limitC);
            fRecord = counts + "," + this.extraValue;
        } else {
            // A new record is "userId,countA,countB,countC,extraValue". For example, user "u1"
            // with counts 0, 1, 0 and extra "x" gives "u1,0,1,0,x".
            fRecord = this.userId + "," + this.countA + "," + this.countB + "," + this.countC + "," + this.extraValue;
        }
        currentData.setValue(fRecord);
        return com.google.firebase.database.Transaction.success(currentData);
    }
}
