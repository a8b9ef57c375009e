/*
 * A one-shot listener: the first time scrolling goes idle, it removes itself and posts a 500 ms
 * smooth scroll that puts position at the top.
 */
package app.ui.scroll;

import android.os.Handler;
import android.widget.AbsListView;

public class ScrollListener implements AbsListView.OnScrollListener {
    public final int position;

    public ScrollListener(int position) {
        this.position = position;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // Removed before the follow-up scroll, so that scroll's own idle does not start
            // another one.
            view.setOnScrollListener(null);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    view.smoothScrollToPositionFromTop(position, 0, 500);
                }
            });
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
