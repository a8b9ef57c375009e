/*
 * Dialog click listener that ignores every click; the activity passed in is not stored.
 */
package app.ui.labels.members;

import android.content.DialogInterface;

import com.garranix.ripple.ui.managelabels.members.LabelMembersListActivity;

public class NoOpDialogListener implements DialogInterface.OnClickListener {

    public NoOpDialogListener(LabelMembersListActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
