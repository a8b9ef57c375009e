/*
 * Rebuilds the profile's serviceTypeText from scratch on each chip click, using the tags of all
 * checked chips in labelsChipGroup, so unchecking a chip drops its tag.
 */
package app.ui.listeners;

import android.view.View;

import com.google.android.material.chip.Chip;
import com.garranix.ripple.ui.tabs.EditServicesProfile;

public class ServicesCheckListener implements View.OnClickListener {

    public final EditServicesProfile profile;

    public ServicesCheckListener(EditServicesProfile profile) {
        this.profile = profile;
    }

    @Override
    public void onClick(View chip) {
        // collect the tags of the checked chips of the labels
        // chipgroup as a comma separated text string
        profile.serviceTypeText = "";
        int labelCount = profile.labelsChipGroup.getChildCount();
        for (int i = 0; i < labelCount; i++) {
            // Every child must be a Chip with a non-null tag, because of the cast and the
            // getTag().toString() call.
            Chip label = (Chip) profile.labelsChipGroup.getChildAt(i);
            if (label.isChecked()) {
                String itemText = label.getTag().toString();
                // Commas go only between tags: chips tagged a and c give a,c, and no checked chip
                // leaves an empty string.
                if (profile.serviceTypeText.isEmpty()) {
                    profile.serviceTypeText = itemText;
                } else {
                    profile.serviceTypeText = profile.serviceTypeText + "," + 
                        itemText;
                }
            }
        }
    }

}
