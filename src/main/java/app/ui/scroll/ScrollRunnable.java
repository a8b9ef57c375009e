/*
 * Smoothly scrolls the list so that position sits at the top, taking 100 ms per position; for
 * example, position 8 takes 800 ms.
 */
package app.ui.scroll;

import android.widget.AbsListView;

public class ScrollRunnable implements Runnable {
    public final AbsListView view;
    public final int position;

    public ScrollRunnable(AbsListView view, int position) {
        this.view = view;
        this.position = position;
    }

    @Override
    public void run() {
        view.smoothScrollToPositionFromTop(position, 0, 100 * position);
    }
}
