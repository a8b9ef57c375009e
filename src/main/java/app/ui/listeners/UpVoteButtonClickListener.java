/*
 * Click listener for the up-vote button that only shows a short toast with the
 * click_up_vote_button string.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import com.garranix.ripple.R;

public class UpVoteButtonClickListener implements View.OnClickListener {

    public final ChatTabFragment fragment;

    public UpVoteButtonClickListener(ChatTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(fragment.getContext(), R.string.click_up_vote_button, Toast.LENGTH_SHORT).show();
    }
}
