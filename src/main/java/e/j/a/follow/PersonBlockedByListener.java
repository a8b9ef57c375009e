/*
 * On a successful lookup with non-null text, hands the text to PersonBlockStore.setBlockedBy as a
 * comma-separated id list marked true. This replaces the saved blocked-by list and the muted user
 * set. A failure or null text leaves everything unchanged.
 */
package e.j.a.follow;

import android.content.Context;

import app.pubsub.PubSubHelper;

public class PersonBlockedByListener implements PubSubHelper.UserTextCallback {
    public final Context context;

    public PersonBlockedByListener(Context context) {
        this.context = context;
    }

    @Override // app.pubsub.PubSubHelper.UserTextCallback
    public void onFailure(String model) {
    }

    @Override // app.pubsub.PubSubHelper.UserTextCallback
    public void onSuccess(String model, String node) {
        if (node == null) {
            return;
        }
        PersonBlockStore.setBlockedBy(this.context, node, true);
    }
}
