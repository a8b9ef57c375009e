package app.cache;

import android.util.LruCache;

public class UserCache {

    public static UserCache instance;
    public LruCache<Object, Object> cache;

    public UserCache() {
        // This holds at most 1024 entries. The least recently used entry is evicted first.
        cache = new LruCache<>(1024);
    }

    /**
     * Returns the shared instance, creating it on first use.
     * @return a {@link UserCache} instance
     */
    public static UserCache getInstance() {
        // The cache is created on the first call and reused afterwards.
        if (instance == null) {
            instance = new UserCache();
        }
        return instance;
    }
}
