/*
 * Callback for a user-field lookup that saves the owner's moderator labels when the lookup
 * succeeds with a non-null owner. Failures do nothing.
 */
package app.label;

import android.content.Context;

import app.pubsub.PubSubHelper;

public class ShowPdfFallbackListener implements PubSubHelper.UserFieldCallback {
    public final Context context;

    public ShowPdfFallbackListener(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(String userId, String owner) {
        // A null owner skips the save. userId is not read here.
        if (owner != null) {
            LabelHelper.saveOwnerModeratorLabels(context,
                    owner);
        }
    }

    @Override
    public void onFailure(String error) {

    }
}
