/*
 * Reacts to an integer status value. It takes the user id from the parent key, fetches a date
 * through PubSubHelper.observeStatusDate and stores status and date with
 * OwnerStatusStore.updatePersonStatus. A local broadcast carrying user_id then announces the
 * change. Absent values and cancellation do nothing.
 */
package app.pubsub;

import android.content.Context;
import android.content.Intent;

import app.ripple.profile.OwnerStatusStore;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class UserIdBroadcaster implements ValueEventListener {
    public final Context context;

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot.exists() && dataSnapshot.getValue() != null) {
            int status = dataSnapshot.getValue(Integer.class);
            // For a value at p/q, the user id is p.
            String user = dataSnapshot.getRef().getParent().getKey();
            PubSubHelper.observeStatusDate(user, new PubSubHelper.StatusDateCallback() {
                @Override
                public void onSuccess(String userId, long dateTime) {
                    OwnerStatusStore.updatePersonStatus(userId, status, dateTime);
                }

                @Override
                public void onFailure(String userId) {
                    // If the date lookup fails, the status is still stored, stamped with the
                    // current time.
                    OwnerStatusStore.updatePersonStatus(userId, status, System.currentTimeMillis());
                }
            });
            // Tell local receivers that this user's status changed
            Intent intent = new Intent(PubSubHelper.updateUserStatusAction);
            intent.putExtra("user_id", user);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {}

    public UserIdBroadcaster(Context context) {
        this.context = context;
    }
}
