/*
 * Lazily creates a shared holder for an LRU cache of up to 10240 entries; getInstance returns it
 * once built.
 */
package app.cache;

import android.util.LruCache;

public class ConversationCache {

    public static ConversationCache instance;

    public LruCache<Object, Object> cache;

    public ConversationCache() {
        cache = new LruCache<>(10240);
    }

    public static ConversationCache getInstance() {
        if (instance == null) {
            instance = new ConversationCache();
        }
        return instance;
    }
}
