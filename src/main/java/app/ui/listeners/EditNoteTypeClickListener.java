/*
 * Click listener that opens the edit-note activity's location picker with request value 3, while
 * the location button passes 4.
 */
package app.ui.listeners;

import android.view.View;

import com.garranix.ripple.ui.tabs.EditNoteActivity;

public class EditNoteTypeClickListener implements View.OnClickListener {

    public final EditNoteActivity activity;

    public EditNoteTypeClickListener(EditNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EditNoteActivity.launchLocationPicker(activity, 3);
    }
}
