package app.pubsub;

import android.content.Context;

import com.garranix.ripple.pubsub.FirebasePubSubNode;

import e.h.c.u.b_2;
import e.h.c.u.c_2;
import e.h.c.u.d_2;
import e.h.c.u.y.b1.p.a;

/**
 * Feeds public-scope channel nodes to PubSubHelper. Every callback derives country, state and city
 * the same way, so handling and deletion use the same path.
 */
public class NodePublisher implements b_2 {
    public final Context context;

    @Override
    public void a(d_2 databaseError) {}

    @Override
    public void b(c_2 dataSnapshot, String s) {
        // Empty snapshots are skipped. Only the removal callback runs without this check.
        if (dataSnapshot.d() != null) {
            FirebasePubSubNode channel = a.b(dataSnapshot.a_4.q.getValue(), FirebasePubSubNode.class);
            String country = dataSnapshot.c();
            String state = dataSnapshot.b.m().l();
            String city = dataSnapshot.b.m().m().l();
            // The "public" argument must match the one passed to deleteByKeyPath below, or
            // deletions miss these entries.
            PubSubHelper.handleChannelReceived(context, channel, country, state, city, "public");
        }
    }

    @Override
    public void d(c_2 dataSnapshot, String s) {
        if (dataSnapshot.d() != null) {
            FirebasePubSubNode channel = a.b(dataSnapshot.a_4.q.getValue(), FirebasePubSubNode.class);
            String country = dataSnapshot.c();
            String state = dataSnapshot.b.m().l();
            String city = dataSnapshot.b.m().m().l();
            PubSubHelper.handleChannelReceived(context, channel, country, state, city, "public");
        }
    }

    @Override
    public void e(c_2 dataSnapshot) {
        String country = dataSnapshot.c();
        String state = dataSnapshot.b.m().l();
        String city = dataSnapshot.b.m().m().l();
        PubSubHelper.deleteByKeyPath(context, country, state, city, "public");
    }

    @Override
    public void c(c_2 dataSnapshot, String s) {}

    public NodePublisher(Context context) {
        this.context = context;
    }
}
