/*
 * Forwards each click on the view it is attached to into EditNoteActivity.launchLocationPicker,
 * passing the held activity and the fixed argument 2.
 */
package app.ui.listeners;

import android.view.View;

import com.garranix.ripple.ui.tabs.EditNoteActivity;

public class EditNoteClickListener implements View.OnClickListener {
    public final EditNoteActivity activity;

    public EditNoteClickListener(EditNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EditNoteActivity.launchLocationPicker(activity, 2);
    }
}
