// Stand-in for Firebase Realtime Database (com.google.firebase.database): entry point to the one
// in-memory database of the process.
package com.google.firebase.database;

import java.util.ArrayList;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(DatabaseReference.split(path));
    }

    /** Only the path of the URL counts: every URL names the same in-memory database. */
    public DatabaseReference getReferenceFromUrl(String url) {
        String rest = url;
        int scheme = rest.indexOf("://");
        if (scheme >= 0) {
            rest = rest.substring(scheme + 3);
        }
        int query = rest.indexOf('?');
        if (query >= 0) {
            rest = rest.substring(0, query);
        }
        int slash = rest.indexOf('/');
        return getReference(slash >= 0 ? rest.substring(slash) : "");
    }

    /** The data is in memory only; there is nothing to persist. */
    public void setPersistenceEnabled(boolean enabled) {
    }
}
