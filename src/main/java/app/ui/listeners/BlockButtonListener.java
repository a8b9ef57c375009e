/*
 * Toggles the static blockingInVote flag on ChatTabFragment on each tap, recolors the button to
 * match the new state, and shows a message that joins the block or unblock string to the user's
 * name. Because the flag is static, every instance of this listener shares one state, whichever
 * button or user it was built for.
 */
package app.ui.listeners;

import android.content.Context;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.garranix.ripple.R;

import app.util.MessageUtils;

public class BlockButtonListener implements View.OnClickListener {

    public final MaterialButton button;
    public final String userName;
    public final ChatTabFragment host;

    public BlockButtonListener(ChatTabFragment host, MaterialButton button, String userName) {
        this.host = host;
        this.button = button;
        this.userName = userName;
    }

    @Override
    public void onClick(View v) {
        Context context;
        // A tap while the flag is set clears it and shows unblock; otherwise the tap sets it and
        // shows block.
        if (ChatTabFragment.blockingInVote) {
            ChatTabFragment.blockingInVote = false;
            button.setBackgroundColor(host.getResources().getColor(R.color.button_unselected));
            context = host.getContext();
            MessageUtils.showMessage(new StringBuilder().append(host.getResources().getString(R.string.unblock)).append(" "), userName, context, 0);
        } else {
            ChatTabFragment.blockingInVote = true;
            button.setBackgroundColor(host.getResources().getColor(R.color.button_selected));
            context = host.getContext();
            MessageUtils.showMessage(new StringBuilder().append(host.getResources().getString(R.string.block)).append(" "), userName, context, 0);
        }
    }
}
