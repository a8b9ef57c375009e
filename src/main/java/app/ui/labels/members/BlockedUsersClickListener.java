/*
 * Handles a tap on the blocked-by-users button by showing a short toast from string resources; it
 * does nothing else and uses the activity only for its application context.
 */
package app.ui.labels.members;

import android.view.View;
import android.widget.Toast;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.managelabels.members.LabelMembersListActivity;

public class BlockedUsersClickListener implements View.OnClickListener {
    public final LabelMembersListActivity activity;

    public BlockedUsersClickListener(LabelMembersListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Toast.makeText(activity.getApplicationContext(), R.string.click_blocked_by_users_button, Toast.LENGTH_SHORT).show();
    }
}
