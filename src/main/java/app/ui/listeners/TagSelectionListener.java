/*
 * Checks the tag dialog's result and shows one toast per rejection. In order, it rejects no chips
 * checked, more than two chips, and more than one valid custom tag in previousTags. If all pass,
 * it filters previousTags into the activity's tags, derives visibility from them and redraws the
 * tag chips and info.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.tabs.EditNoteActivity;
import app.label.LabelHelper;

public class TagSelectionListener implements DialogInterface.OnClickListener {
        public final EditNoteActivity activity;

    public TagSelectionListener(EditNoteActivity activity) {
        this.activity = activity;
    }

    @Override
        public void onClick(DialogInterface dialog, int which) {  // dialog choice complete
        // A rejected choice changes nothing on the activity. For example, three checked chips only
        // show the "max 2" toast and keep the earlier tags.
        int numberChecked = activity.selectLabelsGroup.getCheckedChipIds().size();
        if (numberChecked == 0) {
            Toast.makeText(activity.getApplicationContext(), R.string.tag_post, Toast.LENGTH_SHORT).show();
        } else if (numberChecked > 2) {
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.max) +
                    " " + 2 + " " + activity.getResources().getString(R.string.tags_can_set), Toast.LENGTH_SHORT).show();
        } else if (LabelHelper.countValidLabels(activity.previousTags) > 1) {
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.max) +
                    " " + 1 + " " + activity.getResources().getString(R.string.custom_tags_can_set), Toast.LENGTH_SHORT).show();
        } else {
            // The accepted tags come from previousTags, not directly from the checked chip IDs.
            activity.tags = LabelHelper.filterVisibleLabels(activity.getApplicationContext(), activity.previousTags);
            // visibility is derived from the filtered tags, so it must be computed after tags is
            // assigned.
            activity.visibility = LabelHelper.getCertifiedLabelId(activity.getApplicationContext(), activity.tags);
            activity.renderTagChips(activity.tags);
            activity.showTagInfo(activity.tags);
        }
    }

}
