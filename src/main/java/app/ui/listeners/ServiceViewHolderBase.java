/*
 * Base row holder: bind stores the row position for later clicks, then calls the subclass's
 * resetViews before the subclass fills the views.
 */
package app.ui.listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ServiceViewHolderBase extends RecyclerView.ViewHolder {

    public int position;

    public ServiceViewHolderBase(View itemView) {
        super(itemView);
    }

    public abstract void resetViews();

    public void bind(int position) {
        this.position = position;
        resetViews();
    }
}
