/*
 * Click listener for the blocked-by count button of the user details dialog. It only shows a short
 * toast explaining that button and leaves the count and the dialog unchanged.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import com.garranix.ripple.R;

public class BlockedUsersClickListener implements View.OnClickListener {

    public final ChatTabFragment fragment;


    public BlockedUsersClickListener(ChatTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // explain the blocked-by users button
        Toast.makeText(fragment.getContext(), 
            R.string.click_blocked_by_users_button,
            Toast.LENGTH_SHORT)
            .show();
    }

};
