/*
 * Last step in making a user a moderator: when told the member was added, it sends the member list
 * screen's update broadcast to the activity, reached through AddAsModeratorAction's dialog
 * listener.
 */
package app.ui.labels.members;

import com.garranix.ripple.ui.managelabels.members.LabelMembersListActivity;

public class ModeratorAddedCallback implements MemberEventListener {
    public final AddAsModeratorAction addAction;

    public ModeratorAddedCallback(AddAsModeratorAction addAction) {
        this.addAction = addAction;
    }

    @Override
    public void onMemberAdded(String userId, String userName) {
        LabelMembersListActivity.sendUpdateDisplayBroadcast(addAction.dialogListener.listener.activity);
    }
    @Override
    public void onMemberRemoved(String userId, String userName) {}

}
