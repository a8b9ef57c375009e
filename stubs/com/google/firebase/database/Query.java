// Stand-in for Firebase Realtime Database (com.google.firebase.database): a location to which
// listeners are attached.
package com.google.firebase.database;

import java.util.List;

/**
 * Attaches and detaches listeners through LocalStore by path; a single-value listener is never
 * registered and only gets one posted snapshot.
 */
public class Query {
    final List<String> path;

    Query(List<String> path) {
        this.path = path;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        LocalStore.add(new LocalStore.Registration(path, listener, null));
        return listener;
    }

    /** Reports the current value once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(getRef(), LocalStore.get(path));
        LocalStore.post(() -> listener.onDataChange(snapshot));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        LocalStore.add(new LocalStore.Registration(path, null, listener));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        LocalStore.remove(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        LocalStore.remove(path, listener);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }
}
