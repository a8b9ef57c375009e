package app.pubsub;

import android.content.Context;
import android.content.Intent;

import com.garranix.ripple.pubsub.FirebasePubSubNode;

import app.data.store.PostStore;
import app.ripple.profile.BrandStore;

/**
 * Forwards added and changed children to handleServicePost and deactivates the matching service
 * when a child is removed.
 */
public class BadgeNodeListener implements e.h.c.u.b_2 {
    public final Context context;

    public BadgeNodeListener(Context context) {
        this.context = context;
    }

    @Override // e.h.c.u.b_2
    public void b(e.h.c.u.c_2 snapshot, String previous) {
        // Children with a null value are skipped.
        if (snapshot.d() == null) {
            return;
        }
        Object snapData = snapshot.a_4.q.getValue();
        FirebasePubSubNode model = e.h.c.u.y.b1.p.a.b(snapData, FirebasePubSubNode.class);
        String nodeName = snapshot.c();
        String userId = snapshot.b.m().m().l();
        PubSubHelper.handleServicePost(this.context, model, userId, nodeName);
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
        PubSubHelper.handleServicePost(this.context, model, userId, nodeName);
    }

    @Override // e.h.c.u.b_2
    public void e(e.h.c.u.c_2 snapshot) {
        String nodeName = snapshot.c();
        String userId = snapshot.b.m().m().l();
        Context context = this.context;
        // Only a positive version row id leads to deactivation and the FORCE_UPDATE_OWNER_SERVICES
        // broadcast; a null id, null name or non-positive row does nothing.
        if (userId != null && nodeName != null) {
            int versionRowId = BrandStore.findVersionRowId(context, nodeName);
            if (versionRowId > 0) {
                PostStore.deactivateService(context, versionRowId, false);
                Intent intent = new Intent(BrandStore.FORCE_UPDATE_OWNER_SERVICES);
                c.t.a.a.a(context).c(intent);
            }
        }
    }

    @Override // e.h.c.u.b_2
    public void c(e.h.c.u.c_2 snapshot, String previous) {
    }

    @Override // e.h.c.u.b_2
    public void a(e.h.c.u.d_2 error) {
    }
}
