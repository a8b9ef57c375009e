package app.pubsub;

import android.content.Context;

import com.garranix.ripple.pubsub.FirebasePubSubNode;

import e.h.c.u.b_2;
import e.h.c.u.c_2;
import e.h.c.u.d_2;
import e.h.c.u.y.b1.p.a;

/**
 * Reads four names from the snapshot, labelId first, followed by country, state and city.
 * NodePublisher reads only three.
 */
public class DeepNodePublisher implements b_2 {
    public final Context context;

    @Override
    public void a(d_2 databaseError) {}

    @Override
    public void b(c_2 dataSnapshot, String s) {
        // Empty snapshots are skipped. The removal callback runs without this check, so deletion
        // happens whatever the snapshot holds.
        if (dataSnapshot.d() != null) {
            FirebasePubSubNode channel = a.b(dataSnapshot.a_4.q.getValue(), FirebasePubSubNode.class);
            String labelId = dataSnapshot.c();
            String country = dataSnapshot.b.m().l();
            String state = dataSnapshot.b.m().m().l();
            String city = dataSnapshot.b.m().m().m().l();
            PubSubHelper.handleChannelReceived(context, channel, labelId, country, state, city);
        }
    }

    @Override
    public void d(c_2 dataSnapshot, String s) {
        if (dataSnapshot.d() != null) {
            FirebasePubSubNode channel = a.b(dataSnapshot.a_4.q.getValue(), FirebasePubSubNode.class);
            String labelId = dataSnapshot.c();
            String country = dataSnapshot.b.m().l();
            String state = dataSnapshot.b.m().m().l();
            String city = dataSnapshot.b.m().m().m().l();
            PubSubHelper.handleChannelReceived(context, channel, labelId, country, state, city);
        }
    }

    @Override
    public void e(c_2 dataSnapshot) {
        String labelId = dataSnapshot.c();
        String country = dataSnapshot.b.m().l();
        String state = dataSnapshot.b.m().m().l();
        String city = dataSnapshot.b.m().m().m().l();
        // Arguments must keep the same order as in handleChannelReceived above, so deletion
        // matches the stored entry.
        PubSubHelper.deleteByKeyPath(context, labelId, country, state, city);
    }

    @Override
    public void c(c_2 dataSnapshot, String s) {}

    public DeepNodePublisher(Context context) {
        this.context = context;
    }
}
