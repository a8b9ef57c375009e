package app.pubsub;

import android.content.Context;

import com.garranix.ripple.pubsub.FirebasePubSubLocationPermission;

import e.h.c.u.b_2;
import e.h.c.u.c_2;
import e.h.c.u.d_2;
import e.h.c.u.y.b1.p.a;

/**
 * Drives PubSubHelper.updateBlackout from snapshot callbacks. Two callbacks turn blackout on with
 * the parsed channel, and one turns it off with a null channel.
 */
public class LocationPermissionPublisher implements b_2 {
    public final Context context;
    @Override
    public void a(d_2 databaseError) {}

    @Override
    public void b(c_2 dataSnapshot, String s) {
        // Empty snapshots are skipped, so they never turn blackout on.
        if (dataSnapshot.d() != null) {
            FirebasePubSubLocationPermission channel = a.b(dataSnapshot.a_4.q.getValue(), FirebasePubSubLocationPermission.class);
            String key = dataSnapshot.b.m().l();
            PubSubHelper.updateBlackout(context, true, key, channel);
        }
    }

    @Override
    public void d(c_2 dataSnapshot, String s) {
        if (dataSnapshot.d() != null) {
            FirebasePubSubLocationPermission channel = a.b(dataSnapshot.a_4.q.getValue(), FirebasePubSubLocationPermission.class);
            String key = dataSnapshot.b.m().l();
            PubSubHelper.updateBlackout(context, true, key, channel);
        }
    }

    @Override
    public void e(c_2 dataSnapshot) {
        // This runs without the null check, so the key is cleared whatever the snapshot holds.
        String key = dataSnapshot.b.m().l();
        PubSubHelper.updateBlackout(context, false, key, null);
    }

    @Override
    public void c(c_2 dataSnapshot, String s) {}

    public LocationPermissionPublisher(Context context) {
        this.context = context;
    }
}
