package app.cache;

import android.util.LruCache;

import com.garranix.ripple.pubsub.FirebasePubSubNode;

public class PubSubNodeCache {

    public static PubSubNodeCache instance;
    public LruCache<Object, Object> nodeCache;
    public LruCache<Object, Object> pathKeyByNote;

    public PubSubNodeCache() {
        // Nodes and the path keys of parked nodes by note live in two separate caches of 1024
        // entries each. Each cache evicts on its own.
        nodeCache = new LruCache<>(1024);

        pathKeyByNote = new LruCache<>(1024);
    }

    /**
     * Returns the shared instance, creating it on first use.
     * @return a {@link PubSubNodeCache} instance
     */
    public static PubSubNodeCache getInstance() {
        if (instance == null) {
            instance = new PubSubNodeCache();
        }
        return instance;
    }

    /**
     * Remove a pubsub node from cache;
     * if its record has a note, also remove that note's path key
     * @param nodeId id of the node to remove
     */
    public void removeNode(String nodeId) {
        // get the node
        FirebasePubSubNode node = (FirebasePubSubNode)nodeCache.get(nodeId);
        // The path key entry is keyed by the note in the node's text, so it has to be read before
        // the node is dropped. Removing only the node would leave its path key behind.
        if (node!=null) {
            String sNode = node.getText();
            // When there is no node, or its text is null or empty, the path key step is skipped, but
            // the node id is still removed.
            if (sNode!=null && !sNode.isEmpty()) {
                RippleUtil.FullRecord record = RippleUtil.parseFullRecord(sNode);
                if (record.note!=null && !record.note.isEmpty()) {
                    pathKeyByNote.remove(record.note);
                }
            }
        }

        // remove node id
        nodeCache.remove(nodeId);
    }
}
