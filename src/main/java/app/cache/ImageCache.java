package app.cache;

import android.util.LruCache;

/**
 * Singleton LRU cache.
 */
public class ImageCache {

    public static ImageCache instance;

    public LruCache<Object, Object> cache;

    public ImageCache() {
        // sizeOf is not overridden, so each entry counts as 1. The limit is 2097152 entries, not
        // bytes.
        cache = new LruCache<Object, Object>(2 * 1024 * 1024) {
        };
    }

    /**
     * Returns the shared instance, creating it on first use.
     *
     * @return a {@link ImageCache} instance
     */
    public static ImageCache getInstance() {
        // The cache is created on the first call and reused afterwards.
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }
}
