package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.garranix.ripple.R;

/**
 * Selects up and clears side and down in shared static state. The counts on the buttons move by
 * one with the selection.
 */
public class PositiveFeedbackListener implements View.OnClickListener {
    private final ReportDialogHost fragment;
    private final MaterialButton positiveButton;
    private final MaterialButton neutralButton;
    private final MaterialButton negativeButton;

    public PositiveFeedbackListener(ReportDialogHost fragment, MaterialButton positiveButton, MaterialButton neutralButton, MaterialButton negativeButton) {
        this.fragment = fragment;
        this.positiveButton = positiveButton;
        this.neutralButton = neutralButton;
        this.negativeButton = negativeButton;
    }

    @Override
    public void onClick(View view) {
        Toast.makeText(fragment.getContext(), R.string.positive_feedback, Toast.LENGTH_SHORT).show();
        // A repeat tap leaves the count alone, since upVoted is already 1.
        if (ReportDialogHost.upVoted == 0) {
            ReportDialogHost.upVoted = 1;
            ReportDialogHost.upVoteCount++;
            positiveButton.setText(Integer.toString(ReportDialogHost.upVoteCount));
            positiveButton.setBackgroundColor(fragment.requireContext().getResources().getColor(R.color.button_selected));
        }
        if (ReportDialogHost.sideVoted == 1) {
            ReportDialogHost.sideVoted = 0;
            ReportDialogHost.sideVoteCount--;
            // The clamp keeps the shown count from going negative. For example, 0 minus 1 shows 0,
            // not -1.
            if (ReportDialogHost.sideVoteCount < 0) ReportDialogHost.sideVoteCount = 0;
            neutralButton.setText(Integer.toString(ReportDialogHost.sideVoteCount));
            neutralButton.setBackgroundColor(fragment.requireContext().getResources().getColor(R.color.button_unselected));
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
