/*
 * Row click handler that warns with a toast when the stored network status is 0. It then looks the
 * member up through the contacts synchronizer and hands the result to MemberOptionsListener with
 * the host activity.
 */
package app.ui.labels.members;

import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.managelabels.members.LabelMembersListActivity;

import org.ixnoto.android.core.ChatManager;

import app.preferences.AppPreferences;

public class MemberRowClickListener implements View.OnClickListener {
    public final @NonNull MembersHost host;
    public final @NonNull String memberId;
    public final int position;

    public MemberRowClickListener(@NonNull LabelMembersAdapter adapter,
                                  @NonNull MembersHost host,
                                  @NonNull String memberId,
                                  int position) {
        this.host = host;
        this.memberId = memberId;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // host must be the members list activity for this cast to succeed.
        LabelMembersListActivity activity = (LabelMembersListActivity) host;
        // 0: no network connection
        if (AppPreferences.getNetworkStatus(activity.getApplicationContext()) == 0) {
            Toast.makeText(activity.getApplicationContext(),
                    R.string.warning_no_network, Toast.LENGTH_SHORT).show();
        }
        // The lookup runs whether or not the warning was shown.
        ChatManager.getInstance().getContactsSynchronizer().fetchContact(memberId, new MemberOptionsListener(activity, memberId));
    }
}
