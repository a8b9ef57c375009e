/*
 * Fragment that shows a word cloud of nearby label counts above a group of checkable label chips,
 * with two checkboxes, all labels and my labels, that turn each other off and are saved through
 * TagFilter. onCreateView reads both checkbox states from shared preferences, draws the cloud and
 * builds the chips; onResume registers a local broadcast receiver and redraws both, and onPause
 * unregisters it. Clicking a chip saves the comma-joined tags of all checked chips as the manual
 * filter and unchecks both boxes. The Filterable filter only records lowercase text in the static
 * filterText, which populateChips uses to hide chips whose tag does not contain it.
 */
package app.ui.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.garranix.ripple.R;
import com.garranix.ripple.service.UpdatesForegroundService;

import app.config.RemoteConfigHelper;
import app.data.store.PostStore;
import app.label.TagFilter;
import app.location.LocationPrefs;
import app.pubsub.PubSubHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.alhazmy13.wordcloud.ColorTemplate;
import net.alhazmy13.wordcloud.WordCloud;
import net.alhazmy13.wordcloud.WordCloudView;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class TrendsFragment extends Fragment implements Filterable {

    /**
     * Set as the root view's tag in onCreateView.
     */
    public static final String TAG = TrendsFragment.class.getSimpleName();
    public List<WordCloud> wordCloudItems;
    /**
     * Static, so the filter text outlives a single view and is reused by onResume and the
     * receiver; null means no text filter.
     */
    public static String filterText = null;
    public static long lastUpdate = 0L;
    public View rootView;

    public boolean selectAllChecked;
    public CheckBox selectAllLabels;
    public boolean myLabelsChecked;
    public TextView myLabelsView;
    public CheckBox selectMyLabels;
    public WordCloudView cloudView;
    public TrendsReceiver receiver;
    public View choiceHeader;
    /**
     * Counts last drawn into the cloud; null until the first refresh, and compared by
     * refreshWordCloud to skip redrawing unchanged data.
     */
    public Map<String, Integer> labelCounts = null;
    /**
     * This is static because the chip click listeners read it. It points at the group from the
     * most recently created view until that view is destroyed.
     */
    public static ChipGroup chipGroup;

    /**
     * Filtering returns empty results; its only effect is the stored filterText, which
     * publishResults applies by rebuilding the chips. For example, input " Food " is stored as
     * "food".
     */
    public Filter labelFilter = new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence u) {
            // Null or empty input clears the text so populateChips shows every chip.
            if (null == u || 0 == u.length()) {
                filterText = null;
            } else {
                // filter using supplied string
                String filter = u.toString().toLowerCase().trim();
                filterText = filter;
            }

            return new FilterResults();
        }

        @Override
        public void publishResults(CharSequence u, FilterResults r) {
            populateChips(filterText);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View root = inflater.inflate(R.layout.fragment_follow_trends, container, false);
            root.setTag(TAG);
            rootView = root;

            cloudView = root.findViewById(R.id.label_cloud_view);
            cloudView.setVisibility(View.VISIBLE);
            cloudView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // force an update of the trends now
                    refreshWordCloud(true, true);
                    // Returning false leaves the long click unconsumed after the forced redraw.
                    return false;
                }
            });

            choiceHeader = rootView.findViewById(R.id.choice_header);
            choiceHeader.setVisibility(View.VISIBLE);

            selectAllLabels = rootView.findViewById(R.id.select_all_labels);
            SharedPreferences sharedPreferences = requireContext().getSharedPreferences(getString(R.string.ripple_store), Context.MODE_PRIVATE);
            // The all-labels preference defaults to true, so with no stored value this box starts
            // checked.
            selectAllLabels.setChecked(sharedPreferences.getBoolean("is_select_all_labels", true));
            selectAllChecked = selectAllLabels.isChecked();
            // With all labels on, the call made depends on the remote follow-all setting; the only
            // difference between the two calls is the second argument.
            if (selectAllChecked) {
                if (RemoteConfigHelper.isFollowAllTagsEnabled()) {
                    TagFilter.subscribeTags(requireContext(), false, false);
                }
                else {
                    TagFilter.subscribeTags(requireContext(), true, false);
                }
            }
            selectAllLabels.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checking all labels turns my labels off in both the stored settings and the
                    // checkbox; unchecking it turns both off and saves an empty manual filter, so
                    // afterwards no option and no chip selection is stored.
                    if (((CheckBox)view).isChecked()) {
                        TagFilter.setSelectAllLabels(requireContext(), true);
                        selectAllChecked = true;

                        // turn off MyLabels
                        TagFilter.setSelectMyLabels(requireContext(), false);
                        myLabelsChecked = false;
                        selectMyLabels.setChecked(myLabelsChecked);

                        if (RemoteConfigHelper.isFollowAllTagsEnabled()) {
                            TagFilter.subscribeTags(requireContext(), false, false);
                        }
                        else {
                            TagFilter.subscribeTags(requireContext(), true, false);
                        }
                    } else {
                        // show only the labels that have been specified in the filter
                        TagFilter.setSelectAllLabels(requireContext(), false);
                        selectAllChecked = false;

                        // turn off MyLabels
                        TagFilter.setSelectMyLabels(requireContext(), false);
                        myLabelsChecked = false;
                        selectMyLabels.setChecked(myLabelsChecked);

                        // clear the explicit filter settings
                        TagFilter.saveFilterTags(requireContext(), "", false);
                    }

                    // repopulate chips
                    populateChips(filterText);
                }
            });

            myLabelsView = rootView.findViewById(R.id.my_labels);
            selectMyLabels = rootView.findViewById(R.id.select_my_labels);
            SharedPreferences myLabelsPreferences = requireContext().getSharedPreferences(getString(R.string.ripple_store), Context.MODE_PRIVATE);
            // The my-labels preference defaults to false, unlike the all-labels one.
            selectMyLabels.setChecked(myLabelsPreferences.getBoolean("is_select_my_labels", false));
            myLabelsChecked = selectMyLabels.isChecked();
            if (myLabelsChecked) {
                TagFilter.subscribeToAllTags(requireContext(), false);
            }
            selectMyLabels.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mirror of the all-labels handler: checking my labels turns all labels off,
                    // and unchecking clears both and saves an empty manual filter.
                    if (((CheckBox)view).isChecked()) {
                        // show only my labels
                        TagFilter.setSelectMyLabels(requireContext(), true);
                        myLabelsChecked = true;

                        // turn off SelectAllLabels
                        TagFilter.setSelectAllLabels(requireContext(), false);
                        selectAllChecked = false;
                        selectAllLabels.setChecked(selectAllChecked);

                        TagFilter.subscribeToAllTags(requireContext(), false);
                    } else {
                        // show only the labels that have been specified in the filter
                        TagFilter.setSelectMyLabels(requireContext(), false);
                        myLabelsChecked = false;

                        // turn off SelectAllLabels
                        TagFilter.setSelectAllLabels(requireContext(), false);
                        selectAllChecked = false;
                        selectAllLabels.setChecked(selectAllChecked);

                        // clear the explicit filter settings
                        TagFilter.saveFilterTags(requireContext(), "", false);
                    }

                    // repopulate chips
                    populateChips(filterText);
                }
            });
            // Must run after selectMyLabels and myLabelsView are found, since it sets their
            // visibility.
            updateMyLabelsVisibility();

            // initialize word cloud
            wordCloudItems = new ArrayList<>();
            // The list is created just before, because refreshWordCloud clears and refills it and
            // does not create it.
            refreshWordCloud(true, true);

            // initialize filter
            chipGroup = root.findViewById(R.id.trends_group);
            populateChips(null);

            return root;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Shows the my-labels checkbox and its text only when at least one of the admin, moderator or
     * member label strings in preferences is non-empty; missing keys read as empty, which hides
     * both views.
     */
    public final void updateMyLabelsVisibility() {
        boolean isAnyAdminMod = false;
        Context context = getContext();
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
        String admin = preferences.getString("owner_admin_labels", "");
        if (!admin.isEmpty()) {
            // user is admin for one or more labels
            isAnyAdminMod = true;
        }
        String moderator = preferences.getString("owner_moderator_labels", "");
        if (!moderator.isEmpty()) {
            // user is moderator for one or more labels
            isAnyAdminMod = true;
        }
        String member = preferences.getString("owner_member_labels", "");
        if (!member.isEmpty()) {
            // user is member for one or more labels
            isAnyAdminMod = true;
        }
        if (isAnyAdminMod) {
            // show the MyLabels option
            selectMyLabels.setVisibility(View.VISIBLE);
            myLabelsView.setVisibility(View.VISIBLE);
        }
        else {
            // hide the MyLabels option
            selectMyLabels.setVisibility(View.GONE);
            myLabelsView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds an ordered map of tag to checked state, then one chip per entry. Nearby labels come
     * first, checked when in the saved filter tags; then saved tags not already present, checked;
     * then group types and then master tags, unchecked. Every tag must pass
     * LocationPrefs.isMessageAllowed, and the first insertion of a key wins. Example: saved tags b
     * and x, nearby a and b, master a and m give chips a off, b on, x on, m off.
     */
    public final void populateChips(String filter) {
        // Only with all labels checked and the remote follow-all setting on is subscribeTags
        // called again, this time with the third argument true.
        if (selectAllChecked && RemoteConfigHelper.isFollowAllTagsEnabled()) {
            TagFilter.subscribeTags(requireContext(), false, true);
        }
        Context context = getContext();
        // build ordered map of filters
        Map<String, Boolean> filters = new LinkedHashMap<>();

        // get saved filter tags
        List<String> tags = TagFilter.getFilterTags(context);

        // load labels nearby merged with tags
        Map<String, Integer> nearby = TagFilter.countTagsNearby(context, true);
        for(Map.Entry<String, Integer> entry : nearby.entrySet()) {
            if (LocationPrefs.isMessageAllowed(context, entry.getKey())) {
                Boolean selected = tags.contains(entry.getKey());
                filters.put(entry.getKey(), selected ? Boolean.TRUE : Boolean.FALSE);
            }
        }

        // load saved filter tags not also nearby
        for (String tag : tags) {
            if (LocationPrefs.isMessageAllowed(context, tag)) {
                if (!filters.containsKey(tag)) {
                    filters.put(tag, Boolean.TRUE);
                }
            }
        }
        // load group types not also nearby
        Map<String, ?> types = PostStore.getGroupTypes(context);
        for (Map.Entry<String, ?> entry : types.entrySet()) {
            if (LocationPrefs.isMessageAllowed(context, entry.getKey())) {
                if (!filters.containsKey(entry.getKey())) {
                    filters.put(entry.getKey(), Boolean.FALSE);
                }
            }
        }

        // load master labels not also nearby
        String[] masterTags = TagFilter.getMasterTags();
        for (String tag : masterTags) {
            if (LocationPrefs.isMessageAllowed(context, tag)) {
                if (!filters.containsKey(tag)) {
                    filters.put(tag, Boolean.FALSE);
                }
            }
        }

        // The group is rebuilt from scratch, so each chip's checked state comes from the map above
        // and not from the chips it replaces.
        chipGroup.removeAllViews();
        for(Map.Entry<String, Boolean> entry : filters.entrySet()) {
            // The key is trimmed here, so the chip's tag, which clicks later save, is the trimmed
            // value.
            String tag = entry.getKey().trim();
            Boolean selected = entry.getValue();

            Chip chip = (Chip) LayoutInflater.from(rootView.getContext()).inflate(R.layout.filter_chip, chipGroup, false);
            chip.setText(TagFilter.extractTagLabel(tag));
            chip.setTag(tag);
            chip.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            chip.setChecked(selected);
            chip.setVisibility(View.VISIBLE);
            // Non-matching chips are hidden, not left out, so they stay in the group and their
            // checked state is still saved on a click. The tag is lowercased and filterText is
            // already lowercase, so "foo" keeps a chip tagged "Food" and hides "Bar".
            if (null != filter && !filter.equalsIgnoreCase("")) {
                // filter on supplied text
                if (!tag.toLowerCase().contains(filter)) {
                    chip.setVisibility(View.GONE);
                }
            }
            // add chip to the group
            chipGroup.addView(chip);
            // add listener
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String manual_labels = "";
                    // The scan covers every child of the static group, hidden ones included, and
                    // joins checked tags with commas, for example "a,b". The checkboxes are turned
                    // off only when at least one chip is checked; with none checked an empty
                    // string is saved and the boxes keep their state.
                    for (int i = 0; i < chipGroup.getChildCount(); i++) {
                        Chip tagChip = (Chip) chipGroup.getChildAt(i);
                        if (tagChip.isChecked()) {
                            if (manual_labels.isEmpty()) {
                                manual_labels = tagChip.getTag().toString();
                            } else {
                                manual_labels = manual_labels + "," + tagChip.getTag().toString();
                            }

                            // turn off SelectAllLabels/SelectMyLabels
                            selectAllLabels.setChecked(false);
                            selectAllChecked = false;
                            TagFilter.setSelectAllLabels(requireContext(), false);
                            selectMyLabels.setChecked(false);
                            myLabelsChecked = false;
                            TagFilter.setSelectMyLabels(requireContext(), false);
                        }
                    }

                    // update the manual filter
                    TagFilter.saveFilterTags(requireContext(), manual_labels, false);
                }
            });
        }
    }

    @Override
    public Filter getFilter() {
        return labelFilter;
    }

    @Override
    public void onDestroyView() {
        // The static group is cleared only if it still points at this view's group, so a group set
        // by a newer view is kept.
        if (rootView != null && chipGroup == rootView.findViewById(R.id.trends_group)) {
            chipGroup = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment so the same instance registered in onResume is the one
        // unregistered in onPause.
        receiver = new TrendsReceiver();
    }

    @Override
    public void onPause() {
        // unregister broadcast listener
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(this.receiver);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both views are shown again here, since the keyboard listener may have hidden them.
        cloudView.setVisibility(View.VISIBLE);
        choiceHeader.setVisibility(View.VISIBLE);

        // register broadcast listener
        IntentFilter filter = new IntentFilter();
        filter.addAction(PubSubHelper.updateTrendsAction);
        filter.addAction(LocationPrefs.LOCAL_RANGE_CHANGED);
        filter.addAction(LocationPrefs.CURRENT_LOCATION_CHANGED);
        filter.addAction(LocationPrefs.LOCATION_PERMISSION_CHANGED);
        filter.addAction(TagFilter.LABEL_SUBSCRIPTION_CHANGED_ACTION);
        filter.addAction(UpdatesForegroundService.CHANGED_LOCATION_UPDATE_NOTES_ACTION);
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(this.receiver, filter);

        KeyboardVisibilityEvent.setEventListener(requireActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean shown) {
                // While the keyboard is shown the cloud and header are hidden, leaving room for
                // the chips.
                if (shown) {
                    // keyboard is displayed, hide the word cloud view
                    cloudView.setVisibility(View.GONE);
                    choiceHeader.setVisibility(View.GONE);
                }
                else {
                    // keyboard is hidden, show the word cloud view
                    cloudView.setVisibility(View.VISIBLE);
                    choiceHeader.setVisibility(View.VISIBLE);
                }
            }
        });

        // update word cloud
        updateMyLabelsVisibility();
        refreshWordCloud(true, true);
        populateChips(filterText);
    }

    /**
     * Counts labels for the given scope. Unless forceRefresh is set, it returns false without
     * drawing when the counts equal labelCounts. Otherwise it stores them, builds one item per
     * allowed label with text of the extracted label, a dash and the count, weighted by that
     * count, falls back to one placeholder item of weight 1 when none pass, pushes the items to
     * the view and returns true. Example: a count of 4 gives text ending in "-4" with weight 4.
     */
    public final boolean refreshWordCloud(boolean isNearby, boolean forceRefresh) {
        // refresh wordcloud
        Map<String, Integer> labels = TagFilter.countTagsNearby(getContext(), isNearby);
        if (!forceRefresh) {
            if (labelCounts != null) {
                if (labelCounts.equals(labels)) {
                    // labels unchanged
                    return false;
                }
            }
        }
        // The stored counts include labels that isMessageAllowed later filters out, so the
        // unchanged check compares full counts.
        labelCounts = labels;
        wordCloudItems.clear();
        for(Map.Entry<String, Integer> entry : labels.entrySet()) {
            if (LocationPrefs.isMessageAllowed(getContext(), entry.getKey())) {
                wordCloudItems.add(new WordCloud(TagFilter.extractTagLabel(entry.getKey()) + "-" + entry.getValue(), entry.getValue()));
            }
        }
        if (null != wordCloudItems && wordCloudItems.isEmpty()) {
            wordCloudItems.add(new WordCloud("No ripples", 1));
        }
        if (null != wordCloudItems && !wordCloudItems.isEmpty() && wordCloudItems.size() > 0) {
            // The size, scale and colours passed here are fixed values set on every redraw.
            cloudView.setSize(240, 240);
            cloudView.setDataSet(wordCloudItems);
            cloudView.setScale(26, 14);
            cloudView.setColors(ColorTemplate.MATERIAL_COLORS);
            cloudView.notifyDataSetChanged();
        }
        return true;
    }

    /**
     * Refreshes the word cloud and chips when trends, labels or location change.
     */
    public class TrendsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Trend updates and subscription changes force a redraw of the cloud and always
            // rebuild the chips.
            if (intent.getAction().equals(PubSubHelper.updateTrendsAction) ||
                intent.getAction().equals(TagFilter.LABEL_SUBSCRIPTION_CHANGED_ACTION)) {
                refreshWordCloud(true, true);
                populateChips(filterText);
            }
            else if (intent.getAction().equals(LocationPrefs.LOCAL_RANGE_CHANGED) ||
                     intent.getAction().equals(LocationPrefs.CURRENT_LOCATION_CHANGED) ||
                     intent.getAction().equals(LocationPrefs.LOCATION_PERMISSION_CHANGED) ||
                     intent.getAction().equals(UpdatesForegroundService.CHANGED_LOCATION_UPDATE_NOTES_ACTION)) {
                // Location changes use an unforced refresh, and the chips are rebuilt only when
                // the counts changed and the cloud was redrawn.
                if (refreshWordCloud(true,false)) {
                    populateChips(filterText);
                }
            }
        }
    }
}
