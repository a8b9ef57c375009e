// Stand-in for Firebase Realtime Database (com.google.firebase.database): read-modify-write of one
// location (see DatabaseReference.runTransaction).
package com.google.firebase.database;

public class Transaction {
    private Transaction() {
    }

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final boolean success;
        final Object value;

        private Result(boolean success, Object value) {
            this.success = success;
            this.value = value;
        }
    }

    /** Stores the value currentData holds now. */
    public static Result success(MutableData currentData) {
        return new Result(true, currentData.value);
    }
}
