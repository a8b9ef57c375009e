package com.garranix.ripple.jobs;

import android.content.Context;

import com.birbit.android.jobqueue.Job;
import com.garranix.ripple.pubsub.FirebasePubSubNode;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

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

    private static Params createParams(String jobId) {
        Params params = new Params(98);
        params.groupBy(jobId);
        params.addTags(jobId);
        params.delayInMs(0);
        return params;
    }

    @Override
    public void onAdded() {
    }

    // Job body
    @Override
    public void onRun() throws Throwable {
        Context context = getApplicationContext();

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
    public void onCancel(int cancelReason, Throwable throwable) {
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.RETRY;
    }
}
