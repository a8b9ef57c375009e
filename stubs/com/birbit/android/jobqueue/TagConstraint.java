// Stand-in for the Android Priority Job Queue library (com.birbit.android.jobqueue): how tags are matched.
package com.birbit.android.jobqueue;

public enum TagConstraint {
    /** A job matches when it has every given tag. */
    ALL,
    /** A job matches when it has at least one given tag. */
    ANY
}
