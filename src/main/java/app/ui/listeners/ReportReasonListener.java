/*
 * Dialog button handler that accepts or rejects the text typed into ChatTabFragment's static
 * reportInput, storing the reason and setting one of two static flags and the button colour to
 * match.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.garranix.ripple.R;

public class ReportReasonListener implements DialogInterface.OnClickListener {

    public final MaterialButton button;
    public final boolean isPrimary;
    public final ChatTabFragment owner;

    public ReportReasonListener(ChatTabFragment owner, boolean isPrimary, MaterialButton button) {
        this.owner = owner;
        this.isPrimary = isPrimary;
        this.button = button;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The text is checked without trimming, so input made only of spaces counts as a reason.
        if (!ChatTabFragment.reportInput.getText().toString().isEmpty()) {
            // report is valid
            ChatTabFragment.reportReason = ChatTabFragment.reportInput.getText().toString();
            // isPrimary picks which flag is set: followingInVote when true, followingTags when
            // false; the other flag keeps its value.
            if (isPrimary) {
                ChatTabFragment.followingInVote = true;
            }
            else {
                ChatTabFragment.followingTags = true;
            }
            button.setBackgroundColor(owner.getResources().getColor(R.color.button_selected));
        }
        else {
            // no report text
            ChatTabFragment.reportReason = null;
            if (isPrimary) {
                ChatTabFragment.followingInVote = false;
            }
            else {
                ChatTabFragment.followingTags = false;
            }
            button.setBackgroundColor(owner.getResources().getColor(R.color.button_unselected));
            Toast.makeText(owner.getContext(), owner.getResources().getString(R.string.report_reason_not_set), Toast.LENGTH_SHORT).show();
        }
    }
}
