/*
 * Shows a short toast naming the selected country when a dialog button is clicked, but only once
 * the activity's isSpinnerReady flag is set; the button index is not used.
 */
package app.ui.points;

import android.content.DialogInterface;
import android.widget.Toast;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.points.EarnPointsMemberActivity;

public class CountryCodeClickListener implements DialogInterface.OnClickListener {

    public final EarnPointsMemberActivity activity;

    public CountryCodeClickListener(EarnPointsMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Skips the toast until the spinner is marked ready; if getSelectedItem returned null,
        // toString would throw.
        if (activity.isSpinnerReady) {
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.phone_country_code) + " " +
                    activity.countrySpinner.getSelectedItem().toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
