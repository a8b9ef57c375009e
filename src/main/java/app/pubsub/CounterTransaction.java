package app.pubsub;

import app.ripple.profile.ContextOnlyListener;
import e.h.a.c.b.b_2;
import e.h.c.u.c_2;
import e.h.c.u.d_2;
import e.h.c.u.k_2;
import e.h.c.u.s;
import e.h.c.u.t;
import e.h.c.u.y.b1.p.a;

/**
 * Adds delta to a stored integer and hands the committed value to b_2.p with the listener's
 * target.
 */
public class CounterTransaction implements s {
    public final int delta;
    public final PubSubHelper.StatsListener listener;
    public final String key;

    @Override
    public t b(k_2 mutableData) {
        // A null from mutableData.b() counts as 0. For example, delta 3 then stores 3, and a
        // stored 5 with delta -2 also stores 3.
        int current = mutableData.b() != null ? a.b(mutableData.a().getValue(), Integer.class) : 0;
        mutableData.c(current + delta);
        return new t(true, mutableData.a(), null);
    }

    @Override
    public void a(d_2 databaseError, boolean committed, c_2 dataSnapshot) {
        // Uncommitted or empty results send nothing. The listener must be a ContextOnlyListener,
        // or the cast fails.
        if (committed && dataSnapshot != null && dataSnapshot.d() != null) {
            int updated = a.b(dataSnapshot.a_4.q.getValue(), Integer.class);
            if (listener != null) {
                b_2.p(((ContextOnlyListener) listener).target, updated);
            }
        }
    }

    public CounterTransaction(int delta, PubSubHelper.StatsListener listener, String key) {
        this.delta = delta;
        this.listener = listener;
        this.key = key;
    }
}
