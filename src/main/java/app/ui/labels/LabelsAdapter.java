/*
 * Shows one row per label id. Each bind loads that label's stored record, shows its title, and
 * builds an info line from a rating-or-new text plus a member count summed over three
 * comma-separated id lists. A tap hands off to LabelClickListener. The list is sorted with
 * LabelComparator whenever it is set.
 */
package app.ui.labels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garranix.ripple.R;

import app.cache.RippleUtil;
import app.data.store.PostStore;
import app.label.LabelHelper;

import java.util.Collections;
import java.util.List;

public class LabelsAdapter extends org.ixnoto.android.ui.adapters.AbstractRecyclerAdapter {

    public LabelsListCallback listener;

    public LabelsAdapter(Context context, List labels) {
        super(context, labels);
        setLabels(labels);
    }

    public void setLabels(List<String> labels) {
        // Sorts the caller's list in place, so the list passed in is reordered and then kept as
        // the adapter's items.
        Collections.sort(labels, new LabelComparator(this));
        items = labels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_label, parent, false);
        return new LabelViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final LabelViewHolder holder = (LabelViewHolder) viewHolder;
        final String labelId = (String) items.get(position);
        RippleUtil.CompactRecord record = PostStore.loadGroup(holder.itemView.getContext(), labelId);
        // When no record is found, this row gets neither text nor a click listener.
        if (record != null) {
            String headline = record.secondaryTag;
            holder.nameView.setText(headline);
            int memberCount = 0;
            // Empty strings are skipped because "".split(",") returns one empty element, which
            // would count as a member; e.g. title "a,b", body "" and subject "c" give 2 + 0 + 1 =
            // 3.
            if (!record.title.isEmpty()) {
                memberCount += record.title.split(",").length;
            }
            if (!record.body.isEmpty()) {
                memberCount += record.body.split(",").length;
            }
            if (!record.subject.isEmpty()) {
                memberCount += record.subject.split(",").length;
            }
            String label = LabelHelper.getRatingOrNew(record.headline);
            // With a member count of 3 the info line reads "<rating-or-new> - 3 members".
            label = label + " " + "-" + " " + memberCount;
            label = label + " " + "members";
            holder.infoView.setText(label);
            holder.itemView.setOnClickListener(new LabelClickListener(this, listener,
                                                                      labelId, position));
        }
    }

    public class LabelViewHolder extends RecyclerView.ViewHolder {

        public final TextView nameView;
        public final TextView infoView;

        public LabelViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.label_display_name);
            ImageView pictureView = itemView.findViewById(R.id.label_picture);
            infoView = itemView.findViewById(R.id.label_info);
        }
    }
}
