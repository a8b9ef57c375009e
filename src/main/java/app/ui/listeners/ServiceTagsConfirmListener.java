package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.EditServiceActivity;

/**
 * A positive button listener that checks if the user is attempting
 * to select more than the max number of service labels out of
 * the available chip options and disregards the selection in case
 * the max is exceeded. If no tag is selected the user is warned.
 * If the max is not exceeded then we copy the labels text
 * from the select labels input to the set labels input on
 * the prompt/dialog.
 */
public class ServiceTagsConfirmListener implements DialogInterface.OnClickListener {

    public final EditServiceActivity activity;

    public ServiceTagsConfirmListener(EditServiceActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // At most two tags are allowed. The " 2 " in the message must match the > 2 check.
        final int selectedTagCount = activity.selectLabelsGroup.getCheckedChipIds().size();
        // An empty selection only warns. Execution goes on to apply the labels below.
        if (selectedTagCount == 0) {
            Context ctx = activity.getApplicationContext();
            Toast.makeText(ctx, R.string.tag_service, Toast.LENGTH_SHORT).show();
        }
        if (selectedTagCount > 2) {
            Context ctx = activity.getApplicationContext();
            Toast.makeText(ctx, (activity.getResources().getString(R.string.max) +
                    " 2 " + activity.getResources()
                    .getString(R.string.tags_can_set)), Toast.LENGTH_SHORT).show();
            return;
        }
        // Applies the comma-separated string that ServiceChipsClickListener builds on each chip
        // click.
        activity.labelsText = activity.initialLabels;
        activity.showLabelChips(activity.labelsText);
    }
}
