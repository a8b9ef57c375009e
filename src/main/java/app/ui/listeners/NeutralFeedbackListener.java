package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.garranix.ripple.R;

/**
 * Selects side and clears up and down in shared static state. The counts on the buttons move by
 * one with the selection.
 */
public class NeutralFeedbackListener implements View.OnClickListener {
    private final ReportDialogHost fragment;
    private final MaterialButton positiveButton;
    private final MaterialButton neutralButton;
    private final MaterialButton negativeButton;

    public NeutralFeedbackListener(ReportDialogHost fragment, MaterialButton positiveButton, MaterialButton neutralButton, MaterialButton negativeButton) {
        this.fragment = fragment;
        this.positiveButton = positiveButton;
        this.neutralButton = neutralButton;
        this.negativeButton = negativeButton;
    }

    @Override
    public void onClick(View view) {
        Toast.makeText(fragment.getContext(), R.string.neutral_feedback, Toast.LENGTH_SHORT).show();
        if (ReportDialogHost.upVoted == 1) {
            ReportDialogHost.upVoted = 0;
            ReportDialogHost.upVoteCount--;
            // The clamp keeps the shown count from going negative. For example, 0 minus 1 shows 0,
            // not -1.
            if (ReportDialogHost.upVoteCount < 0) ReportDialogHost.upVoteCount = 0;
            positiveButton.setText(Integer.toString(ReportDialogHost.upVoteCount));
            positiveButton.setBackgroundColor(fragment.requireContext().getResources().getColor(R.color.button_unselected));
        }
        // A repeat tap leaves the count alone, since sideVoted is already 1.
        if (ReportDialogHost.sideVoted == 0) {
            ReportDialogHost.sideVoted = 1;
            ReportDialogHost.sideVoteCount++;
            neutralButton.setText(Integer.toString(ReportDialogHost.sideVoteCount));
            neutralButton.setBackgroundColor(fragment.requireContext().getResources().getColor(R.color.button_selected));
        }
        // Clearing down as well leaves at most one of the three flags at 1.
        if (ReportDialogHost.downVoted == 1) {
            ReportDialogHost.downVoted = 0;
            ReportDialogHost.downVoteCount--;
            if (ReportDialogHost.downVoteCount < 0) ReportDialogHost.downVoteCount = 0;
            negativeButton.setText(Integer.toString(ReportDialogHost.downVoteCount));
            negativeButton.setBackgroundColor(fragment.requireContext().getResources().getColor(R.color.button_unselected));
        }
    }
}
