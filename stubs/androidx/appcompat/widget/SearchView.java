// Stand-in for androidx.appcompat (SearchView), written from the project's callers.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The AppCompat search view, shown by the platform one; its query listener is the AppCompat one. */
public class SearchView extends android.widget.SearchView {

    /** Told when the query text changes or is submitted. */
    public interface OnQueryTextListener {

        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    /** Made by the menu inflater for a menu item's actionViewClass. */
    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        if (listener == null) {
            super.setOnQueryTextListener(null);
            return;
        }
        super.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return listener.onQueryTextSubmit(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return listener.onQueryTextChange(newText);
            }
        });
    }
}
