package app.cache;

import android.util.LruCache;

public class ContactCache {

    public static ContactCache instance;
    public LruCache<Object, Object> cache;

    public ContactCache() {
        // This holds at most 1024 entries. The least recently used entry is evicted first.
        cache = new LruCache<>(1024);
    }

    /**
     * Returns the shared instance, creating it on first use.
     * @return a {@link ContactCache} instance
     */
    public static ContactCache getInstance() {
        // The cache is created on the first call and reused afterwards.
        if (instance == null) {
            instance = new ContactCache();
        }
        return instance;
    }
}
