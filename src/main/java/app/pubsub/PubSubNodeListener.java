/*
 * Mirrors user-side service nodes into app state from Firebase child events. Added and changed
 * children that carry a value are read as FirebasePubSubNode and passed to
 * PubSubHelper.handleNodeUpdate, together with their own key and the key two levels up. Removed
 * children are evicted from DocumentCache, and FORCE_UPDATE_USER_SERVICES is broadcast locally.
 * Moved and cancelled events are ignored. The path layout is the one BadgeNodeListener expects,
 * but the results go to the user-side cache and action.
 */
package app.pubsub;

import android.content.Context;
import android.content.Intent;

import com.garranix.ripple.pubsub.FirebasePubSubNode;

import app.cache.DocumentCache;
import app.ripple.profile.BrandStore;

public class PubSubNodeListener implements com.google.firebase.database.ChildEventListener {
    public final Context context;

    public PubSubNodeListener(Context context) {
        this.context = context;
    }

    @Override // ChildEventListener
    public void onChildAdded(com.google.firebase.database.DataSnapshot snapshot, String previous) {
        // A null-valued snapshot has no model to pass on, so it is skipped.
        if (snapshot.getValue() == null) {
            return;
        }
        FirebasePubSubNode model = snapshot.getValue(FirebasePubSubNode.class);
        String nodeName = snapshot.getKey();
        // The grandparent key is taken as the owning user. For example, a child at
        // <root>/u1/<group>/n2 gives userId "u1" and nodeName "n2".
        String userId = snapshot.getRef().getParent().getParent().getKey();
        PubSubHelper.handleNodeUpdate(this.context, model, userId, nodeName);
    }

    @Override // ChildEventListener
    public void onChildChanged(com.google.firebase.database.DataSnapshot snapshot, String previous) {
        if (snapshot.getValue() == null) {
            return;
        }
        FirebasePubSubNode model = snapshot.getValue(FirebasePubSubNode.class);
        String nodeName = snapshot.getKey();
        String userId = snapshot.getRef().getParent().getParent().getKey();
        // Changed children go through the same handler as added ones, so handleNodeUpdate is
        // called again for nodes it has already seen.
        PubSubHelper.handleNodeUpdate(this.context, model, userId, nodeName);
    }

    @Override // ChildEventListener
    public void onChildRemoved(com.google.firebase.database.DataSnapshot snapshot) {
        String nodeName = snapshot.getKey();
        String userId = snapshot.getRef().getParent().getParent().getKey();
        Context context = this.context;
        // Removal evicts the cache entry keyed "userId:nodeName", e.g. "u1:n2", then broadcasts
        // FORCE_UPDATE_USER_SERVICES; nothing happens if either part is null.
        if (userId != null && nodeName != null) {
            String action = BrandStore.FORCE_UPDATE_USER_SERVICES;
            String cacheKey = userId + ":" + nodeName;
            // The entry is evicted before the broadcast, so receivers that reload services do not
            // read the stale cached document.
            DocumentCache.getInstance().cache.remove(cacheKey);
            Intent intent = new Intent(BrandStore.FORCE_UPDATE_USER_SERVICES);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    @Override // ChildEventListener
    public void onChildMoved(com.google.firebase.database.DataSnapshot snapshot, String previous) {
    }

    @Override // ChildEventListener
    public void onCancelled(com.google.firebase.database.DatabaseError error) {
    }
}
