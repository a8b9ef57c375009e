// Stand-in for androidx.recyclerview (RecyclerView), written from the project's callers.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of views made by an {@link Adapter}: once it has an adapter and a layout manager it asks
 * the adapter to create one holder per item and to bind each holder to its position, and the
 * adapter's notify calls bind them again (adding and removing holders as the item count changes).
 * The holders' views are this layout's children, in item order, stacked in the layout manager's
 * orientation.
 */
public class RecyclerView extends LinearLayout {

    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;

    private Adapter mAdapter;
    private LayoutManager mLayout;
    private ItemAnimator mItemAnimator = new DefaultItemAnimator();
    private final List<ItemDecoration> mItemDecorations = new ArrayList<>();
    private final List<ViewHolder> mHolders = new ArrayList<>();
    private final State mState = new State();
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            rebind(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            for (int i = 0; i < itemCount && positionStart < mHolders.size(); i++) {
                ViewHolder holder = mHolders.remove(positionStart);
                removeView(holder.itemView);
            }
            populate();
        }
    };
    private boolean mPopulating;
    private boolean mPopulateAgain;

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }
        for (ViewHolder holder : mHolders) {
            removeView(holder.itemView);
        }
        mHolders.clear();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        populate();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) {
            mLayout.mRecyclerView = null;
        }
        mLayout = layout;
        if (layout != null) {
            layout.mRecyclerView = this;
            setOrientation(layout.getLayoutOrientation());
        }
        populate();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public ItemAnimator getItemAnimator() {
        return mItemAnimator;
    }

    public void addItemDecoration(ItemDecoration decor) {
        mItemDecorations.add(decor);
        invalidate();
    }

    /** Brings the item at the position into view, scrolling the parents that can scroll. */
    public void scrollToPosition(int position) {
        // The library RecyclerView hands this to its layout manager, which scrolls the list's own
        // content; this stub asks its parents to scroll so the child's rectangle comes into view,
        // and it ignores positions that have no holder.
        if (position < 0 || position >= mHolders.size()) {
            return;
        }
        View child = mHolders.get(position).itemView;
        Rect rect = new Rect(0, 0, child.getWidth(), child.getHeight());
        child.requestRectangleOnScreen(rect, true);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration decor : mItemDecorations) {
            decor.onDraw(c, this, mState);
        }
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        for (ItemDecoration decor : mItemDecorations) {
            decor.onDrawOver(c, this, mState);
        }
    }

    int holderCount() {
        return mHolders.size();
    }

    ViewHolder holderAt(int position) {
        return mHolders.get(position);
    }

    /** Makes one holder per item, reusing the present ones of the same view type, and binds all. */
    @SuppressWarnings("unchecked")
    private void populate() {
        if (mAdapter == null || mLayout == null) {
            return;
        }
        if (mPopulating) {
            mPopulateAgain = true;
            return;
        }
        mPopulating = true;
        try {
            // Unlike the library RecyclerView, which creates holders only for the items its layout
            // manager shows and recycles them as it scrolls, this stub keeps one holder and one
            // child view for every item, rebinds all of them on each pass, and never recycles any.
            do {
                mPopulateAgain = false;
                int count = mAdapter.getItemCount();
                while (mHolders.size() > count) {
                    ViewHolder holder = mHolders.remove(mHolders.size() - 1);
                    removeView(holder.itemView);
                }
                for (int position = 0; position < count; position++) {
                    int type = mAdapter.getItemViewType(position);
                    ViewHolder holder = position < mHolders.size() ? mHolders.get(position) : null;
                    if (holder == null || holder.mItemViewType != type) {
                        ViewHolder fresh = mAdapter.createViewHolder(this, type);
                        if (holder != null) {
                            removeView(holder.itemView);
                            mHolders.set(position, fresh);
                        } else {
                            mHolders.add(fresh);
                        }
                        addView(fresh.itemView, position);
                        holder = fresh;
                    }
                    mAdapter.bindViewHolder(holder, position, null);
                }
            } while (mPopulateAgain);
        } finally {
            mPopulating = false;
        }
        requestLayout();
        invalidate();
    }

    @SuppressWarnings("unchecked")
    private void rebind(int positionStart, int itemCount, Object payload) {
        if (mAdapter == null || mLayout == null) {
            return;
        }
        if (mPopulating || mHolders.size() != mAdapter.getItemCount()) {
            populate();
            return;
        }
        for (int position = positionStart; position < positionStart + itemCount && position < mHolders.size(); position++) {
            ViewHolder holder = mHolders.get(position);
            if (holder.mItemViewType != mAdapter.getItemViewType(position)) {
                populate();
                return;
            }
            mAdapter.bindViewHolder(holder, position, payload);
        }
    }

    // ---- nested types -------------------------------------------------------------------------

    /** Makes and binds the holders of the items of a {@link RecyclerView}. */
    public abstract static class Adapter<VH extends ViewHolder> {

        private final List<AdapterDataObserver> mObservers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            if (holder.itemView.getParent() != null) {
                throw new IllegalStateException("ViewHolder views must not be attached when created."
                        + " Ensure that you are not passing 'true' to the attachToRoot parameter of"
                        + " LayoutInflater.inflate(..., boolean attachToRoot)");
            }
            holder.mItemViewType = viewType;
            return holder;
        }

        final void bindViewHolder(VH holder, int position, Object payload) {
            holder.mPosition = position;
            List<Object> payloads = new ArrayList<>();
            if (payload != null) {
                payloads.add(payload);
            }
            onBindViewHolder(holder, position, payloads);
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            // A duplicate observer is ignored here, and removing one that was never added does
            // nothing; the library Adapter throws IllegalStateException in both cases.
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            mObservers.remove(observer);
        }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver o : new ArrayList<>(mObservers)) {
                o.onChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            notifyItemRangeChanged(position, 1, null);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount, null);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
            for (AdapterDataObserver o : new ArrayList<>(mObservers)) {
                o.onItemRangeChanged(positionStart, itemCount, payload);
            }
        }

        public final void notifyItemRemoved(int position) {
            notifyItemRangeRemoved(position, 1);
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            for (AdapterDataObserver o : new ArrayList<>(mObservers)) {
                o.onItemRangeRemoved(positionStart, itemCount);
            }
        }
    }

    /** Told of the changes an {@link Adapter} announces. */
    public abstract static class AdapterDataObserver {

        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }

        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            onItemRangeChanged(positionStart, itemCount);
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
        }
    }

    /** The view of one item and what it is bound to. */
    public abstract static class ViewHolder {

        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{position=" + mPosition + "}";
        }
    }

    /** Places the items of a {@link RecyclerView}. */
    public abstract static class LayoutManager {

        RecyclerView mRecyclerView;

        /** The orientation the items are stacked in. */
        int getLayoutOrientation() {
            return VERTICAL;
        }

        public int getChildCount() {
            // The library LayoutManager counts only the children that are currently attached,
            // which are roughly the visible items; here every item has a child, so this returns
            // the full holder count.
            return mRecyclerView != null ? mRecyclerView.holderCount() : 0;
        }

        public View getChildAt(int index) {
            return mRecyclerView != null && index >= 0 && index < mRecyclerView.holderCount()
                    ? mRecyclerView.holderAt(index).itemView : null;
        }
    }

    /** Animates item changes; kept for its settings, nothing is animated here. */
    public abstract static class ItemAnimator {
    }

    /** Draws decorations, such as dividers, around the items. */
    public abstract static class ItemDecoration {

        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }
    }

    /** What the list holds at the moment. */
    public static class State {
    }
}
