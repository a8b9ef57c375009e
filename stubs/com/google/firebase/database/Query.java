// Stand-in for Firebase Realtime Database (com.google.firebase.database): a location with an
// optional ordering, range and limit, to which listeners are attached.
package com.google.firebase.database;

import java.util.List;

public class Query {
    final List<String> path;
    final QueryParams params;

    Query(List<String> path, QueryParams params) {
        this.path = path;
        this.params = params;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        LocalStore.add(new LocalStore.Registration(path, params, listener, null));
        return listener;
    }

    /** Reports the current value once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(getRef(), params.apply(LocalStore.get(path)));
        LocalStore.post(() -> listener.onDataChange(snapshot));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        LocalStore.add(new LocalStore.Registration(path, params, null, listener));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        LocalStore.remove(path, params, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        LocalStore.remove(path, params, listener);
    }

    public Query orderByChild(String path) {
        return new Query(this.path, params.orderBy(QueryParams.BY_CHILD, path));
    }

    public Query orderByKey() {
        return new Query(path, params.orderBy(QueryParams.BY_KEY, null));
    }

    public Query startAt(String value) {
        return new Query(path, params.startAt(value));
    }

    public Query startAt(double value) {
        return new Query(path, params.startAt(value));
    }

    public Query endAt(String value) {
        return new Query(path, params.endAt(value));
    }

    public Query endAt(double value) {
        return new Query(path, params.endAt(value));
    }

    public Query equalTo(String value) {
        return new Query(path, params.startAt(value).endAt(value));
    }

    public Query equalTo(double value) {
        return new Query(path, params.startAt(value).endAt(value));
    }

    public Query limitToFirst(int limit) {
        return new Query(path, params.limit(limit, false));
    }

    public Query limitToLast(int limit) {
        return new Query(path, params.limit(limit, true));
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }
}
