// Stand-in for Firebase Authentication (com.google.firebase.auth): the outcome of a sign-in or sign-up.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
