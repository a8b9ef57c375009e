/*
 * Runnable that, when run, first deletes the label posts stored under the key and then switches
 * off the tag made from the key and the record's secondary tag.
 */
package app.label;

import android.content.Context;

import app.cache.RippleUtil;
import app.data.store.PostStore;

public class FileSendTask implements Runnable {
    public final Context context;
    public final String key;
    public final RippleUtil.CompactRecord info;

    public FileSendTask(Context context, String key, RippleUtil.CompactRecord compactRecord) {
        this.context = context;
        this.key = key;
        this.info = compactRecord;
    }

    @Override
    public void run() {
        PostStore.deleteLabelPosts(this.context, this.key);
        // The tag id joins key and secondaryTag with a semicolon, so key "a" and secondaryTag "b"
        // give "a;b". info must not be null by run time.
        TagFilter.toggleTag(this.context, this.key + ";" + info.secondaryTag, false, false);
    }
}
