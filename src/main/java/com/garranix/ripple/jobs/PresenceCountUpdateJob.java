/*
 * Calls PresenceUpdater.updatePresence after the given delay, passing the shared
 * LocationPrefs.lastFixedLocation as it stands when the job runs, not when it is built. Jobs are
 * keyed by area for group and single id, and priority 98 puts them ahead of priority-94 jobs that
 * are ready at the same time.
 */
package com.garranix.ripple.jobs;

import app.location.LocationPrefs;
import app.location.presence.PresenceUpdater;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

public class PresenceCountUpdateJob extends Job {
    public static final String SIMPLE_NAME = PresenceCountUpdateJob.class.getSimpleName();
    public static final String NAME = SIMPLE_NAME;

    public PresenceCountUpdateJob(long delay, String tlocArea) {
        super(buildParams(tlocArea, delay));
    }

    private static Params buildParams(String tlocArea, long delay) {
        Params params = new Params(98);
        params.groupBy(tlocArea);
        params.setSingleId(tlocArea);
        params.delayInMs(delay);
        return params;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
         PresenceUpdater.updatePresence(getApplicationContext(), LocationPrefs.lastFixedLocation);
    }

    @Override
    public void onCancel(int i, Throwable throwable) {

    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int i, int i1) {
        // Every throwable triggers a re-run, and the retry reads whatever location is current by
        // then.
        return RetryConstraint.RETRY;
    }
}
