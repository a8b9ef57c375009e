// Stand-in for Firebase Realtime Database (com.google.firebase.database): a location in the
// in-memory tree, for reading and writing.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(List<String> path) {
        super(Collections.unmodifiableList(path));
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    /** path may hold several keys, as in "users/u1/name". */
    public DatabaseReference child(String path) {
        List<String> full = new ArrayList<>(this.path);
        full.addAll(split(path));
        return new DatabaseReference(full);
    }

    /** Null at the root. */
    public DatabaseReference getParent() {
        if (path.isEmpty()) {
            return null;
        }
        return new DatabaseReference(new ArrayList<>(path.subList(0, path.size() - 1)));
    }

    /** Null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** A child with a new key that sorts after every key pushed before. */
    public DatabaseReference push() {
        return child(PushIds.next());
    }

    public Task<Void> setValue(Object value) {
        List<List<String>> paths = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        paths.add(path);
        values.add(ValueMapper.toTree(value, System.currentTimeMillis()));
        LocalStore.write(paths, values);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /**
     * Runs doTransaction once with the stored value, on the calling thread; onComplete follows on
     * the main looper.
     */
    public void runTransaction(Transaction.Handler handler) {
        boolean committed;
        DataSnapshot snapshot;
        synchronized (LocalStore.LOCK) {
            MutableData data = new MutableData(LocalStore.get(path));
            Transaction.Result result = handler.doTransaction(data);
            committed = result != null && result.success;
            if (committed) {
                List<List<String>> paths = new ArrayList<>();
                List<Object> values = new ArrayList<>();
                paths.add(path);
                values.add(result.value);
                LocalStore.write(paths, values);
            }
            snapshot = new DataSnapshot(this, LocalStore.get(path));
        }
        LocalStore.post(() -> handler.onComplete(null, committed, snapshot));
    }
}
