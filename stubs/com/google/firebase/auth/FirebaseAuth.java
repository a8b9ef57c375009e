// Stand-in for Firebase Authentication (com.google.firebase.auth): sign-in kept in memory. Accounts
// are made on first phone sign-in (one account per phone number) or by email sign-up; nobody is
// signed in until one of those succeeds.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private static final SecureRandom random = new SecureRandom();
    private static final String UID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final Map<String, FirebaseUser> usersByPhone = new HashMap<>();
    private final Map<String, FirebaseUser> usersByEmail = new HashMap<>();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public static FirebaseAuth getInstance(FirebaseApp app) {
        return instance;
    }

    /** Null while nobody is signed in. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    private static String newUid() {
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) {
            uid.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
        }
        return uid.toString();
    }

    /** A phone credential signs in only with the code sent for its verification id. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        PhoneAuthCredential phone = (PhoneAuthCredential) credential;
        String[] sent;
        synchronized (PhoneAuthProvider.sentCodes) {
            sent = PhoneAuthProvider.sentCodes.get(phone.verificationId);
        }
        if (sent == null) {
            return Tasks.forException(new FirebaseException("The verification id is unknown"));
        }
        if (!sent[1].equals(phone.getSmsCode())) {
            return Tasks.forException(new FirebaseException("The SMS verification code is wrong"));
        }
        FirebaseUser user;
        synchronized (this) {
            user = usersByPhone.get(sent[0]);
            if (user == null) {
                user = new FirebaseUser(newUid(), sent[0]);
                usersByPhone.put(sent[0], user);
            }
        }
        currentUser = user;
        FirebaseUser signedIn = user;
        return Tasks.forResult(() -> signedIn);
    }

    /** Makes the account and signs it in; an email already taken fails. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        FirebaseUser user;
        synchronized (this) {
            if (usersByEmail.containsKey(email)) {
                return Tasks.forException(new FirebaseException("An account already uses this email address"));
            }
            user = new FirebaseUser(newUid(), null);
            usersByEmail.put(email, user);
        }
        currentUser = user;
        return Tasks.forResult(() -> user);
    }
}
