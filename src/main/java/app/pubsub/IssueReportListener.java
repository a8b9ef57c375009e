package app.pubsub;

import android.content.Context;
import android.content.Intent;

import com.garranix.ripple.pubsub.FirebasePubSubGetReportDetails;

import app.cache.AttachmentCache;

import e.h.c.u.c_2$a;
import e.h.c.u.c_2$a$a;

import util.text.MessageUtils;

import java.util.Objects;

public class IssueReportListener implements e.h.c.u.u {
    public final Context context;

    public IssueReportListener(Context context) {
        this.context = context;
    }

    @Override // e.h.c.u.u
    public void b(e.h.c.u.c_2 snapshot) {
        // The whole cache is cleared first so reports gone from the snapshot do not linger.
        AttachmentCache.getInstance().cache.evictAll();
        int count = 0;
        if (snapshot.a() && snapshot.d() != null) {
            // Walks three levels of children; only third-level nodes are read as reports.
            c_2$a$a it = new c_2$a$a((c_2$a) snapshot.b());
            while (it.hasNext()) {
                c_2$a$a it2 = new c_2$a$a((c_2$a) ((e.h.c.u.c_2) it.next()).b());
                while (it2.hasNext()) {
                    c_2$a$a it3 = new c_2$a$a((c_2$a) ((e.h.c.u.c_2) it2.next()).b());
                    while (it3.hasNext()) {
                        e.h.c.u.c_2 leaf = (e.h.c.u.c_2) it3.next();
                        Object snapData = leaf.a_4.q.getValue();
                        FirebasePubSubGetReportDetails data = e.h.c.u.y.b1.p.a.b(snapData, FirebasePubSubGetReportDetails.class);
                        String reportId = leaf.c();
                        e.h.c.u.e_2 parentRef = leaf.b.m();
                        Objects.requireNonNull(parentRef);
                        String userId = parentRef.l();
                        e.h.c.u.e_2 parentRef2 = leaf.b.m().m();
                        Objects.requireNonNull(parentRef2);
                        // Cache key is parentRef2's key, userId and reportId joined by colons,
                        // e.g. "g:u1:r9".
                        String reportPath = MessageUtils.concatFive(parentRef2.l(), ":", userId, ":", reportId);
                        count++;
                        AttachmentCache.getInstance().cache.put(reportPath, data);
                    }
                }
            }
        }
        // The broadcast is sent even when nothing was found, with issues_count 0; a read error
        // sends none.
        Intent return_intent = new Intent(PubSubHelper.updateIssuesReportedAction);
        return_intent.putExtra("issues_count", count);
        c.t.a.a.a(this.context).c(return_intent);
    }

    @Override // e.h.c.u.u
    public void a(e.h.c.u.d_2 error) {
    }
}
