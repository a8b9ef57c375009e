// Stand-in for Firebase Realtime Database (com.google.firebase.database): the one in-memory tree of
// the process, the listeners attached to it, and the events sent to them on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Holds the whole database as one tree under LOCK. write rebuilds each written path with setAt,
 * then refresh compares the last value each related registration saw with the new one and posts
 * value or child events to the main looper. A registration stays live until remove clears its
 * active flag, so events already posted are dropped after removal. Nothing goes to a server, so
 * unlike Firebase no listener here ever gets onCancelled, and child listeners never get
 * onChildMoved.
 */
final class LocalStore {
    private LocalStore() {
    }

    static final Object LOCK = new Object();

    /** The whole database; every stored map is replaced, never changed, on write. */
    private static Object root;

    private static final List<Registration> registrations = new ArrayList<>();

    static final class Registration {
        final List<String> path;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        Object last;
        volatile boolean active = true;

        Registration(List<String> path, ValueEventListener valueListener,
                     ChildEventListener childListener) {
            this.path = path;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static Object get(List<String> path) {
        synchronized (LOCK) {
            Object node = root;
            for (String key : path) {
                if (!(node instanceof Map)) {
                    return null;
                }
                node = ((Map<?, ?>) node).get(key);
            }
            return node;
        }
    }

    private static Object setAt(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = ValueMapper.newNode();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                copy.put((String) e.getKey(), e.getValue());
            }
        }
        String key = path.get(i);
        Object child = setAt(copy.get(key), path, i + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** Writes tree values at several paths at once, then tells the listeners what changed. */
    static void write(List<List<String>> paths, List<Object> values) {
        synchronized (LOCK) {
            for (int i = 0; i < paths.size(); i++) {
                root = setAt(root, paths.get(i), 0, values.get(i));
            }
            for (Registration reg : new ArrayList<>(registrations)) {
                boolean related = false;
                for (List<String> p : paths) {
                    if (isPrefix(p, reg.path) || isPrefix(reg.path, p)) {
                        related = true;
                        break;
                    }
                }
                if (related) {
                    refresh(reg);
                }
            }
        }
    }

    private static boolean isPrefix(List<String> a, List<String> b) {
        return a.size() <= b.size() && b.subList(0, a.size()).equals(a);
    }

    private static void refresh(Registration reg) {
        Object now = get(reg.path);
        Object before = reg.last;
        if (Objects.equals(before, now)) {
            return;
        }
        reg.last = now;
        DatabaseReference ref = new DatabaseReference(reg.path);
        if (reg.valueListener != null) {
            DataSnapshot snapshot = new DataSnapshot(ref, now);
            post(() -> {
                if (reg.active) {
                    reg.valueListener.onDataChange(snapshot);
                }
            });
            return;
        }
        Map<?, ?> oldChildren = before instanceof Map ? (Map<?, ?>) before : java.util.Collections.emptyMap();
        Map<?, ?> newChildren = now instanceof Map ? (Map<?, ?>) now : java.util.Collections.emptyMap();
        for (Map.Entry<?, ?> e : oldChildren.entrySet()) {
            if (!newChildren.containsKey(e.getKey())) {
                DataSnapshot snapshot = new DataSnapshot(ref.child((String) e.getKey()), e.getValue());
                post(() -> {
                    if (reg.active) {
                        reg.childListener.onChildRemoved(snapshot);
                    }
                });
            }
        }
        String previous = null;
        for (Map.Entry<?, ?> e : newChildren.entrySet()) {
            String key = (String) e.getKey();
            Object old = oldChildren.get(key);
            DataSnapshot snapshot = new DataSnapshot(ref.child(key), e.getValue());
            String previousName = previous;
            if (old == null) {
                post(() -> {
                    if (reg.active) {
                        reg.childListener.onChildAdded(snapshot, previousName);
                    }
                });
            } else if (!old.equals(e.getValue())) {
                post(() -> {
                    if (reg.active) {
                        reg.childListener.onChildChanged(snapshot, previousName);
                    }
                });
            }
            previous = key;
        }
    }

    /** Attaches a listener; its first events report what is stored now. */
    static void add(Registration reg) {
        synchronized (LOCK) {
            registrations.add(reg);
            if (reg.valueListener != null) {
                // A value listener always hears the current value first, even when there is none.
                reg.last = get(reg.path);
                DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(reg.path), reg.last);
                post(() -> {
                    if (reg.active) {
                        reg.valueListener.onDataChange(snapshot);
                    }
                });
            } else {
                refresh(reg);
            }
        }
    }

    static void remove(List<String> path, Object listener) {
        synchronized (LOCK) {
            Iterator<Registration> it = registrations.iterator();
            while (it.hasNext()) {
                Registration reg = it.next();
                if ((reg.valueListener == listener || reg.childListener == listener)
                        && reg.path.equals(path)) {
                    reg.active = false;
                    it.remove();
                }
            }
        }
    }
}
