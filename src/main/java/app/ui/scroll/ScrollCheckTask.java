/*
 * Decides whether the activity's list should scroll so that the row at index chartCount sits at
 * the top, and starts that scroll if so. If the row is visible with its top at 0, nothing happens.
 * If its top is below 0, the scroll happens only when the list can still move down. Otherwise,
 * including when the row is off screen, it scrolls. Any exception, for example no Looper for the
 * Handler, is swallowed.
 */
package app.ui.scroll;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.garranix.ripple.graph.ListViewMultiChartActivity;

public class ScrollCheckTask implements Runnable {
    public final ListViewMultiChartActivity activity;

    public ScrollCheckTask(ListViewMultiChartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {

            final ListView view = activity.listView;
            final int position = activity.chartCount;

            // Converts the adapter position into a child index, because getChildAt only covers the
            // visible rows.
            int itemIndex = position - view.getFirstVisiblePosition();
            View visibleView = null;

            if ((itemIndex >= 0) && (itemIndex < view.getChildCount()))
                visibleView = view.getChildAt(itemIndex);

            boolean scrollDown = true;

            if (visibleView != null) {
                // Already at top
                if (visibleView.getTop() == 0) {
                    scrollDown = false;
                } else if (visibleView.getTop() > 0) {
                    // Can scroll down
                    scrollDown = view.canScrollVertically(1);
                }
            }

            if (!scrollDown)
                return;

            // Installed before scrolling so that when the list settles, one more scroll corrects
            // any leftover offset.
            view.setOnScrollListener(new ScrollListener(position));

            new Handler().post(new ScrollRunnable(view, position));

        } catch (Exception ignored) {
        }
    }
}
