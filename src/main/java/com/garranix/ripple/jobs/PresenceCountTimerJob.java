/*
 * Schedules a delayed local broadcast of PRESENCE_CHECK_ACTION with no extras; the job does no
 * presence work itself, so a receiver registered for that action performs the check when the delay
 * runs out.
 */
package com.garranix.ripple.jobs;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

public class PresenceCountTimerJob extends Job {
    public static final String SIMPLE_NAME = PresenceCountTimerJob.class.getSimpleName();
    public static final String NAME = SIMPLE_NAME;
    /**
     * Receivers must register for this exact string, and it is built from the simple class name.
     */
    public static final String PRESENCE_CHECK_ACTION = NAME + ".PRESENCE_COUNT_TIMER_CHECK";

    public PresenceCountTimerJob(long delay, String tlocArea) {
        super(buildParams(tlocArea, delay));
    }

    private static Params buildParams(String tlocArea, long delay) {
        // Priority 94. Grouping and single id both use the area key, so jobs for one area run one
        // at a time and a second pending timer for that area is not queued.
        Params params = new Params(94);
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
        Intent intent = new Intent(PRESENCE_CHECK_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onCancel(int i, Throwable throwable) {

    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int i, int i1) {
        // Any throwable, including one from the broadcast, asks the queue to run the job again.
        return RetryConstraint.RETRY;
    }
}
