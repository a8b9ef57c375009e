/*
 * Toggles a report choice for a user in a chat tab through static flags on ChatTabFragment, which
 * every instance shares. When ChatTabFragment.followingTags is set, a click clears it, greys the
 * report button and shows a toast. Otherwise it shows a toast, unfollows the user if they were
 * followed, and opens the report dialog.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.garranix.ripple.R;

import app.util.MessageUtils;

public class ReportClickListener implements View.OnClickListener {

    public final ChatTabFragment host;
    public final MaterialButton reportButton;
    public final String userName;
    public final MaterialButton followButton;
    public final MaterialButton followCountButton;

    @Override
    public void onClick(View view) {
        if(ChatTabFragment.followingTags){
            ChatTabFragment.followingTags = false;
            reportButton.setBackgroundColor(host.getResources().getColor(R.color.button_unselected));
            // The toast text is the localized message plus a trailing space, and userName is
            // passed separately to MessageUtils.showToast.
            MessageUtils.showToast(new StringBuilder().append(host.getResources().getString(R.string.will_not_report_user)).append(" "), this.userName, host.getContext(), Toast.LENGTH_SHORT);

        }else{
            MessageUtils.showToast(new StringBuilder().append(host.getResources().getString(R.string.report_user)).append(" "), this.userName, host.getContext(), Toast.LENGTH_SHORT);
            if (ChatTabFragment.following) {
                ChatTabFragment.following = false;
                followButton.setBackgroundColor(host.getResources().getColor(R.color.button_unselected));
                followButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.person_follow_black, 0, 0);
                ChatTabFragment.decrementFollowCount();
                // The count is clamped at zero after decrementFollowCount(), so the button never
                // shows a negative number; a count that reaches -1 is reset to 0 and shown as "0".
                if(ChatTabFragment.followCount < 0){
                    ChatTabFragment.followCount = 0;
                }
                followCountButton.setText(Integer.toString(ChatTabFragment.followCount));
            }
            ChatTabFragment.showReportDialog(host, reportButton, false);
        }
    }

    public ReportClickListener(ChatTabFragment host, MaterialButton reportButton, String userName, MaterialButton followButton, MaterialButton followCountButton) {
        this.host = host;
        this.reportButton = reportButton;
        this.userName = userName;
        this.followButton = followButton;
        this.followCountButton = followCountButton;
    }
}
