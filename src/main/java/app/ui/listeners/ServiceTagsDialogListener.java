package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.EditServicesProfile;

/**
 * A positive button listener that checks if the user is attempting
 * to select more than the max number of service labels out of
 * the available chip options and disregards the selection in case
 * the max is exceeded. If no tag is selected the user is warned.
 * If the max is not exceeded then we copy the service type
 * text from the select labels input to the set service type
 * input on the prompt/dialog.
 */
public class ServiceTagsDialogListener implements DialogInterface.OnClickListener {

    public final EditServicesProfile profile;

    public ServiceTagsDialogListener(EditServicesProfile profile) {

        this.profile = profile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // At most one tag is allowed. The " 1 " in the message must match the > 1 check.
        final int selectedTagCount = profile.labelsChipGroup.getCheckedChipIds()
                .size();
        // An empty selection only warns. Execution goes on to the copy below.
        if (selectedTagCount == 0) {
            Context ctx = profile.getApplicationContext();
            Toast.makeText(ctx, R.string.tag_service, Toast.LENGTH_SHORT).show();
        }
        // Too many tags: the message is shown and the copy is skipped.
        if (selectedTagCount > 1) {
            Context ctx = profile.getApplicationContext();
            Toast.makeText(ctx, (profile.getResources().getString(R.string.max) +
                    " 1 " + profile.getResources()
                    .getString(R.string.service_type_tags_can_set)), Toast.LENGTH_SHORT).show();
            return;
        }
        profile.serviceTypeInput.setText(profile.serviceTypeText);
    }
}
