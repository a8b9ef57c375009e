/*
 * Rebuilds the activity's initialLabels on every chip click by joining the tags of all checked
 * chips in the label group.
 */
package app.ui.listeners;

import android.view.View;

import com.google.android.material.chip.Chip;
import com.garranix.ripple.ui.tabs.EditServiceActivity;

/**
 * Convenience class to rebuild the initial labels string
 * whenever any select label chip gets picked
 */
public class ServiceChipsClickListener implements View.OnClickListener {

    public final EditServiceActivity activity;

    public ServiceChipsClickListener(EditServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Starting from an empty string means that unchecking every chip leaves initialLabels
        // empty.
        activity.initialLabels = "";
        for (int j = 0; j < activity.selectLabelsGroup.getChildCount(); j++) {
            Chip chip = (Chip) activity.selectLabelsGroup.getChildAt(j);
            if (chip.isChecked()) {
                String labelOrType = chip.getTag().toString();
                // Tags are joined in child order with commas and no spaces; for example, checked
                // chips tagged a and c give "a,c".
                activity.initialLabels = activity.initialLabels.isEmpty() ?
                        labelOrType :
                        activity.initialLabels + "," + labelOrType;
            }
        }
    }
}
