package app.ui.labels;

import java.util.Comparator;

import app.cache.RippleUtil;
import app.data.store.PostStore;

/**
 * Orders label ids by the name of their stored group, ignoring case. Ids without a stored group
 * sort by the id itself.
 */
public class LabelComparator implements Comparator<String> {
    public final LabelsAdapter adapter;

    public LabelComparator(LabelsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(String first, String second) {
        return nameOf(first).compareToIgnoreCase(nameOf(second));
    }

    private String nameOf(String labelId) {
        RippleUtil.CompactRecord record = PostStore.loadGroup(adapter.context, labelId);
        return (record != null && record.secondaryTag != null) ? record.secondaryTag : labelId;
    }
}
