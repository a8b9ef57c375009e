/*
 * Opens the member list for a tapped label, passing the label's id and title from its stored
 * PostStore record, with a slide transition.
 */
package app.ui.labels;

import android.content.Intent;
import android.view.View;

import com.garranix.ripple.R;
import com.garranix.ripple.ui.managelabels.labels.LabelsListActivity;
import com.garranix.ripple.ui.managelabels.members.LabelMembersListActivity;

import app.cache.RippleUtil;
import app.data.store.PostStore;

public class LabelClickListener implements View.OnClickListener {
    public final LabelsListCallback callback;
    public final String labelId;
    public final int position;

    public LabelClickListener(LabelsAdapter adapter, LabelsListCallback callback, String labelId,
                              int position) {
        this.callback = callback;
        this.labelId = labelId;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The callback must be the LabelsListActivity itself; any other LabelsListCallback makes
        // this cast throw ClassCastException.
        LabelsListActivity activity = (LabelsListActivity) callback;
        RippleUtil.CompactRecord record = PostStore.loadGroup(activity.getApplicationContext(), labelId);

        Intent intent = new Intent(activity, LabelMembersListActivity.class);
        // When no record is stored for the id, the member screen still starts, but without the
        // label_unique_id and label_title extras.
        if (record != null) {
            intent.putExtra("label_unique_id", labelId);
            intent.putExtra("label_title", record.secondaryTag);
        }
        activity.startActivity(intent);
        // The transition must be set right after startActivity to apply to this launch.
        activity.overridePendingTransition(R.anim.move_right_in_activity,
                                           R.anim.move_left_out_activity);
    }
}
