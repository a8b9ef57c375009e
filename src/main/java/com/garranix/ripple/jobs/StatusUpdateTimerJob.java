/*
 * Job that, after an optional delay, sends an in-process broadcast telling registered listeners it
 * is time for a status update check; it keeps no state and does no check itself.
 */
package com.garranix.ripple.jobs;

import android.content.Context;
import android.content.Intent;

import com.birbit.android.jobqueue.Job;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

public class StatusUpdateTimerJob extends Job {

    public static final String TAG = StatusUpdateTimerJob.class.getSimpleName();
    public static final String LOG_TAG = TAG;
    public static final String STATUS_TIMER_ACTION = LOG_TAG + ".STATUS_TIMER_CHECK";

    public StatusUpdateTimerJob(long delay, String jobId) {
        super(createParams(delay, jobId));
    }

    private static Params createParams(long delay, String jobId) {
        Params params = new Params(94);
        // Jobs that share this jobId form one group, which the job queue runs one at a time, and
        // the same id is the tag used to find or cancel them.
        params.groupBy(jobId);
        params.addTags(jobId);
        // The delay is in milliseconds.
        params.delayInMs(delay);
        return params;
    }

    @Override
    public void onAdded() {
    }

    // Job body
    @Override
    public void onRun() throws Throwable {
        Context context = getApplicationContext();
        // notify the listeners that it is time for status update check
        Intent intent = new Intent(STATUS_TIMER_ACTION);
        // Only receivers registered with LocalBroadcastManager for STATUS_TIMER_ACTION get this
        // intent, and it stays inside the app's process.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Any failure is retried, up to the maxRunCount limit the queue supplies.
        return RetryConstraint.RETRY;
    }
}
