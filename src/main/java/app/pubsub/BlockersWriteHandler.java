package app.pubsub;

import e.h.c.u.a0.p;
import e.h.c.u.c_2;
import e.h.c.u.d_2;
import e.h.c.u.e_2;
import e.h.c.u.u;
import e.h.c.u.y.b1.p.a;

/**
 * Reports a user's blockers text to an optional listener. An absent value is reset and reported as
 * an empty string, so callers always get a string back.
 */
public class BlockersWriteHandler implements u {
    public final String userId;
    public final PubSubHelper.UserTextCallback listener;

    @Override
    public void b(c_2 dataSnapshot) {
        if (!dataSnapshot.a() || dataSnapshot.d() == null) {
            // Missing value: reset the blockers list to an empty string
            e_2 ref = PubSubHelper.rootRef.k("users").k(userId).k("blockers");
            ref.s("", p.b(ref.b, null), null);
            if (listener != null) listener.onResult(userId, "");
            return;
        }
        String blockers = a.b(dataSnapshot.a_4.q.getValue(), String.class);
        if (listener != null) listener.onResult(userId, blockers);
    }

    @Override
    public void a(d_2 databaseError) {
        // Errors report only the user id, with no text.
        if (listener != null) listener.onFailure(userId);
    }

    public BlockersWriteHandler(PubSubHelper.UserTextCallback listener, String userId) {
        this.listener = listener;
        this.userId = userId;
    }
}
