/*
 * OK button handler for the report-reason dialog. It reads the text typed into the fragment's
 * report input. Depending on whether that text is empty, it marks or unmarks one of two report
 * selections and recolors the linked button to match.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.DisplayNotesFragment;

public class ReportReasonOkListener implements DialogInterface.OnClickListener {

    public final DisplayNotesFragment fragment;
    public final boolean custom;
    public final MaterialButton button;

    public ReportReasonOkListener(DisplayNotesFragment fragment, boolean custom, MaterialButton button) {
        this.fragment = fragment;
        this.custom = custom;
        this.button = button;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String customReason = fragment.reportInputView.getText().toString();
        // Non-empty text becomes reportReason and sets the flag chosen by custom. Whitespace-only
        // text counts as non-empty here, since only isEmpty is checked.
        if (!customReason.isEmpty()) {
            fragment.reportReason = fragment.reportInputView.getText().toString();
            if (custom) {
                fragment.reportContentSelected = true;
            } else {
                fragment.reportSelected = true;
            }
            button.setBackgroundColor(fragment.getResources().getColor(R.color.button_selected));
        } else {
            // Empty input clears reportReason, so a reason from an earlier confirm does not
            // linger, and the user is told that no reason was set.
            fragment.reportReason = null;
            if (custom) {
                fragment.reportContentSelected = false;
            } else {
                fragment.reportSelected = false;
            }
            button.setBackgroundColor(fragment.getResources().getColor(R.color.button_unselected));
            Context ctx = fragment.getContext();
            Toast.makeText(ctx, fragment.getResources().getString(R.string.report_reason_not_set),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
