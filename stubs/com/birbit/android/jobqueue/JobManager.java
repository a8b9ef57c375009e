// Stand-in for the Android Priority Job Queue library (com.birbit.android.jobqueue): runs jobs in-process.
package com.birbit.android.jobqueue;

import android.content.Context;

import com.birbit.android.jobqueue.config.Configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the queue in memory. Adds, cancels and delay timers are handled one after another on a
 * single queue thread, in the order they were asked for; job bodies run on a pool of at most
 * {@link Configuration#getMaxConsumerCount()} worker threads. Jobs of one group run one at a time;
 * among jobs that are due, higher priority starts first.
 */
public class JobManager {

    private final Context appContext;
    private final ScheduledThreadPoolExecutor queueThread;
    private final ThreadPoolExecutor consumers;
    private final int maxConsumers;

    // Touched only on queueThread.
    private final List<JobHolder> jobs = new ArrayList<>();
    private final Set<String> busyGroups = new HashSet<>();
    private int runningCount;

    public JobManager(Configuration configuration) {
        appContext = configuration.getAppContext();
        maxConsumers = Math.max(1, configuration.getMaxConsumerCount());
        long keepAlive = Math.max(1, configuration.getConsumerKeepAlive());

        queueThread = new ScheduledThreadPoolExecutor(1, threadFactory("jobqueue-queue"));
        queueThread.setRemoveOnCancelPolicy(true);
        queueThread.setKeepAliveTime(keepAlive, TimeUnit.SECONDS);
        queueThread.allowCoreThreadTimeOut(true);

        consumers = new ThreadPoolExecutor(maxConsumers, maxConsumers, keepAlive, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), threadFactory("jobqueue-consumer"));
        consumers.allowCoreThreadTimeOut(true);
    }

    /** Queues the job: onAdded runs on the queue thread, onRun on a worker once the delay has passed. */
    public void addJobInBackground(final Job job) {
        queueThread.execute(new Runnable() {
            @Override
            public void run() {
                add(job);
            }
        });
    }

    /**
     * Removes the queued jobs whose tags match (onCancel is called on each). A job already running
     * is let finish; should it fail, it is cancelled rather than run again.
     */
    public void cancelJobsInBackground(final CancelResult.AsyncCancelCallback cancelCallback,
                                       final TagConstraint constraint, final String... tags) {
        queueThread.execute(new Runnable() {
            @Override
            public void run() {
                CancelResult result = cancel(constraint, tags);
                if (cancelCallback != null) {
                    cancelCallback.onCancelled(result);
                }
            }
        });
    }

    private void add(Job job) {
        job.setApplicationContext(appContext);
        String singleId = job.getSingleInstanceId();
        if (singleId != null) {
            for (JobHolder other : jobs) {
                if (!other.running && singleId.equals(other.job.getSingleInstanceId())) {
                    // One of its kind is still waiting; that one will do the work.
                    job.onCancel(CancelReason.SINGLE_INSTANCE_ID_QUEUED, null);
                    return;
                }
            }
        }
        JobHolder holder = new JobHolder(job);
        jobs.add(holder);
        job.onAdded();
        waitThenRun(holder, job.getDelayInMs());
    }

    private void waitThenRun(final JobHolder holder, long delayMs) {
        holder.due = false;
        holder.timer = queueThread.schedule(new Runnable() {
            @Override
            public void run() {
                holder.timer = null;
                if (jobs.contains(holder)) {
                    holder.due = true;
                    startDueJobs();
                }
            }
        }, Math.max(0, delayMs), TimeUnit.MILLISECONDS);
    }

    private void startDueJobs() {
        List<JobHolder> waiting = new ArrayList<>(jobs);
        waiting.sort(new Comparator<JobHolder>() {
            @Override
            public int compare(JobHolder a, JobHolder b) {
                return Integer.compare(b.job.getPriority(), a.job.getPriority());
            }
        });
        for (JobHolder holder : waiting) {
            if (runningCount >= maxConsumers) {
                return;
            }
            String group = holder.job.getRunGroupId();
            if (!holder.due || holder.running || (group != null && busyGroups.contains(group))) {
                continue;
            }
            holder.running = true;
            runningCount++;
            if (group != null) {
                busyGroups.add(group);
            }
            consumers.execute(new Consumer(holder));
        }
    }

    private void finished(JobHolder holder, Throwable failure) {
        holder.running = false;
        runningCount--;
        String group = holder.job.getRunGroupId();
        if (group != null) {
            busyGroups.remove(group);
        }
        Job job = holder.job;
        if (failure == null) {
            jobs.remove(holder);
        } else if (holder.cancelRequested) {
            jobs.remove(holder);
            job.onCancel(CancelReason.CANCELLED_WHILE_RUNNING, failure);
        } else if (holder.runCount >= job.getRetryLimit()) {
            jobs.remove(holder);
            job.onCancel(CancelReason.REACHED_RETRY_LIMIT, failure);
        } else {
            RetryConstraint retry = job.shouldReRunOnThrowable(failure, holder.runCount,
                    job.getRetryLimit());
            if (retry == null || !retry.shouldRetry()) {
                jobs.remove(holder);
                job.onCancel(CancelReason.CANCELLED_VIA_SHOULD_RE_RUN, failure);
            } else {
                // A retry is queued again with no delay here; the library's RetryConstraint can
                // also carry a new delay and priority for the next run, which this stub has no
                // field for.
                waitThenRun(holder, 0);
            }
        }
        startDueJobs();
    }

    private CancelResult cancel(TagConstraint constraint, String[] tags) {
        CancelResult result = new CancelResult();
        List<String> wanted = Arrays.asList(tags);
        for (JobHolder holder : new ArrayList<>(jobs)) {
            Set<String> jobTags = holder.job.getTags();
            boolean matches = constraint == TagConstraint.ALL
                    ? jobTags.containsAll(wanted)
                    : !Collections.disjoint(jobTags, wanted);
            if (!matches) {
                continue;
            }
            if (holder.running) {
                holder.cancelRequested = true;
                result.getFailedToCancel().add(holder.job);
                continue;
            }
            if (holder.timer != null) {
                holder.timer.cancel(false);
                holder.timer = null;
            }
            jobs.remove(holder);
            result.getCancelledJobs().add(holder.job);
            holder.job.onCancel(CancelReason.CANCELLED_WHILE_RUNNING, null);
        }
        return result;
    }

    private static ThreadFactory threadFactory(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    private static final class JobHolder {
        final Job job;
        ScheduledFuture<?> timer;
        boolean due;
        boolean running;
        boolean cancelRequested;
        int runCount;

        JobHolder(Job job) {
            this.job = job;
        }
    }

    private final class Consumer implements Runnable {
        private final JobHolder holder;

        Consumer(JobHolder holder) {
            this.holder = holder;
        }

        @Override
        public void run() {
            holder.runCount++;
            Throwable failure = null;
            try {
                holder.job.onRun();
            } catch (Throwable throwable) {
                failure = throwable;
            }
            final Throwable result = failure;
            queueThread.execute(new Runnable() {
                @Override
                public void run() {
                    finished(holder, result);
                }
            });
        }
    }
}
