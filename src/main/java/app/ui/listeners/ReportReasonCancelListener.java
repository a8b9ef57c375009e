/*
 * Cancel button handler for the report-reason dialog. It clears the selection flag chosen by
 * custom and sets the linked button back to the unselected color, leaving any stored reason as it
 * was.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.google.android.material.button.MaterialButton;
import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.DisplayNotesFragment;

public class ReportReasonCancelListener implements DialogInterface.OnClickListener {

    public final DisplayNotesFragment fragment;
    public final boolean custom;
    public final MaterialButton button;

    public ReportReasonCancelListener(DisplayNotesFragment displayNotesFragment,
                                      boolean custom, MaterialButton messageButton) {
        this.fragment = displayNotesFragment;
        this.custom = custom;
        this.button = messageButton;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // custom set to true clears reportContentSelected and false clears reportSelected, so one
        // class serves both report buttons.
        if (custom) {
            fragment.reportContentSelected = false;
        } else {
            fragment.reportSelected = false;
        }
        button.setBackgroundColor(fragment.getResources().getColor(R.color.button_unselected));
    }
}
