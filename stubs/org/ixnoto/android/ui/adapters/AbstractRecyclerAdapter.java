// Stand-in replacement for the chat SDK's UI (called members only): a RecyclerView adapter over a
// list of items; subclasses make and bind the rows.
package org.ixnoto.android.ui.adapters;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class AbstractRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;

    /**
     * The items shown, one row each.
     */
    public List items;

    public AbstractRecyclerAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
