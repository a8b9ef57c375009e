/*
 * Turns child events under a Firebase Realtime Database node into updates of the owner's service
 * posts. Added and changed children that carry a value are read as FirebasePubSubNode and passed
 * to PubSubHelper.handleServicePost, together with their own key and the key two levels up. For a
 * removed child, the listener looks up a local version row by its key; if a row is found, it
 * deactivates the row and sends FORCE_UPDATE_OWNER_SERVICES as a local broadcast. Moved and
 * cancelled events are ignored.
 */
package app.pubsub;

import android.content.Context;
import android.content.Intent;

import com.garranix.ripple.pubsub.FirebasePubSubNode;

import app.data.store.PostStore;
import app.ripple.profile.BrandStore;

public class BadgeNodeListener implements com.google.firebase.database.ChildEventListener {
    public final Context context;

    public BadgeNodeListener(Context context) {
        this.context = context;
    }

    @Override // ChildEventListener
    public void onChildAdded(com.google.firebase.database.DataSnapshot snapshot, String previous) {
        // A child whose value is null has nothing to deserialize, so the event is dropped.
        if (snapshot.getValue() == null) {
            return;
        }
        FirebasePubSubNode model = snapshot.getValue(FirebasePubSubNode.class);
        String nodeName = snapshot.getKey();
        // The owner id is the key two levels above the child. For example, a child at
        // <root>/u1/<group>/n2 gives userId "u1" and nodeName "n2".
        String userId = snapshot.getRef().getParent().getParent().getKey();
        PubSubHelper.handleServicePost(this.context, model, userId, nodeName);
    }

    @Override // ChildEventListener
    public void onChildChanged(com.google.firebase.database.DataSnapshot snapshot, String previous) {
        if (snapshot.getValue() == null) {
            return;
        }
        FirebasePubSubNode model = snapshot.getValue(FirebasePubSubNode.class);
        String nodeName = snapshot.getKey();
        String userId = snapshot.getRef().getParent().getParent().getKey();
        PubSubHelper.handleServicePost(this.context, model, userId, nodeName);
    }

    @Override // ChildEventListener
    public void onChildRemoved(com.google.firebase.database.DataSnapshot snapshot) {
        String nodeName = snapshot.getKey();
        String userId = snapshot.getRef().getParent().getParent().getKey();
        Context context = this.context;
        // The lookup and broadcast need both keys, so a null key at either level leaves local data
        // untouched.
        if (userId != null && nodeName != null) {
            int versionRowId = BrandStore.findVersionRowId(context, nodeName);
            // Only a positive row id counts as found, so 0 or a negative result sends no
            // broadcast.
            if (versionRowId > 0) {
                // The row is deactivated before the broadcast, so receivers that reload owner
                // services already see the change.
                PostStore.deactivateService(context, versionRowId, false);
                Intent intent = new Intent(BrandStore.FORCE_UPDATE_OWNER_SERVICES);
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    @Override // ChildEventListener
    public void onChildMoved(com.google.firebase.database.DataSnapshot snapshot, String previous) {
    }

    @Override // ChildEventListener
    public void onCancelled(com.google.firebase.database.DatabaseError error) {
    }
}
