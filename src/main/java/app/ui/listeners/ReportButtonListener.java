/*
 * Handles taps on a report button by reading the static followingInVote flag on ChatTabFragment.
 * When the flag is set, the tap clears it, shows the unselected color and shows a will-not-report
 * message. Otherwise the tap shows a report message and calls ChatTabFragment.showReportDialog
 * with the host, the button and true.
 */
package app.ui.listeners;

import android.content.Context;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.garranix.ripple.R;

import app.util.MessageUtils;

public class ReportButtonListener implements View.OnClickListener {

    public final MaterialButton button;
    public final String userName;
    public final ChatTabFragment host;

    public ReportButtonListener(ChatTabFragment host, MaterialButton button, String userName) {
        this.host = host;
        this.button = button;
        this.userName = userName;
    }

    @Override
    public void onClick(View v) {
        Context context;
        // This listener only ever clears the flag; the else branch leaves both the flag and the
        // button color unchanged before opening the dialog.
        if (ChatTabFragment.followingInVote) {
            ChatTabFragment.followingInVote = false;
            button.setBackgroundColor(host.getResources().getColor(R.color.button_unselected));
            context = host.getContext();
            MessageUtils.showMessage(new StringBuilder().append(host.getResources().getString(R.string.will_not_report_user)).append(" "), userName, context, 0);
        } else {
            context = host.getContext();
            MessageUtils.showMessage(new StringBuilder().append(host.getResources().getString(R.string.report_chat)).append(" "), userName, context, 0);
            ChatTabFragment.showReportDialog(host, button, true);
        }
    }
}
