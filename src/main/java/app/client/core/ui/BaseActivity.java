package app.client.core.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the list chart screen. Statistics periods are months counted from 1970, so period p
 * is labelled titles[(p - 1) % titles.length].
 */
public abstract class BaseActivity extends AppCompatActivity {

    public final String[] titles = new String[] {
            "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };

    /**
     * Reloads what the screen shows.
     */
    public abstract void refreshContent();
}
