/*
 * Dialog button listener whose click handler is empty, and whose constructor ignores its activity
 * argument.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.garranix.ripple.ui.tabs.EditServiceActivity;

public class EditServiceNoOpListener implements DialogInterface.OnClickListener {

    public EditServiceNoOpListener(EditServiceActivity profile) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
