/*
 * Click handler that rebuilds the activity's previousTags string from whichever chips in
 * selectLabelsGroup are checked, replacing what it held before.
 */
package app.ui.listeners;

import android.view.View;

import com.google.android.material.chip.Chip;
import com.garranix.ripple.ui.tabs.EditNoteActivity;

public class EditNoteTagsListener implements View.OnClickListener {

    public final EditNoteActivity activity;

    public EditNoteTagsListener(EditNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Reset first so each click builds the list from scratch; with no chip checked the result
        // stays empty.
        activity.previousTags = "";
        for (int i = 0; i < activity.selectLabelsGroup.getChildCount(); i ++) {
            Chip tagChip = (Chip) activity.selectLabelsGroup.getChildAt(i);
            if (tagChip.isChecked()) {
                // Tags are joined in child order with commas and no spaces; for example, checked
                // chips tagged a and c give "a,c". Each child is cast to Chip, so the group must
                // hold only chips.
                if (activity.previousTags.isEmpty()) {
                    // first tag
                    activity.previousTags = tagChip.getTag().toString();
                }
                else {
                    // next tag
                    activity.previousTags = activity.previousTags + "," + tagChip.getTag().toString();
                }
            }
        }
    }
}
