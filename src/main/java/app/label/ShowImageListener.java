/*
 * Callback for a user-field lookup. When it succeeds with a non-null owner, it stores that owner's
 * member labels. Failures are ignored.
 */
package app.label;

import android.content.Context;

import app.pubsub.PubSubHelper;

public class ShowImageListener implements PubSubHelper.UserFieldCallback {
    public final Context context;

    public ShowImageListener(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(String userId, String owner) {
        // The save runs only for a non-null owner. The userId argument is unused.
        if (owner != null) {
            LabelHelper.saveOwnerMemberLabels(context,
                    owner);
        }
    }

    @Override
    public void onFailure(String error) {

    }
}
