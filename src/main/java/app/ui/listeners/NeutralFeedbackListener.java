/*
 * Applies a neutral vote in the chat tab's feedback row, using the vote flags and counts kept as
 * static fields on ChatTabFragment, which the positive and negative listeners also change. A click
 * selects neutral if it is not already set and clears up or down if either was set. Each button it
 * touches gets new count text and background color.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.garranix.ripple.R;

public class NeutralFeedbackListener implements View.OnClickListener {
    private final ChatTabFragment fragment;
    private final MaterialButton positiveButton;
    private final MaterialButton neutralButton;
    private final MaterialButton negativeButton;

    public NeutralFeedbackListener(ChatTabFragment fragment, MaterialButton positiveButton, MaterialButton neutralButton, MaterialButton negativeButton) {
        this.fragment = fragment;
        this.positiveButton = positiveButton;
        this.neutralButton = neutralButton;
        this.negativeButton = negativeButton;
    }

    @Override
    public void onClick(View view) {
        Toast.makeText(fragment.getContext(), R.string.neutral_feedback, Toast.LENGTH_SHORT).show();
        if (ChatTabFragment.upVoted == 1) {
            ChatTabFragment.upVoted = 0;
            ChatTabFragment.upVotesCount--;
            // Each decrement is clamped so the shown count is not below zero; e.g. upVotesCount 0
            // with upVoted 1 stays 0 while the flag clears.
            if (ChatTabFragment.upVotesCount < 0) ChatTabFragment.upVotesCount = 0;
            positiveButton.setText(Integer.toString(ChatTabFragment.upVotesCount));
            positiveButton.setBackgroundColor(fragment.requireContext().getResources().getColor(R.color.button_unselected));
        }
        // Tested against 0, so the neutral count rises only on the first click. Repeat clicks show
        // the toast but leave sideVotesCount as it is; e.g. 2 becomes 3 once.
        if (ChatTabFragment.sideVoted == 0) {
            ChatTabFragment.sideVoted = 1;
            ChatTabFragment.sideVotesCount++;
            neutralButton.setText(Integer.toString(ChatTabFragment.sideVotesCount));
            neutralButton.setBackgroundColor(fragment.requireContext().getResources().getColor(R.color.button_selected));
        }
        if (ChatTabFragment.downVoted == 1) {
            ChatTabFragment.downVoted = 0;
            ChatTabFragment.downVotesCount--;
            if (ChatTabFragment.downVotesCount < 0) ChatTabFragment.downVotesCount = 0;
            negativeButton.setText(Integer.toString(ChatTabFragment.downVotesCount));
            negativeButton.setBackgroundColor(fragment.requireContext().getResources().getColor(R.color.button_unselected));
        }
    }
}
