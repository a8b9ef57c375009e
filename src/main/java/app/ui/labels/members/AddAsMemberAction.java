/*
 * MemberOptionsDialogListener passes this action as the callback when it removes a member's
 * current role. onMemberAdded then re-adds the user under the member_labels and members keys with
 * role name "member". MemberAddedCallback then refreshes the member list screen.
 */
package app.ui.labels.members;

import android.content.Context;
import app.preferences.AppPreferences;

public class AddAsMemberAction implements MemberEventListener {
    public final MemberOptionsDialogListener dialogListener;

    public AddAsMemberAction(MemberOptionsDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }
    @Override
    public void onMemberAdded(String userId, String userName) {
        Context context = dialogListener.listener.activity.getApplicationContext();
        MemberOptionsDialogListener dialogListener = this.dialogListener;
        String labelId = dialogListener.listener.activity.labelUniqueId;
        String fullName = dialogListener.fullName;
        // The name stored is the dialog's full name; the userName argument is not used.
        AppPreferences.addLabelMember(context, userId, labelId, fullName, "member_labels", "members", "member", new MemberAddedCallback(this));
    }
    @Override
    public void onMemberRemoved(String userId, String userName) {}
}
