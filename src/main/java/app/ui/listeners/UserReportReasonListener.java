/*
 * Dialog button handler that reads UserServicesActivity's static reportInput: non-empty text is
 * stored in reportText, sets reported and marks the button selected, while empty text sets
 * reportText to null, clears reported, marks the button unselected and shows a short toast.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.UserServicesActivity;

public class UserReportReasonListener implements DialogInterface.OnClickListener {

    public final UserServicesActivity activity;
    public final MaterialButton button;

    public UserReportReasonListener(UserServicesActivity activity, MaterialButton button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The text is checked without trimming, so whitespace-only input counts as a reason.
        if (!UserServicesActivity.reportInput.getText().toString().isEmpty()) {
            // report is valid
            UserServicesActivity.reportText = UserServicesActivity.reportInput.getText().toString();
            UserServicesActivity.reported = true;
            button.setBackgroundColor(activity.getResources().getColor(R.color.button_selected));
        }
        else {
            // no report text
            UserServicesActivity.reportText = null;
            UserServicesActivity.reported = false;
            button.setBackgroundColor(activity.getResources().getColor(R.color.button_unselected));
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.report_reason_not_set), Toast.LENGTH_SHORT).show();
        }
    }
}
