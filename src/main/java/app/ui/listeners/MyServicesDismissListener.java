/*
 * Dismisses the dialog whose button was pressed, whichever button that was, and does nothing more.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.garranix.ripple.ui.tabs.MyServicesActivity;

/**
 * This listener dismisses the dialog on click
 */
public class MyServicesDismissListener implements DialogInterface.OnClickListener {

    public MyServicesDismissListener(MyServicesActivity main) {
        super();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

};
