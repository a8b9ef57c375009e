package app.ui.listeners;

import com.google.android.material.button.MaterialButton;

import app.pubsub.PubSubHelper;

/**
 * Stats callback that shows the two comma separated values on the given
 * buttons and stores them on the chat fragment.
 */
public class RangeSelectionCallback implements PubSubHelper.StatsCallback {

    public final MaterialButton minButton;
    public final MaterialButton maxButton;

    /**
     * The fragment argument is not kept. Results go into ChatTabFragment's static fields.
     */
    public RangeSelectionCallback(ChatTabFragment chatTabFragment, MaterialButton minButton, MaterialButton maxButton) {
        this.minButton = minButton;
        this.maxButton = maxButton;
    }

    /**
     * Expects "a,b". For example, "12,4" shows 12 and 4 and sets pendingCount 12 and pendingRating
     * 4. Fewer than two parts are ignored, and non-integers throw NumberFormatException.
     */
    @Override
    public void onSuccess(String k, String v) {
        if (v != null && !v.isEmpty()) {
            String[] counts = v.split(",");
            if (counts.length > 1) {
                minButton.setText(counts[0]);
                ChatTabFragment.pendingCount = Integer.parseInt(counts[0]);
                maxButton.setText(counts[1]);
                ChatTabFragment.pendingRating = Integer.parseInt(counts[1]);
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
