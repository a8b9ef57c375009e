/*
 * Dialog button listener that only dismisses its dialog, and does not keep the services activity
 * passed to its constructor.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.garranix.ripple.ui.tabs.MyServicesActivity;

public class MyServicesCancelListener implements DialogInterface.OnClickListener {

    public MyServicesCancelListener(MyServicesActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
