/*
 * Wraps one LRU cache that keeps at most 1024 entries of any object.
 */
package app.cache;

import android.util.LruCache;

public class MessageCache {

    public static MessageCache instance;

    public  LruCache<Object, Object> cache;

    public MessageCache() {
        cache = new LruCache<>(1024);
    }
}
