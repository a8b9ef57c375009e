/*
 * Click listener for the followers button that only shows a short toast with the
 * click_user_followers_button string, using the fragment's context.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import com.garranix.ripple.R;

public class FollowersButtonClickListener implements View.OnClickListener {

    public final ChatTabFragment fragment;

    public FollowersButtonClickListener(ChatTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(fragment.getContext(), R.string.click_user_followers_button, Toast.LENGTH_SHORT).show();
    }
}
