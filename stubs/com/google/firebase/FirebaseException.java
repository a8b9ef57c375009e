// Stand-in for Firebase (com.google.firebase): base of the errors Firebase reports.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
