package com.garranix.ripple.jobs;

import android.content.Context;

import com.birbit.android.jobqueue.Job;
import com.garranix.ripple.pubsub.FirebasePubSubNode;

import e.c.a.a.n_2;
import e.c.a.a.p;

import app.cache.PubSubNodeCache;
import app.data.store.PostStore;
import app.pubsub.PubSubHelper;

import java.util.Map;

/**
 * Job that hands cached pub/sub entries to PubSubHelper for users who have unseen posts, then
 * drops each handled entry from the node cache.
 */
public class RefreshUnlinkedMsgsJob extends Job {

    public RefreshUnlinkedMsgsJob(String jobId) {
        super(createParams(jobId));
    }

    private static n_2 createParams(String jobId) {
        n_2 params = new n_2(98);
        params.a = jobId;
        params.a(jobId);
        params.c = 0;
        return params;
    }

    @Override
    public void b() {
    }

    // Job body
    @Override
    public void d() throws Throwable {
        Context context = this.z;

        // If the helper is not initialized the job does nothing and still ends normally, so no
        // entry is handled on this run.
        if (PubSubHelper.initialized) {

            // process unlinked messages for potential new users
            Map<Object, Object> map = PubSubNodeCache.getInstance().ratingCache.snapshot();
            for (Map.Entry<Object, Object> mapEntry : map.entrySet()) {
                String mUserId = mapEntry.getKey().toString();
                if (PostStore.hasUnseenPosts(context, mUserId)) {
                    // value format: "displayName:imageUrl:action:userId"
                    String mUnlinkeToken = mapEntry.getValue().toString();
                    // The value needs at least four ':'-separated fields or the indexing below
                    // throws; a ':' inside any field shifts every later field.
                    String[] split = mUnlinkeToken.split(":");
                    String userDisplayName = split[0];
                    String imageUrl = split[1];
                    String action = split[2];
                    String userId = split[3];
                    // The node is looked up by the whole token string, not by the map key.
                    FirebasePubSubNode firebasePubSubNode = (FirebasePubSubNode) PubSubNodeCache.getInstance().nodeCache.get(mUnlinkeToken);
                    PubSubHelper.handleChannelReceived(context, firebasePubSubNode, userId, action, imageUrl, userDisplayName);
                    // Removing by the same token keeps one cached token from being handled again
                    // on a later run.
                    PubSubNodeCache.getInstance().removeNode(mUnlinkeToken);
                }
            }
        }
    }

    @Override
    public void c(int cancelReason, Throwable throwable) {
    }

    @Override
    public p e(Throwable throwable, int runCount, int maxRunCount) {
        return p.a;
    }
}
