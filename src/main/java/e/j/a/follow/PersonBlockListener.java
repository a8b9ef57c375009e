/*
 * On a successful lookup with non-null text, passes that text to PersonBlockStore.setBlockedBy as
 * a comma-separated id list marked true. This replaces the stored blocked-by list. Failures and
 * null text change nothing.
 */
package e.j.a.follow;

import android.content.Context;

import app.pubsub.PubSubHelper;

public class PersonBlockListener implements PubSubHelper.UserTextCallback {
    public final Context context;

    public PersonBlockListener(Context context) {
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
