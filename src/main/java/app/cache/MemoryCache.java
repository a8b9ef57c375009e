/*
 * Lazily created process-wide holder for an LruCache capped at 1024 entries, since each entry
 * counts as size one by default.
 */
package app.cache;

import android.util.LruCache;

public class MemoryCache {

    public LruCache<Object, Object> memCache;

    public static MemoryCache instance;

    public static MemoryCache getInstance() {
        if(instance==null) {
            instance = new MemoryCache();
        }

        return instance;
    }

    public MemoryCache(){
        memCache = new LruCache<>(1024);
    }
}
