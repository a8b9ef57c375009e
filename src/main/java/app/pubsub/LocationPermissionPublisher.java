/*
 * Forwards permission child events to PubSubHelper.updateLocationPermission, keyed by the parent
 * of the child rather than by the child itself. Added and changed children that have a value pass
 * true and the deserialized FirebasePubSubLocationPermission. Removed children pass false and
 * null. Cancellation and moves are ignored.
 */
package app.pubsub;

import android.content.Context;

import com.garranix.ripple.pubsub.FirebasePubSubLocationPermission;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

public class LocationPermissionPublisher implements ChildEventListener {
    public final Context context;
    @Override
    public void onCancelled(DatabaseError databaseError) {}

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
        if (dataSnapshot.getValue() != null) {
            FirebasePubSubLocationPermission channel = dataSnapshot.getValue(FirebasePubSubLocationPermission.class);
            // For a child at x/y the key is x, so every sibling under one parent updates the same
            // key.
            String key = dataSnapshot.getRef().getParent().getKey();
            PubSubHelper.updateLocationPermission(context, true, key, channel);
        }
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
        if (dataSnapshot.getValue() != null) {
            FirebasePubSubLocationPermission channel = dataSnapshot.getValue(FirebasePubSubLocationPermission.class);
            String key = dataSnapshot.getRef().getParent().getKey();
            PubSubHelper.updateLocationPermission(context, true, key, channel);
        }
    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
        // Removal reads no value, only the parent key, and clears the permission with false and
        // null.
        String key = dataSnapshot.getRef().getParent().getKey();
        PubSubHelper.updateLocationPermission(context, false, key, null);
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String s) {}

    public LocationPermissionPublisher(Context context) {
        this.context = context;
    }
}
