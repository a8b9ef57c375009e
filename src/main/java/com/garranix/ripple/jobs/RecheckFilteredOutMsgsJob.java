/*
 * Rechecks messages parked in the ImageCache. Keys have the form
 * channel:recordDate:timeStamp:pubName and values the form msgTime:ttl:payload. Each entry is
 * dropped if it is filtered, expired, has no title or is already stored in that version. Otherwise
 * it is delivered through PubSubHelper.notifyIfSubscribed when its channel is subscribed, or left
 * for a later run. After a successful delivery the entry is removed, and any nickname that
 * IconCache holds under the same key is broadcast as metadata. Jobs start 50 ms after queuing and
 * keep one pending slot per group id.
 */
package com.garranix.ripple.jobs;

import android.content.Context;
import android.location.Location;

import app.cache.IconCache;
import app.cache.ImageCache;
import app.cache.RippleUtil;
import app.pubsub.PubSubHelper;
import app.data.store.PostStore;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.Iterator;
import java.util.Map;

public class RecheckFilteredOutMsgsJob extends Job {
    private Location mLocation;
    
    public RecheckFilteredOutMsgsJob(Location loc, String groupId) {
        super(buildParams(groupId, 50));
        mLocation = loc;
    }

    private static Params buildParams(String groupId, long delay) {
        Params params = new Params(98);
        params.groupBy(groupId);
        params.setSingleId(groupId);
        params.delayInMs(delay);
        return params;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        Context context = getApplicationContext();
        // Without an initialized pub-sub layer nothing is touched, so parked entries wait for a
        // later run.
        if (!PubSubHelper.initialized)
            return;

        // The loop iterates a snapshot copy, so the removals below go to the live cache without
        // disturbing it.
        Map<Object, Object> map = ImageCache.getInstance().cache.snapshot();
        Iterator it = map.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<Object, Object> dataEntry = (Map.Entry) it.next();
            String hashKey = dataEntry.getKey().toString();
            // Keys need at least four ':'-separated fields. Fewer makes the indexing throw, which
            // fails the run, and shouldReRunOnThrowable then re-queues it.
            String[] hashKeyArray = hashKey.split(":");
            String channel = hashKeyArray[0];
            String recordDate = hashKeyArray[1];
            String timeStamp = hashKeyArray[2];
            String pubName = hashKeyArray[3];

            Object dataValue = dataEntry.getValue();
            String[] valArray = dataValue.toString().split(":");
            long msgTime = Long.parseLong(valArray[0]);
            long ttl = Long.parseLong(valArray[1]);

            // get rootMsg
            String data = dataValue.toString().substring(valArray[0].length() + 1);
            // The payload may itself contain ':', so it is cut out by length rather than taken
            // from valArray. For the value 5000:60:a:b the first cut gives 60:a:b and this one
            // gives a:b.
            data = data.substring(valArray[1].length() + 1);

            String rootMsg = (data != null && !data.isEmpty()) ? RippleUtil.parseFullRecord(data).secondaryTitle : null;

            long curTime = System.currentTimeMillis();
            boolean hasLoc = PubSubHelper.isFiltered(context, data);
            // msgTime is in milliseconds and ttl in seconds. With msgTime 5000 and ttl 60, the
            // entry stays valid while the clock reads at most 65000.
            boolean isValidTS = (curTime <= msgTime + ttl * 1000);

            if(channel == null || recordDate == null || timeStamp == null
                    || pubName == null || rootMsg == null || hasLoc || !(isValidTS)
                    || PostStore.hasVersion(PubSubHelper.appContext, hashKey, rootMsg)) {
                ImageCache.getInstance().cache.remove(hashKey);
                continue;
            }

            boolean hasOlderVersion = PostStore.hasOtherVersion(PubSubHelper.appContext, hashKey, rootMsg);
            // Entries for unsubscribed channels stay in the cache untouched.
            if (PubSubHelper.isSubscribed(channel, recordDate, timeStamp)) {
                // The entry is removed only when notification reports success; otherwise it is
                // tried again on the next run.
                if (PubSubHelper.notifyIfSubscribed(data, hashKey, rootMsg, msgTime, ttl, hasOlderVersion)) {
                    ImageCache.getInstance().cache.remove(hashKey);
                    Object rname = (Object) IconCache.getInstance().cache.get(hashKey);
                    String nickname = (rname != null)?rname.toString():"";
                    if (nickname != null && !nickname.isEmpty()) {
                        // broadcast pubInfo
                        PubSubHelper.broadcastMetadata(nickname, hashKey);
                    }
                }
            }
        }
    }

    @Override
    public void onCancel(int i, Throwable throwable) {

    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int i, int i1) {
        return RetryConstraint.RETRY;
    }

}
