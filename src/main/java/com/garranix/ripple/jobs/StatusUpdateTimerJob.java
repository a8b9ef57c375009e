package com.garranix.ripple.jobs;

import android.content.Context;
import android.content.Intent;

import com.birbit.android.jobqueue.Job;

import e.c.a.a.n_2;
import e.c.a.a.p;

/**
 * Job that, after the given delay, broadcasts STATUS_TIMER_ACTION locally so registered listeners
 * can run their status check.
 */
public class StatusUpdateTimerJob extends Job {

    public static final String TAG = StatusUpdateTimerJob.class.getSimpleName();
    public static final String LOG_TAG = TAG;
    /**
     * The action is built from the simple class name, so renaming this class changes the action
     * string that receivers must match.
     */
    public static final String STATUS_TIMER_ACTION = LOG_TAG + ".STATUS_TIMER_CHECK";

    public StatusUpdateTimerJob(long delay, String jobId) {
        super(createParams(delay, jobId));
    }

    private static n_2 createParams(long delay, String jobId) {
        n_2 params = new n_2(94);
        params.a = jobId;
        params.a(jobId);
        // The caller's delay is stored here unchanged.
        params.c = delay;
        return params;
    }

    @Override
    public void b() {
    }

    // Job body
    @Override
    public void d() throws Throwable {
        Context context = this.z;
        // notify the listeners that it is time for status update check
        Intent intent = new Intent(STATUS_TIMER_ACTION);
        c.t.a.a.a(context).c(intent);
    }

    @Override
    public void c(int cancelReason, Throwable throwable) {
    }

    @Override
    public p e(Throwable throwable, int runCount, int maxRunCount) {
        return p.a;
    }
}
