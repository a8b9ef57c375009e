/*
 * MemberOptionsDialogListener passes this action as the callback when it removes a member's
 * current role. onMemberAdded then re-adds the user under the moderator_labels and moderators
 * keys. The role name is taken from the label record's own label field, so the moderator title
 * differs per label. ModeratorAddedCallback then refreshes the screen.
 */
package app.ui.labels.members;

import android.content.Context;
import app.preferences.AppPreferences;

public class AddAsModeratorAction implements MemberEventListener {

    public final MemberOptionsDialogListener dialogListener;

    public AddAsModeratorAction(MemberOptionsDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onMemberAdded(String userId, String userName) {
        Context context = dialogListener.listener.activity.getApplicationContext();
        MemberOptionsDialogListener dialogListener = this.dialogListener;
        String labelId = dialogListener.listener.activity.labelUniqueId;
        String fullName = dialogListener.fullName;
        AppPreferences.addLabelMember(context, userId, labelId, fullName, "moderator_labels", "moderators",
                dialogListener.record.label, new ModeratorAddedCallback(this));
    }
    @Override
    public void onMemberRemoved(String userId, String userName) {
    }
}
