/*
 * Holds one LRU cache; the empty subclass keeps sizeOf at 1, so capacity means 2097152 entries.
 */
package app.cache;

import android.util.LruCache;

/**
 * LRU cache.
 */
public class ThumbnailCache {

    public static ThumbnailCache instance;

    public LruCache<Object, Object> cache;

    public ThumbnailCache() {
        cache = new LruCache<Object, Object>(2 * 1024 * 1024) {
        };
    }
}
