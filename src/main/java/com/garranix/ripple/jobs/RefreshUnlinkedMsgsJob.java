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
 * Job that hands parked pub/sub entries to PubSubHelper once the note they link to is seen, then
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

            // process parked messages whose linked note is now seen
            Map<Object, Object> map = PubSubNodeCache.getInstance().pathKeyByNote.snapshot();
            for (Map.Entry<Object, Object> mapEntry : map.entrySet()) {
                String noteVersionId = mapEntry.getKey().toString();
                if (PostStore.hasSeenPosts(context, noteVersionId)) {
                    // value format: "group:scope:areaKey:postKey", as handleChannelReceived builds it
                    String pathKey = mapEntry.getValue().toString();
                    // The value needs at least four ':'-separated fields or the indexing below
                    // throws; a ':' inside any field shifts every later field.
                    String[] split = pathKey.split(":");
                    String group = split[0];
                    String scope = split[1];
                    String areaKey = split[2];
                    String postKey = split[3];
                    // The node is looked up by the whole path key, not by the map key.
                    FirebasePubSubNode firebasePubSubNode = (FirebasePubSubNode) PubSubNodeCache.getInstance().nodeCache.get(pathKey);
                    PubSubHelper.handleChannelReceived(context, firebasePubSubNode, postKey, areaKey, scope, group);
                    // Removing by the same path key keeps one parked node from being handled again
                    // on a later run.
                    PubSubNodeCache.getInstance().removeNode(pathKey);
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
