package app.pubsub;

import e.h.c.u.a0.p;
import e.h.c.u.c_2;
import e.h.c.u.d_2;
import e.h.c.u.e_2;
import e.h.c.u.u;
import e.h.c.u.y.b1.p.a;

/**
 * Reports a user's permissions text to an optional listener. An absent value is reset here and
 * reported as an empty string, so the listener never waits on a missing node.
 */
public class PermissionWriteHandler implements u {
    public final String userId;
    public final PubSubHelper.ServiceNameCallback listener;

    @Override
    public void b(c_2 dataSnapshot) {
        if (!dataSnapshot.a() || dataSnapshot.d() == null) {
            // Missing value: reset the permissions node to an empty string
            e_2 ref = PubSubHelper.rootRef.k("users").k(userId).k("permissions");
            ref.s("", p.b(ref.b, null), null);
            if (listener != null) listener.onResult(userId, "");
            return;
        }
        String permissions = a.b(dataSnapshot.a_4.q.getValue(), String.class);
        if (listener != null) listener.onResult(userId, permissions);
    }

    @Override
    public void a(d_2 databaseError) {
        // Errors report only the user id, with no text.
        if (listener != null) listener.onFailure(userId);
    }

    public PermissionWriteHandler(PubSubHelper.ServiceNameCallback listener, String userId) {
        this.listener = listener;
        this.userId = userId;
    }
}
