/*
 * Click listener for the down vote count button of the user details dialog. It shows a short
 * explanatory toast and changes no vote, count or button state.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import com.garranix.ripple.R;

public class DownVoteClickListener implements View.OnClickListener {

    public final ChatTabFragment fragment;


    public DownVoteClickListener(ChatTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // explain the down vote button
        Toast.makeText(fragment.getContext(), 
            R.string.click_down_vote_button,
            Toast.LENGTH_SHORT)
            .show();
    }

};
