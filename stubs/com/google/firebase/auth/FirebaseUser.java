// Stand-in for Firebase Authentication (com.google.firebase.auth): a signed-up user.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;
    private final String phoneNumber;

    FirebaseUser(String uid, String phoneNumber) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    /** Null for a user who signed up by email. */
    public String getPhoneNumber() {
        return phoneNumber;
    }
}
