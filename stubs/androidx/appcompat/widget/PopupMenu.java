// Stand-in for androidx.appcompat (PopupMenu), written from the project's callers.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

/** The AppCompat popup menu, shown by the platform one; its item listener is the AppCompat one. */
public class PopupMenu extends android.widget.PopupMenu {

    /** Told when an item of the menu is clicked. */
    public interface OnMenuItemClickListener {

        boolean onMenuItemClick(MenuItem item);
    }

    public PopupMenu(Context context, View anchor) {
        super(context, anchor);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        super.setOnMenuItemClickListener(listener == null ? null : listener::onMenuItemClick);
    }
}
