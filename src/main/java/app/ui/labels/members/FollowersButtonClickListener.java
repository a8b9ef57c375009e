/*
 * Click handler that only shows a short toast with the followers-button message, built from the
 * host activity's application context.
 */
package app.ui.labels.members;

import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.managelabels.members.LabelMembersListActivity;

public class FollowersButtonClickListener implements View.OnClickListener {
    public final @NonNull LabelMembersListActivity activity;

    public FollowersButtonClickListener(@NonNull LabelMembersListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(activity.getApplicationContext(),
                R.string.click_user_followers_button,
                Toast.LENGTH_SHORT).show();
    }
}
