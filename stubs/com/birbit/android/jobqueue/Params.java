// Stand-in for the Android Priority Job Queue library (com.birbit.android.jobqueue): job parameters.
package com.birbit.android.jobqueue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Params {
    private final int priority;
    private String groupId;
    private String singleId;
    private long delayMs;
    private final Set<String> tags = new HashSet<>();

    public Params(int priority) {
        this.priority = priority;
    }

    public Params groupBy(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public Params setSingleId(String singleId) {
        this.singleId = singleId;
        return this;
    }

    public Params addTags(String... tags) {
        Collections.addAll(this.tags, tags);
        return this;
    }

    public Params delayInMs(long delayMs) {
        this.delayMs = delayMs;
        return this;
    }

    int getPriority() {
        return priority;
    }

    String getGroupId() {
        return groupId;
    }

    String getSingleId() {
        return singleId;
    }

    long getDelayMs() {
        return delayMs;
    }

    Set<String> getTags() {
        return tags;
    }
}
