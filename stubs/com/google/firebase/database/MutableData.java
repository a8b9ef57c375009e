// Stand-in for Firebase Realtime Database (com.google.firebase.database): the value a transaction
// reads and replaces.
package com.google.firebase.database;

public class MutableData {
    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return ValueMapper.toPlain(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.convert(value, valueType);
    }

    /** null removes the value. */
    public void setValue(Object value) {
        this.value = ValueMapper.toTree(value, System.currentTimeMillis());
    }
}
