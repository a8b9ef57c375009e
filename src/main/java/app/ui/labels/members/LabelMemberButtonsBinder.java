/*
 * Stats callback that writes a comma-separated pair of values onto two buttons: the first part
 * goes to firstButton and the second to secondButton.
 */
package app.ui.labels.members;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.garranix.ripple.ui.managelabels.members.LabelMembersListActivity;

import app.pubsub.PubSubHelper;

public class LabelMemberButtonsBinder implements PubSubHelper.StatsCallback {
    public final @NonNull MaterialButton firstButton;
    public final @NonNull MaterialButton secondButton;

    /**
     * The activity argument is not kept; only the two buttons are stored.
     */
    public LabelMemberButtonsBinder(@NonNull LabelMembersListActivity callback, @NonNull MaterialButton firstButton, @NonNull MaterialButton secondButton) {
        this.firstButton = firstButton;
        this.secondButton = secondButton;
    }

    @Override
    public void onSuccess(@NonNull String s, String value) {
        String[] v;
        // At least two parts are needed, so "12,5,9" sets "12" and "5" and drops "9", while a
        // null, empty or single-part value such as "12" leaves both buttons unchanged.
        if (value != null && !value.isEmpty() && (v = value.split(",")) != null && v.length > 1) {
            this.firstButton.setText(v[0]);
            this.secondButton.setText(v[1]);
        }
    }

    /**
     * A failure leaves the current button text as it is.
     */
    @Override
    public void onFailure(String s) {

    }
}
