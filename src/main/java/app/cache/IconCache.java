package app.cache;

import android.util.LruCache;

/**
 * Singleton LRU cache.
 */
public class IconCache {

    public static IconCache instance;

    public LruCache<Object, Object> cache;

    public IconCache() {
        // sizeOf is not overridden, so each entry counts as 1. The limit is 2097152 entries, not
        // bytes.
        cache = new LruCache<Object, Object>(2 * 1024 * 1024) {
        };
    }

    /**
     * Returns the shared instance, creating it on first use.
     *
     * @return a {@link IconCache} instance
     */
    public static IconCache getInstance() {
        // The cache is created on the first call and reused afterwards.
        if (instance == null) {
            instance = new IconCache();
        }
        return instance;
    }
}
