/*
 * Relays child events one level shallower than DeepNodePublisher. Each added or changed child that
 * has a value becomes a FirebasePubSubNode passed to PubSubHelper.handleChannelReceived, and each
 * removal goes to PubSubHelper.deleteByKeyPath. The keys of the child, its parent and its
 * grandparent fill three path arguments, and the literal "public" fills the last.
 */
package app.pubsub;

import android.content.Context;

import com.garranix.ripple.pubsub.FirebasePubSubNode;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

public class NodePublisher implements ChildEventListener {
    public final Context context;

    @Override
    public void onCancelled(DatabaseError databaseError) {}

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
        if (dataSnapshot.getValue() != null) {
            FirebasePubSubNode channel = dataSnapshot.getValue(FirebasePubSubNode.class);
            // For a child at a/b/c, country is c, state b and city a, followed by "public". The
            // child's own key therefore sits in the slot where DeepNodePublisher passes labelId.
            String country = dataSnapshot.getKey();
            String state = dataSnapshot.getRef().getParent().getKey();
            String city = dataSnapshot.getRef().getParent().getParent().getKey();
            PubSubHelper.handleChannelReceived(context, channel, country, state, city, "public");
        }
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
        if (dataSnapshot.getValue() != null) {
            FirebasePubSubNode channel = dataSnapshot.getValue(FirebasePubSubNode.class);
            String country = dataSnapshot.getKey();
            String state = dataSnapshot.getRef().getParent().getKey();
            String city = dataSnapshot.getRef().getParent().getParent().getKey();
            PubSubHelper.handleChannelReceived(context, channel, country, state, city, "public");
        }
    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
        // Removals skip the value check because only keys are needed, and the argument order
        // matches onChildAdded.
        String country = dataSnapshot.getKey();
        String state = dataSnapshot.getRef().getParent().getKey();
        String city = dataSnapshot.getRef().getParent().getParent().getKey();
        PubSubHelper.deleteByKeyPath(context, country, state, city, "public");
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String s) {}

    public NodePublisher(Context context) {
        this.context = context;
    }
}
