/*
 * Click listener for the side vote count button of the user details dialog. It shows a short
 * explanatory toast and changes no vote, count or button state.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import com.garranix.ripple.R;

public class SideVoteClickListener implements View.OnClickListener {

    public final ChatTabFragment fragment;


    public SideVoteClickListener(ChatTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // explain the side vote button
        Toast.makeText(fragment.getContext(), 
            R.string.click_side_vote_button,
            Toast.LENGTH_SHORT)
            .show();
    }

};
