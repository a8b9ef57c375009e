/*
 * Callback for the remove option. Unlike the other actions it adds the user to no new role:
 * onMemberAdded only sends the member list update broadcast so the screen redraws.
 */
package app.ui.labels.members;

import com.garranix.ripple.ui.managelabels.members.LabelMembersListActivity;

public class RemoveMemberAction implements MemberEventListener {
    public final MemberOptionsDialogListener dialogListener;

    public RemoveMemberAction(MemberOptionsDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onMemberAdded(String userId, String userName) {
        LabelMembersListActivity.sendUpdateDisplayBroadcast(dialogListener.listener.activity);
    }

    @Override
    public void onMemberRemoved(String userId, String userName) {
    }
}
