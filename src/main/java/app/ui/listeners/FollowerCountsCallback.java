package app.ui.listeners;

import com.google.android.material.button.MaterialButton;

import app.pubsub.PubSubHelper;

/**
 * Stats callback that shows the two comma separated values on the given
 * buttons and stores them on the chat fragment.
 */
public class FollowerCountsCallback implements PubSubHelper.StatsCallback {

    public final MaterialButton followersButton;
    public final MaterialButton blockedByButton;

    /**
     * The fragment argument is not kept. Results go into ChatTabFragment's static fields.
     */
    public FollowerCountsCallback(ChatTabFragment chatTabFragment, MaterialButton followersButton, MaterialButton blockedByButton) {
        this.followersButton = followersButton;
        this.blockedByButton = blockedByButton;
    }

    /**
     * Expects "a,b". For example, "12,4" shows 12 and 4 and sets followCount 12 and blockCount
     * 4. Fewer than two parts are ignored, and non-integers throw NumberFormatException.
     */
    @Override
    public void onSuccess(String k, String v) {
        if (v != null && !v.isEmpty()) {
            String[] counts = v.split(",");
            if (counts.length > 1) {
                followersButton.setText(counts[0]);
                ChatTabFragment.followCount = Integer.parseInt(counts[0]);
                blockedByButton.setText(counts[1]);
                ChatTabFragment.blockCount = Integer.parseInt(counts[1]);
            }
        }
    }

    /**
     * Errors are ignored, and the buttons keep their text.
     */
    @Override
    public void onFailure(String e) {
    }
}
