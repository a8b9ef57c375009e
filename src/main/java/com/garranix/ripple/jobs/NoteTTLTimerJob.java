/*
 * Delayed job that serves only as a timer. After the requested delay, it sends a local
 * NOTE_TTL_TIMER_ACTION broadcast with no extras, leaving receivers in this process to decide
 * which notes to recheck.
 */
package com.garranix.ripple.jobs;

import android.content.Intent;

import com.birbit.android.jobqueue.Job;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

public class NoteTTLTimerJob  extends Job
{
    public static final String TAG = NoteTTLTimerJob.class.getSimpleName();
    public static final String LOG_TAG = TAG;
    public static final String NOTE_TTL_TIMER_ACTION = LOG_TAG + ".NOTE_TTL_TIMER_CHECK";

    public NoteTTLTimerJob(final long delay, final String entryId){
        super(createParams(entryId, delay));
    }

    private static Params createParams(final String entryId,
                                                    final long delay) {
        Params params = new Params(94);

        params.groupBy(entryId);
        params.addTags(entryId);
        // The delay is in milliseconds; jobs sharing entryId run one at a time and can be
        // cancelled by it as a tag.
        params.delayInMs(delay);

        return params;
    }

    @Override
    public void onAdded(){ }

    @Override
    public void onRun() throws Throwable {
        Intent updateIntent = new Intent(NOTE_TTL_TIMER_ACTION);
        // broadcast the timer check locally
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(updateIntent);
    }

    @Override
    public void onCancel(final int cancelReason,
                           final Throwable throwable){ }

    @Override
    public RetryConstraint shouldReRunOnThrowable(final Throwable throwable,
                               final int runCount, final int maxRunCount) {
        // A failed run is queued to run again.
        return RetryConstraint.RETRY;
    }
}
