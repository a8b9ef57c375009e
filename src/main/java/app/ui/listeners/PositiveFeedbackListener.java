/*
 * Applies an up vote in the chat tab's feedback row, changing the shared static vote state on
 * ChatTabFragment that the neutral and negative listeners use too. It sets the up flag and count
 * if not yet set and withdraws a neutral or down vote that was set. Each affected button gets its
 * new number and a selected or unselected color.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.garranix.ripple.R;

public class PositiveFeedbackListener implements View.OnClickListener {
    private final ChatTabFragment fragment;
    private final MaterialButton positiveButton;
    private final MaterialButton neutralButton;
    private final MaterialButton negativeButton;

    public PositiveFeedbackListener(ChatTabFragment fragment, MaterialButton positiveButton, MaterialButton neutralButton, MaterialButton negativeButton) {
        this.fragment = fragment;
        this.positiveButton = positiveButton;
        this.neutralButton = neutralButton;
        this.negativeButton = negativeButton;
    }

    @Override
    public void onClick(View view) {
        Toast.makeText(fragment.getContext(), R.string.positive_feedback, Toast.LENGTH_SHORT).show();
        // Tested against 0, so the up count rises only on the first click; e.g. upVotesCount 7
        // becomes 8 and stays 8 on repeat clicks.
        if (ChatTabFragment.upVoted == 0) {
            ChatTabFragment.upVoted = 1;
            ChatTabFragment.upVotesCount++;
            positiveButton.setText(Integer.toString(ChatTabFragment.upVotesCount));
            positiveButton.setBackgroundColor(fragment.requireContext().getResources().getColor(R.color.button_selected));
        }
        // Switching from neutral: sideVoted 1 with sideVotesCount 5 becomes 0 and 4, the count
        // clamped at zero, and the neutral button turns unselected.
        if (ChatTabFragment.sideVoted == 1) {
            ChatTabFragment.sideVoted = 0;
            ChatTabFragment.sideVotesCount--;
            if (ChatTabFragment.sideVotesCount < 0) ChatTabFragment.sideVotesCount = 0;
            neutralButton.setText(Integer.toString(ChatTabFragment.sideVotesCount));
            neutralButton.setBackgroundColor(fragment.requireContext().getResources().getColor(R.color.button_unselected));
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
