package app.ui.listeners;

import android.content.DialogInterface;

import com.garranix.ripple.ui.tabs.EditNoteActivity;

/**
 * A dialog button listener that does nothing on click
 */
public class EditNoteEmptyListener implements DialogInterface.OnClickListener {


    /**
     * The activity argument is not stored. Clicking adds no action of its own.
     */
    public EditNoteEmptyListener(EditNoteActivity activity) {
        super();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // no-op
    }

};
