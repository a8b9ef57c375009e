package app.pubsub;

import android.content.Context;
import android.content.Intent;

import com.garranix.ripple.pubsub.FirebasePubSubNode;

import app.cache.ServiceNodeCache;
import app.ripple.profile.BrandStore;

/**
 * Forwards added and changed children to handleNodeUpdate and drops the matching cache entry when
 * a child is removed.
 */
public class PubSubNodeListener implements e.h.c.u.b_2 {
    public final Context context;

    public PubSubNodeListener(Context context) {
        this.context = context;
    }

    @Override // e.h.c.u.b_2
    public void b(e.h.c.u.c_2 snapshot, String previous) {
        // Children with a null value are ignored rather than passed on as an empty model.
        if (snapshot.d() == null) {
            return;
        }
        Object snapData = snapshot.a_4.q.getValue();
        FirebasePubSubNode model = e.h.c.u.y.b1.p.a.b(snapData, FirebasePubSubNode.class);
        String nodeName = snapshot.c();
        String userId = snapshot.b.m().m().l();
        PubSubHelper.handleNodeUpdate(this.context, model, userId, nodeName);
    }

    @Override // e.h.c.u.b_2
    public void d(e.h.c.u.c_2 snapshot, String previous) {
        if (snapshot.d() == null) {
            return;
        }
        Object snapData = snapshot.a_4.q.getValue();
        FirebasePubSubNode model = e.h.c.u.y.b1.p.a.b(snapData, FirebasePubSubNode.class);
        String nodeName = snapshot.c();
        String userId = snapshot.b.m().m().l();
        PubSubHelper.handleNodeUpdate(this.context, model, userId, nodeName);
    }

    @Override // e.h.c.u.b_2
    public void e(e.h.c.u.c_2 snapshot) {
        String nodeName = snapshot.c();
        String userId = snapshot.b.m().m().l();
        Context context = this.context;
        // Removal evicts the cache entry keyed "userId:nodeName", e.g. "u1:n2", then broadcasts
        // UPDATE_USER_SERVICES; nothing happens if either part is null.
        if (userId != null && nodeName != null) {
            String action = BrandStore.UPDATE_USER_SERVICES;
            String cacheKey = userId + ":" + nodeName;
            ServiceNodeCache.getInstance().entries.remove(cacheKey);
            Intent intent = new Intent(BrandStore.UPDATE_USER_SERVICES);
            c.t.a.a.a(context).c(intent);
        }
    }

    @Override // e.h.c.u.b_2
    public void c(e.h.c.u.c_2 snapshot, String previous) {
    }

    @Override // e.h.c.u.b_2
    public void a(e.h.c.u.d_2 error) {
    }
}
