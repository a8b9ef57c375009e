// Stand-in for Firebase Realtime Database (com.google.firebase.database): an unchanging copy of the
// data at a location, as handed to listeners.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** Long for whole numbers, Double, Boolean, String, Map or List, or null. */
    public Object getValue() {
        return ValueMapper.toPlain(value);
    }

    /** The value mapped onto valueType through its setters and public fields. */
    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.convert(value, valueType);
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String key : DatabaseReference.split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return new DataSnapshot(ref.child(path), node);
    }

    /** In key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }
}
