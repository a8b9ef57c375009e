package app.ripple.core.ui;

import android.graphics.Typeface;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the combined chart screen: the typeface of the value labels, the period names of the
 * x axis (months, see BaseActivity) and the vertical offset that keeps bubble groups apart.
 */
public abstract class ScrollActivity extends AppCompatActivity {

    public final Typeface valueTypeface = Typeface.DEFAULT;

    public final String[] pages = new String[] {
            "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };

    /**
     * Offset of a bubble group: the middle of the band that starts at start and is range high.
     * For example, groupOffset(2, -1) is 0.
     */
    public float groupOffset(int range, int start) {
        return start + range / 2f;
    }
}
