/*
 * Once the tapped contact's profile loads, builds a list of actions for that user in the current
 * label and shows them in a dialog handled by MemberOptionsDialogListener. The user's current role
 * is found by searching the label record's three id lists. That role decides which role changes
 * are offered and which keys the dialog will remove the user from.
 */
package app.ui.labels.members;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.garranix.ripple.R;
import com.garranix.ripple.ui.managelabels.members.LabelMembersListActivity;

import app.cache.RippleUtil;
import app.data.store.PostStore;
import app.label.LabelHelper;

import java.util.ArrayList;

import org.ixnoto.android.core.users.models.IChatUser;

public class MemberOptionsListener implements org.ixnoto.android.core.contacts.synchronizers.ContactsSynchronizer.Callback {
    public final LabelMembersListActivity activity;
    public final String userId;

    public MemberOptionsListener(LabelMembersListActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void onUserLoggedIn(IChatUser user) {
        Context context = activity.getApplicationContext();
        String labelUniqueId = activity.labelUniqueId;
        String adminUid = activity.loggedUserId;
        // The label must have a stored record, because its fields are read below with no null
        // check.
        RippleUtil.CompactRecord record = PostStore.loadGroup(context, labelUniqueId);
        String fullName = user.getFullName();
        String chatLabel = "Chat with " + fullName;
        String makeMember = "Make " + fullName + " Member";
        String makeModerator = "Make " + fullName + " " + record.label;
        String makeAdmin = "Make " + fullName + " Admin";
        String removeUser = "Remove " + fullName;

        // Options are conditional depending on role of contact
        ArrayList<String> optionList = new ArrayList<>();
        String roleKey = null;
        String roleValue = null;
        String roleName = null;
        // The chat option is left out when the contact is the logged-in user.
        if (!userId.equals(adminUid)) {
            optionList.add(chatLabel);
        }
        // A certified level adds the Make Member option for admins and moderators, while members
        // are always offered Admin and the moderator title.
        boolean isFree = LabelHelper.isCertifiedLevel(record.level);
        if (!LabelHelper.isLabelInList(userId, record.title)) {
            // The lists are checked in the order title, body, subject, and the first substring
            // match sets the role. If none matches, the role fields stay null and only chat and
            // remove are offered.
            if (record.title.contains(userId)) {
                // Admin
                roleKey = "admin_labels";
                roleValue = "admins";
                roleName = "Admin";
                optionList.add(makeModerator);
                if (isFree) {
                    optionList.add(makeMember);
                }
            } else if (record.body.contains(userId)) {
                // Moderator
                roleKey = "moderator_labels";
                roleValue = "moderators";
                roleName = record.label;
                // For example, a contact who is not the logged-in user, is found in body, and has
                // a certified level gets Chat, Make Admin, Make Member and Remove.
                optionList.add(makeAdmin);
                if (isFree) {
                    optionList.add(makeMember);
                }
            } else if (record.subject.contains(userId)) {
                // Member
                roleKey = "member_labels";
                roleValue = "members";
                roleName = "member";
                optionList.add(makeAdmin);
                optionList.add(makeModerator);
            }
            optionList.add(removeUser);
        }

        final String[] optionsToDisplay = optionList.toArray(new String[0]);
        // No dialog opens when the list is empty, which happens when the contact is the logged-in
        // user and isLabelInList finds them in the title list.
        if (optionList.size() > 0) {
            AlertDialog.Builder builder = new MaterialAlertDialogBuilder(activity,
                    R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog);
            MemberOptionsDialogListener clickListener = new MemberOptionsDialogListener(this,
                    optionsToDisplay, chatLabel, fullName, makeMember, roleKey,
                    roleValue, roleName, makeModerator, record, makeAdmin, removeUser);
            builder.setItems(optionsToDisplay, clickListener);
            builder.show();
        }
    }

    @Override
    public void onError(Exception e) {
    }
}
