/*
 * Wraps one LRU cache that keeps at most 1024 entries.
 */
package app.cache;

import android.util.LruCache;

public class ChannelCache {

    public static ChannelCache instance;

    public LruCache<Object, Object> cache;

    public ChannelCache() {
        cache = new LruCache<>(1024);
    }
}
