package app.pubsub;

import e.h.c.u.c_2;
import e.h.c.u.d_2;
import e.h.c.u.k_2;
import e.h.c.u.s;
import e.h.c.u.t;
import e.h.c.u.y.b1.p.a;

/**
 * Overwrites the stored string with value whatever was there before. It then reports the committed
 * string, or a failure, under key.
 */
public class StringSetTransaction implements s {
    public final String value;
    public final PubSubHelper.LabelCallback listener;
    public final String key;

    @Override
    public t b(k_2 mutableData) {
        String current = a.b(mutableData.a().getValue(), String.class);
        mutableData.c(value);
        return new t(true, mutableData.a(), null);
    }

    @Override
    public void a(d_2 databaseError, boolean committed, c_2 dataSnapshot) {
        // Failure covers both an uncommitted result and a missing snapshot.
        if (committed && dataSnapshot != null) {
            String updated = a.b(dataSnapshot.a_4.q.getValue(), String.class);
            if (listener != null) listener.onResult(key, updated);
        } else {
            if (listener != null) listener.onFailure(key);
        }
    }

    public StringSetTransaction(String value, PubSubHelper.LabelCallback listener, String key) {
        this.value = value;
        this.listener = listener;
        this.key = key;
    }
}
