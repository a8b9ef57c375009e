package com.garranix.ripple.jobs;

import android.content.Intent;

import com.birbit.android.jobqueue.Job;

import e.c.a.a.n_2;
import e.c.a.a.p;

/**
 * Does no checking itself: once the delay has passed it only broadcasts NOTE_TTL_TIMER_ACTION, and
 * receivers do the TTL check.
 */
public class NoteTTLTimerJob  extends Job
{
    public static final String TAG = NoteTTLTimerJob.class.getSimpleName();
    public static final String LOG_TAG = TAG;
    public static final String NOTE_TTL_TIMER_ACTION = LOG_TAG + ".NOTE_TTL_TIMER_CHECK";

    public NoteTTLTimerJob(final long delay, final String entryId){
        super(createParams(entryId, delay));
    }

    private static n_2 createParams(final String entryId,
                                                    final long delay) {
        n_2 params = new n_2(94);

        params.a = entryId;
        params.a(entryId);
        // The caller's delay goes in the field the other jobs set to 0.
        params.c = delay;

        return params;
    }

    @Override
    public void b(){ }

    @Override
    public void d() throws Throwable {
        Intent updateIntent = new Intent(NOTE_TTL_TIMER_ACTION);
        // broadcast the timer check locally
        c.t.a.a.a(z).c(updateIntent);
    }

    @Override
    public void c(final int cancelReason,
                           final Throwable throwable){ }

    @Override
    public p e(final Throwable throwable,
                               final int runCount, final int maxRunCount) {
        return p.a;
    }
}
