// Stand-in for the Android Priority Job Queue library (com.birbit.android.jobqueue): answer to a failed run.
package com.birbit.android.jobqueue;

public class RetryConstraint {
    public static final RetryConstraint RETRY = new RetryConstraint(true);
    public static final RetryConstraint CANCEL = new RetryConstraint(false);

    private final boolean retry;
    private Long newDelayInMs;

    public RetryConstraint(boolean retry) {
        this.retry = retry;
    }

    /** Retry after initialBackOffInMs doubled once for each run after the first. */
    public static RetryConstraint createExponentialBackoff(int runCount, long initialBackOffInMs) {
        RetryConstraint constraint = new RetryConstraint(true);
        constraint.setNewDelayInMs(initialBackOffInMs * (long) Math.pow(2, Math.max(0, runCount - 1)));
        return constraint;
    }

    public boolean shouldRetry() {
        return retry;
    }

    public Long getNewDelayInMs() {
        return newDelayInMs;
    }

    public void setNewDelayInMs(Long newDelayInMs) {
        this.newDelayInMs = newDelayInMs;
    }
}
