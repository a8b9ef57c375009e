// Stand-in for the Android Priority Job Queue library (com.birbit.android.jobqueue): answer to a failed run.
package com.birbit.android.jobqueue;

public class RetryConstraint {
    public static final RetryConstraint RETRY = new RetryConstraint(true);

    private final boolean retry;

    public RetryConstraint(boolean retry) {
        this.retry = retry;
    }

    public boolean shouldRetry() {
        return retry;
    }
}
