/*
 * Dialog button handler that withdraws a user report by clearing UserServicesActivity's static
 * reported flag and painting the given button in the unselected colour; the stored reportText
 * keeps its value.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.google.android.material.button.MaterialButton;
import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.UserServicesActivity;

public class UserReportClearListener implements DialogInterface.OnClickListener {

    public final UserServicesActivity activity;
    public final MaterialButton button;

    public UserReportClearListener(UserServicesActivity activity, MaterialButton button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        UserServicesActivity.reported = false;
        button.setBackgroundColor(activity.getResources().getColor(R.color.button_unselected));
    }
}
