package app.pubsub;

import app.ripple.profile.PointsEmptyListener;
import e.h.a.c.b.b_2;
import e.h.c.u.c_2;
import e.h.c.u.d_2;
import e.h.c.u.u;
import e.h.c.u.y.b1.p.a;

/**
 * Hands a user's claimed count to b_2.p with the listener's target. An absent value resets the
 * node and passes zero.
 */
public class ClaimedCountHandler implements u {
    public final String userId;
    public final PubSubHelper.BatchListener listener;

    @Override
    public void b(c_2 dataSnapshot) {
        if (!dataSnapshot.a() || dataSnapshot.d() == null) {
            // Missing value: reset the claimed node to zero
            PubSubHelper.rootRef.k("users").k(userId).k("claimed").q(0);
            // The listener must be a PointsEmptyListener, or this cast fails.
            if (listener != null) b_2.p(((PointsEmptyListener) listener).target, 0);
        } else {
            int count = a.b(dataSnapshot.a_4.q.getValue(), Integer.class);
            if (listener != null) b_2.p(((PointsEmptyListener) listener).target, count);
        }
    }

    @Override
    public void a(d_2 databaseError) {}

    public ClaimedCountHandler(PubSubHelper.BatchListener listener, String userId) {
        this.listener = listener;
        this.userId = userId;
    }
}
