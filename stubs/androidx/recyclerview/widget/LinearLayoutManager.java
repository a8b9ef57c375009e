// Stand-in for androidx.recyclerview (LinearLayoutManager), written from the project's callers.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/** Stacks the items in one row or column. */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private final int mOrientation;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        mOrientation = orientation;
    }

    @Override
    int getLayoutOrientation() {
        return mOrientation;
    }

    /** The first item at least partly on screen, or the first item before any layout. */
    public int findFirstVisibleItemPosition() {
        return findFirstVisible(false);
    }

    /** The first item wholly on screen, or the first item before any layout. */
    public int findFirstCompletelyVisibleItemPosition() {
        return findFirstVisible(true);
    }

    private int findFirstVisible(boolean completely) {
        int count = getChildCount();
        if (count == 0) {
            return RecyclerView.NO_POSITION;
        }
        Rect rect = new Rect();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getWidth() == 0 && child.getHeight() == 0) {
                continue;
            }
            if (child.getLocalVisibleRect(rect)) {
                if (!completely || (rect.width() == child.getWidth() && rect.height() == child.getHeight())) {
                    return i;
                }
            }
        }
        return 0;
    }
}
