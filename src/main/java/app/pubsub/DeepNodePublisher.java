/*
 * Turns child events in a nested location tree into local channel updates. Each added or changed
 * child that has a value is read as a FirebasePubSubNode and passed to
 * PubSubHelper.handleChannelReceived, and each removed child goes to PubSubHelper.deleteByKeyPath.
 * The path arguments are the child's own key, then the keys of its parent, grandparent and
 * great-grandparent. Cancellation and moves are ignored.
 */
package app.pubsub;

import android.content.Context;

import com.garranix.ripple.pubsub.FirebasePubSubNode;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

public class DeepNodePublisher implements ChildEventListener {
    public final Context context;

    @Override
    public void onCancelled(DatabaseError databaseError) {}

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
        if (dataSnapshot.getValue() != null) {
            FirebasePubSubNode channel = dataSnapshot.getValue(FirebasePubSubNode.class);
            // For a child at a/b/c/d, labelId is d, country c, state b and city a, so the
            // arguments run from the deepest key to the shallowest.
            String labelId = dataSnapshot.getKey();
            String country = dataSnapshot.getRef().getParent().getKey();
            String state = dataSnapshot.getRef().getParent().getParent().getKey();
            String city = dataSnapshot.getRef().getParent().getParent().getParent().getKey();
            PubSubHelper.handleChannelReceived(context, channel, labelId, country, state, city);
        }
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
        // A changed child is handled exactly like an added one, so handleChannelReceived receives
        // repeats for the same labelId.
        if (dataSnapshot.getValue() != null) {
            FirebasePubSubNode channel = dataSnapshot.getValue(FirebasePubSubNode.class);
            String labelId = dataSnapshot.getKey();
            String country = dataSnapshot.getRef().getParent().getKey();
            String state = dataSnapshot.getRef().getParent().getParent().getKey();
            String city = dataSnapshot.getRef().getParent().getParent().getParent().getKey();
            PubSubHelper.handleChannelReceived(context, channel, labelId, country, state, city);
        }
    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
        // There is no value check here because only keys are read, and they go to deleteByKeyPath
        // in the same order as in onChildAdded.
        String labelId = dataSnapshot.getKey();
        String country = dataSnapshot.getRef().getParent().getKey();
        String state = dataSnapshot.getRef().getParent().getParent().getKey();
        String city = dataSnapshot.getRef().getParent().getParent().getParent().getKey();
        PubSubHelper.deleteByKeyPath(context, labelId, country, state, city);
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String s) {}

    public DeepNodePublisher(Context context) {
        this.context = context;
    }
}
