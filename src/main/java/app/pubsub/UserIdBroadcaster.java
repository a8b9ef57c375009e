package app.pubsub;

import android.content.Context;
import android.content.Intent;

import app.ripple.profile.OwnerStatusStore;
import e.h.c.u.c_2;
import e.h.c.u.d_2;
import e.h.c.u.u;
import e.h.c.u.y.b1.p.a;

/**
 * Pushes a user's integer status into OwnerStatusStore and sends a broadcast carrying that user's
 * id.
 */
public class UserIdBroadcaster implements u {
    public final Context context;

    @Override
    public void b(c_2 dataSnapshot) {
        // Absent values do nothing, and errors are ignored.
        if (dataSnapshot.a() && dataSnapshot.d() != null) {
            int status = a.b(dataSnapshot.a_4.q.getValue(), Integer.class);
            String user = dataSnapshot.b.m().l();
            PubSubHelper.observeStatusDate(user, new PubSubHelper.StatusDateCallback() {
                @Override
                public void onResult(String userId, long dateTime) {
                    OwnerStatusStore.updatePersonStatus(userId, status, dateTime);
                }

                @Override
                public void onFailure(String userId) {
                    // If the date lookup fails, the current time is used instead, so the status is
                    // still recorded.
                    OwnerStatusStore.updatePersonStatus(userId, status, System.currentTimeMillis());
                }
            });
            // Tell local receivers that this user's status changed
            Intent intent = new Intent(PubSubHelper.updateUserStatusAction);
            intent.putExtra("user_id", user);
            c.t.a.a.a(context).c(intent);
        }
    }

    @Override
    public void a(d_2 databaseError) {}

    public UserIdBroadcaster(Context context) {
        this.context = context;
    }
}
