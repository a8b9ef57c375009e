package app.cache;

import android.util.LruCache;

public class GroupCache {

    public static GroupCache instance;
    public LruCache<Object, Object> cache;

    public GroupCache() {
        // This holds at most 1024 entries. The least recently used entry is evicted first.
        cache = new LruCache<>(1024);
    }

    /**
     * Returns the shared instance, creating it on first use.
     * @return a {@link GroupCache} instance
     */
    public static GroupCache getInstance() {
        // The cache is created on the first call and reused afterwards.
        if (instance == null) {
            instance = new GroupCache();
        }
        return instance;
    }
}
