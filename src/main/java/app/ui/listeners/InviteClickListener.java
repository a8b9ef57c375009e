/*
 * Dialog button handler that, for a logged in user, opens EarnPointsMemberActivity with the user's
 * id and the invite action title as extras, and slides the new screen in from the right.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.points.EarnPointsMemberActivity;
import com.garranix.ripple.ui.tabs.EditNoteActivity;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.IChatUser;

/**
 * This class provides the listener needed to respond to
 * an invitation request by an already logged on user.
 */
public class InviteClickListener implements DialogInterface.OnClickListener {


    public final EditNoteActivity activity;

    public InviteClickListener(EditNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final EditNoteActivity view = activity;
        // With no logged in user, or when getLoggedUser returns null, the click does nothing and
        // no activity starts.
        if (ChatManager.getInstance().isUserLogged()) {
            String ownerUserId = null;
            IChatUser ownerUser = ChatManager.getInstance().getLoggedUser();
            if (ownerUser != null) {
                ownerUserId = ownerUser.getId();
                String title = view.getResources().getString(
                    R.string.action_invite);
                // The extras are keyed owner_user_id and title, and both values are set before the
                // activity starts.
                Intent intent = new Intent(view, EarnPointsMemberActivity.class);
                intent.putExtra("owner_user_id", ownerUserId);
                intent.putExtra("title", title);
                // overridePendingTransition is called directly after startActivity so the custom
                // slide animation replaces the default one for this transition.
                view.startActivity(intent);
                // slide the new activity in from the right
                view.overridePendingTransition(R.anim.move_right_in_activity,
                    R.anim.move_left_out_activity
                );
            }
        }
    }

}
