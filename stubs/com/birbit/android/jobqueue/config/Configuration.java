// Stand-in for the Android Priority Job Queue library (com.birbit.android.jobqueue): JobManager settings.
package com.birbit.android.jobqueue.config;

import android.content.Context;

public class Configuration {
    private final Context appContext;
    private final int maxConsumerCount;
    private final int consumerKeepAlive;

    private Configuration(Builder builder) {
        this.appContext = builder.appContext;
        this.maxConsumerCount = builder.maxConsumerCount;
        this.consumerKeepAlive = builder.consumerKeepAlive;
    }

    public Context getAppContext() {
        return appContext;
    }

    public int getMaxConsumerCount() {
        return maxConsumerCount;
    }

    /** Seconds an idle worker thread is kept. */
    public int getConsumerKeepAlive() {
        return consumerKeepAlive;
    }

    public static final class Builder {
        private final Context appContext;
        private int maxConsumerCount = 5;
        private int consumerKeepAlive = 15;

        public Builder(Context context) {
            this.appContext = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
        }

        /**
         * Ignored here; the library keeps this many workers even when idle.
         */
        public Builder minConsumerCount(int count) {
            return this;
        }

        public Builder maxConsumerCount(int count) {
            this.maxConsumerCount = count;
            return this;
        }

        /**
         * Ignored here; the library starts another worker per this many waiting jobs.
         */
        public Builder loadFactor(int loadFactor) {
            return this;
        }

        public Builder consumerKeepAlive(int keepAlive) {
            this.consumerKeepAlive = keepAlive;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
