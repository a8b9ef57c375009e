package app.pubsub;

public class PermissionsListener implements e.h.c.u.u {
    public final PubSubHelper.ServiceNameCallback permissionsCallback;
    public final String userId;

    public PermissionsListener(PubSubHelper.ServiceNameCallback callback, String userId) {
        this.permissionsCallback = callback;
        this.userId = userId;
    }

    @Override // e.h.c.u.u
    public void b(e.h.c.u.c_2 snapshot) {
        if (snapshot.a() && snapshot.d() != null) {
            Object value = snapshot.a_4.q.getValue();
            String permissionString = e.h.c.u.y.b1.p.a.b(value, String.class);
            PubSubHelper.ServiceNameCallback serviceNameCallback = this.permissionsCallback;
            if (serviceNameCallback != null) {
                serviceNameCallback.onServiceNameLoaded(this.userId, permissionString);
                return;
            }
            return;
        }
        // A missing node or null value is seeded with an empty string under
        // users/<userId>/permissions, and the callback gets "" right away.
        e.h.c.u.e_2 rootRef = PubSubHelper.rootRef.k("users").k(this.userId).k("permissions");
        rootRef.s("", e.h.c.u.a0.p.b(rootRef.b, null), null);
        PubSubHelper.ServiceNameCallback serviceNameCallback2 = this.permissionsCallback;
        if (serviceNameCallback2 != null) {
            serviceNameCallback2.onServiceNameLoaded(this.userId, "");
        }
    }

    @Override // e.h.c.u.u
    public void a(e.h.c.u.d_2 error) {
        // Errors report cancellation rather than an empty permission string.
        PubSubHelper.ServiceNameCallback serviceNameCallback = this.permissionsCallback;
        if (serviceNameCallback == null) {
            return;
        }
        serviceNameCallback.onServiceNameCancelled(this.userId);
    }
}
