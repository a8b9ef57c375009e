/*
 * Delivers one user's permissions string to a ServiceNameCallback on each value event. If the
 * value is absent or null, users/userId/permissions is set to an empty string and "" is reported.
 * Otherwise the stored string is reported as read, and a cancelled read calls onFailure with the
 * userId.
 */
package app.pubsub;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class PermissionWriteHandler implements ValueEventListener {
    public final String userId;
    public final PubSubHelper.ServiceNameCallback listener;

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (!dataSnapshot.exists() || dataSnapshot.getValue() == null) {
            // Missing value: reset the permissions node to an empty string
            DatabaseReference ref = PubSubHelper.rootRef.child("users").child(userId).child("permissions");
            // The reset is not awaited, and the path comes from userId whatever node this listener
            // watches.
            ref.setValue("");
            if (listener != null) listener.onSuccess(userId, "");
            return;
        }
        String permissions = dataSnapshot.getValue(String.class);
        if (listener != null) listener.onSuccess(userId, permissions);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        if (listener != null) listener.onFailure(userId);
    }

    public PermissionWriteHandler(PubSubHelper.ServiceNameCallback listener, String userId) {
        this.listener = listener;
        this.userId = userId;
    }
}
