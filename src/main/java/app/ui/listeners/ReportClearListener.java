/*
 * Dialog button handler that withdraws a report choice by clearing one of two static flags on
 * ChatTabFragment and painting the given button in the unselected colour.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.google.android.material.button.MaterialButton;
import com.garranix.ripple.R;

public class ReportClearListener implements DialogInterface.OnClickListener {

    public final MaterialButton button;
    public final boolean isPrimary;
    public final ChatTabFragment owner;

    public ReportClearListener(ChatTabFragment owner, boolean isPrimary, MaterialButton button) {
        this.owner = owner;
        this.isPrimary = isPrimary;
        this.button = button;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // isPrimary picks the flag: true clears followingInVote, false clears followingTags.
        // reportReason is not touched here.
        if (isPrimary) {
            ChatTabFragment.followingInVote = false;
        }
        else {
            ChatTabFragment.followingTags = false;
        }
        button.setBackgroundColor(owner.getResources().getColor(R.color.button_unselected));
    }
}
