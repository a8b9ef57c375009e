package app.pubsub;

import e.h.c.u.c_2;
import e.h.c.u.d_2;
import e.h.c.u.u;
import e.h.c.u.y.b1.p.a;

/**
 * Reports a user's points to an optional listener. When the value is absent, the node is reset and
 * zero is reported instead.
 */
public class PointsWriteHandler implements u {
    public final String userId;
    public final PubSubHelper.CountCallback listener;

    @Override
    public void b(c_2 dataSnapshot) {
        if (!dataSnapshot.a() || dataSnapshot.d() == null) {
            // Missing value: reset the points node to zero
            PubSubHelper.rootRef.k("users").k(userId).k("points").q(0);
            if (listener != null) listener.onResult(userId, 0);
        } else {
            int points = a.b(dataSnapshot.a_4.q.getValue(), Integer.class);
            if (listener != null) listener.onResult(userId, points);
        }
    }

    @Override
    public void a(d_2 databaseError) {
        // Errors report only the user id.
        if (listener != null) listener.onFailure(userId);
    }

    public PointsWriteHandler(PubSubHelper.CountCallback listener, String userId) {
        this.listener = listener;
        this.userId = userId;
    }
}
