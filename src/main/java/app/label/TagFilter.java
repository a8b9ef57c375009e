/*
 * Keeps the user's selected neighbourhood tags as one comma-separated string in shared preferences
 * under "neighbourhood_messages_filter_tags", with a copy in the static neighbourhoodTags list.
 * Writers such as toggleTag, saveFilterTags, subscribeTags and subscribeToAllTags store the new
 * string first and then call updateFilterTags. That method compares the old and new lists,
 * broadcasts a change, loads newly added role-3 labels and deletes stored role-3 groups that are
 * no longer selected or whose record level is at least 100. countTagsNearby counts tags on cached
 * records near the last location fix. getTagSelections and subscribeTags merge those counts with
 * selected tags, group types, master tags and remote config lists. getFilterTags reads the
 * preference only while the static list is null, so later changes reach readers only through
 * updateFilterTags.
 */
package app.label;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garranix.ripple.R;
import com.garranix.ripple.contentprovider.CustomContentProvider;

import app.cache.AvatarCache;
import app.cache.DescendingValueComparator;
import app.cache.RippleUtil;
import app.config.RemoteConfigHelper;
import app.data.store.PostStore;
import app.location.LocationPrefs;
import app.pubsub.PubSubHelper;
import app.util.count.FrequencyCounter;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import static android.content.Context.MODE_PRIVATE;

public class TagFilter {
    /**
     * updateFilterTags sends one of these when the selection changes: the AUTO action when
     * wipeStore is true, and the MANUAL action otherwise.
     */
    public static final String MANUAL_LABELS_CHANGED_ACTION = TagFilter.class.getSimpleName() + ".manual_subscribed_labels_changed";
    public static final String AUTO_LABELS_CHANGED_ACTION = TagFilter.class.getSimpleName() + ".auto_subscribed_labels_changed";

    /**
     * toggleTag sends this after every call, even when the tag string did not change.
     */
    public static final String LABEL_SUBSCRIPTION_CHANGED_ACTION = TagFilter.class.getSimpleName() + ".label_subscription_changed";

    public static String[] DEFAULT_MASTER_TAGS = new String[]{"social", "buy/sell", "local news"};

    public static String[] CATEGORY_TAGS = new String[]{"civic", "reach out", "food", "groceries", "real estate", "safety", "covid", "medical",
            "fitness", "repair service", "jobs", "house help", "child care", "tourism", "transport", "learn", "legal", "pets", "hobbies", "other"};

    /**
     * Reads the remote config value "master_tags" split on commas. An empty value gives an empty
     * array, not DEFAULT_MASTER_TAGS, and entries are not trimmed.
     */
    public static String[] getMasterTags() {
        RemoteConfigHelper.ensureInitialized();
        String master_tags_str = RemoteConfigHelper.remoteConfig.getString("master_tags");
        String[] master_tags;
        if (master_tags_str.isEmpty())
            master_tags = new String[0];
        else
            master_tags = master_tags_str.split(",");

        return master_tags;
    }

    /**
     * In-memory copy of the saved selection. It is null until getFilterTags or updateFilterTags
     * first runs, and updateFilterTags replaces it whole whenever the selection changes.
     */
    public static List<String> neighbourhoodTags = null;
    /**
     * Adds or removes one entry in the saved comma-separated selection, passes the previous and
     * new strings to updateFilterTags, and then always broadcasts
     * LABEL_SUBSCRIPTION_CHANGED_ACTION. Adding "c" to "a,b" gives "a,b,c", adding it to "" gives
     * "c", and adding an entry that is already present leaves the string unchanged.
     */
    public static void toggleTag(Context context, String str, boolean added, boolean wipeStore) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.ripple_store), MODE_PRIVATE);
        String saved_tags = sharedPreferences.getString("neighbourhood_messages_filter_tags", "");
        String tags = saved_tags;
        if (added) {
            if (!Arrays.asList(tags.split(",")).contains(str)) {
                if (!tags.equalsIgnoreCase(""))
                    tags = tags + "," + str;
                else
                    tags = str;
            }
        } else {
            // This substring test only gates the work. Removing "a" from "ab,c" passes it, but no
            // entry equals "a", so the string stays "ab,c".
            if (tags.contains(str)) {
                if (tags.equals(str))
                    tags = "";
                else {
                    // Removal drops every entry equal to str and keeps the rest in order: "a,b,c"
                    // minus "b" gives "a,c", and minus "a" gives "b,c".
                    List<String> kept = new LinkedList<>(Arrays.asList(tags.split(",")));
                    kept.removeAll(Collections.singleton(str));
                    tags = TextUtils.join(",", kept);
                }
            }
        }
        // The stored value is trimmed, while updateFilterTags receives the untrimmed string and
        // trims it itself.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("neighbourhood_messages_filter_tags");
        editor.putString("neighbourhood_messages_filter_tags", tags.trim());
        editor.apply();

        updateFilterTags(context, saved_tags, tags, wipeStore);
        Intent intent = new Intent(TagFilter.LABEL_SUBSCRIPTION_CHANGED_ACTION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Compares the new selection string with the in-memory list and does nothing when both hold
     * the same tags with the same counts. Otherwise it replaces neighbourhoodTags, broadcasts a
     * change, loads newly added role-3 labels, and removes stored role-3 groups. previousTagsStr
     * only decides which entries count as newly added.
     */
    public static void updateFilterTags(Context context, String previousTagsStr, String neighbourhoodTagsStr, boolean wipeStore){
        if(neighbourhoodTags == null){
            neighbourhoodTags = new LinkedList<>();
        }
        // An empty or blank string gives an empty list. Otherwise the list is the fixed-size view
        // that Arrays.asList returns, and that view becomes neighbourhoodTags below.
        List<String> tags = new LinkedList<>();
        if(!neighbourhoodTagsStr.trim().isEmpty())
            tags = Arrays.asList(neighbourhoodTagsStr.trim().split(","));

        //lists are equal when every tag occurs equally often, in any order
        boolean labelListChanged = true;
        if (neighbourhoodTags.size() == tags.size()) {
            Map oldCounts = FrequencyCounter.countOccurrences(neighbourhoodTags);
            Map newCounts = FrequencyCounter.countOccurrences(tags);
            // With equal list sizes and an equal number of distinct tags, checking each old tag's
            // count is enough. Old [a,b,a] and new [b,a,a] both count a=2 and b=1, so nothing is
            // changed or broadcast.
            if (oldCounts.size() == newCounts.size()) {
                labelListChanged = false;
                for (Object tag : oldCounts.keySet()) {
                    Integer oldCount = (Integer) oldCounts.get(tag);
                    Integer newCount = (Integer) newCounts.get(tag);
                    // Both sides are unboxed to int before comparing, so equal counts compare
                    // equal whatever their size. A tag missing from the new map counts as 0.
                    if ((oldCount != null ? oldCount : 0) != (newCount != null ? newCount : 0)) {
                        labelListChanged = true;
                        break;
                    }
                }
            }
        }
        if (labelListChanged) {
            neighbourhoodTags = tags;
            String intent_filter;
            if (wipeStore) {
                intent_filter = AUTO_LABELS_CHANGED_ACTION;
            } else {
                intent_filter = MANUAL_LABELS_CHANGED_ACTION;
            }
            Intent intent = new Intent(intent_filter);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            String rating_action = LabelHelper.ratingChangedAction;
            String labels = neighbourhoodTagsStr.trim();
            String[] label_array = labels.split(",");
            // Entries look like "id;title". A role-3 label that was not in the previous string
            // gets loadLabel on its id.
            for (String str1 : label_array) {
                if (LabelHelper.isValidLabelEntry(str1)) {
                    String tag_label_id = str1.split(";")[0];
                    int role = LabelHelper.getRoleOf(context, tag_label_id);
                    if(role == 3) {
                        // Matching is on the whole "id;title" entry. With previous "7;x" and new
                        // "7;x,9;y", only 9 is loaded, and an entry whose title changed also
                        // counts as new.
                        if(!Arrays.asList(previousTagsStr.split(",")).contains(str1)){
                            LabelHelper.loadLabel(context, tag_label_id, null);
                        }
                    }
                }
            }

            String action = PostStore.publishNoteAction;
            Map<Integer, String> streamIds = new HashMap<>();
            String[] projection = {"unique_id",
                    BaseColumns._ID};

            // Reads every row of the custom label table into a map from _ID to unique_id. The
            // finally block closes the cursor even if reading throws.
            Cursor cursor = context.getContentResolver().query(CustomContentProvider.CUSTOM_LABEL_URI,
                    projection, null, null, null);

            try {
                // moveToFirst already positions the cursor on the first row. The loop then reads
                // getCount rows and advances after each one.
                if (cursor != null && cursor.moveToFirst()) {
                    int cnt = cursor.getCount();
                    cursor.moveToFirst();
                    for (int i = 0; i < cnt; i++) {
                        String unique_id = cursor.getString(cursor.getColumnIndexOrThrow("unique_id"));
                        Integer id_in_table = cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID));
                        streamIds.put(id_in_table, unique_id);
                        cursor.moveToNext();
                    }
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            // Only role-3 groups are touched. A group is deleted if its record level is at least
            // 100 or no selected entry carries its id. In the level case, a FileSendTask for that
            // group is also posted to run 1000 ms later.
            for (Map.Entry<Integer, String>  entry : streamIds.entrySet()) {
                String unique_id = entry.getValue();
                Integer id_in_table = entry.getKey();
                int role = LabelHelper.getRoleOf(context, unique_id);
                RippleUtil.CompactRecord compactRecord = PostStore.loadGroup(context, unique_id);
                if (role == 3) {
                    if ((compactRecord != null && compactRecord.level >= 100) || !hasEntryWithId(tags, unique_id)) {
                        PostStore.deleteGroup(context, id_in_table);
                        if (compactRecord != null && compactRecord.level >= 100) {
                            // new Handler() binds to the calling thread's Looper, so this path
                            // must run on a thread that has one, such as the main thread;
                            // otherwise the constructor throws.
                            Handler handler = new Handler();
                            Runnable runnable = new FileSendTask(context, unique_id, compactRecord);
                            handler.postDelayed(runnable, 1000);
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches an entry that is exactly the id or that starts with the id followed by ';'. Id "12"
     * matches "12;park" but not "123;park".
     */
    private static boolean hasEntryWithId(List<String> entries, String id) {
        for (String entry : entries) {
            if (entry.equals(id) || entry.startsWith(id + ";"))
                return true;
        }
        return false;
    }

    /**
     * Stores the trimmed string as the whole selection, replacing the previous value, then passes
     * the previous and new strings to updateFilterTags.
     */
    public static void saveFilterTags(Context context, String tags, boolean wipeStore) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.ripple_store), MODE_PRIVATE);
        String saved_tag_list = sharedPreferences.getString("neighbourhood_messages_filter_tags", "");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("neighbourhood_messages_filter_tags");
        editor.putString("neighbourhood_messages_filter_tags", tags.trim());
        editor.apply();

        updateFilterTags(context, saved_tag_list, tags, wipeStore);
    }

    /**
     * Selects every label whose user_role is 1, 2 or 4, builds "unique_id;name" entries from those
     * that LocationPrefs.isMessageAllowed accepts, and saves them as the whole selection. The type
     * column is read into the map but not used, and HashMap iteration leaves the entry order
     * unspecified.
     */
    public static void subscribeToAllTags(Context context, boolean wipeStore){
        String action = PostStore.publishNoteAction;
        Map<String, Integer> label_map = new HashMap<>();
        String[] projection = {"unique_id",
                "name",
                "type"};

        String selection = "user_role = ? OR user_role = ? OR user_role = ?";
        String[] selectionArgs = {Integer.toString(1),
                Integer.toString(2),
                Integer.toString(4)};

        Cursor cursor = context.getContentResolver().query(CustomContentProvider.CUSTOM_LABEL_URI, projection,
                selection, selectionArgs, null);

        try {
            if(cursor != null && cursor.moveToFirst()) {
                int cnt = cursor.getCount();
                cursor.moveToFirst();
                for(int i = 0;i < cnt;i++) {
                    String unique_id = cursor.getString(cursor.getColumnIndexOrThrow("unique_id"));
                    String label_title = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    Integer label_type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                    String label = unique_id + ";" + label_title;
                    label_map.put(label, label_type);
                    cursor.moveToNext();
                }
            }
        } finally {
            if(cursor != null)
                cursor.close();
        }
        String tags = "";
        for (Map.Entry<String, Integer>  entry : label_map.entrySet()) {
            String label = entry.getKey();
            // The duplicate check is a substring test on the string built so far, so "1;a" is
            // skipped once "11;ab" has been added.
            if(LocationPrefs.isMessageAllowed(context, label) && !tags.contains(label))
                if(tags.isEmpty()) {
                    tags = label;
                }else {
                    tags = tags + "," + label;
                }
        }
        saveFilterTags(context, tags, wipeStore);
    }
    /**
     * Cache keys look like "tag3:type:topic" and values like "timestamp:expires_in:record"; a key
     * with fewer colon parts throws here. Returns tag counts for records whose area covers the
     * last fix, ordered by DescendingValueComparator. It also stores the smallest gap to an area not
     * yet covered in LocationPrefs.rangeMeters.
     */
    public static Map<String,Integer> countTagsNearby(Context context, boolean check_expiry){
        Map<String, Integer> label_list = new HashMap<>();

        AvatarCache avatarCache = AvatarCache.getInstance();

        final Map eMap = avatarCache.cache.snapshot();
        // Starts at 100000 and only shrinks to the smallest positive gap found. If no area lies
        // outside range, rangeMeters ends as 100000.
        int range_meters = 100_000;
        for(Object key_obj : eMap.entrySet()){
            String key = ((Map.Entry)key_obj).getKey().toString();
            String split[] = key.split(":");
            String tag3 = split[0];
            String type = split[1];
            String topic = split[2];

            String value = ((Map.Entry)key_obj).getValue().toString();
            split = value.split(":");
            long time_stamp = Long.parseLong(split[0]);
            long expires_in = Long.parseLong(split[1]);
            String msg = ((Map.Entry)key_obj).getValue().toString();
            // The record is everything after the first two colon fields, so colons inside it
            // survive: "1000:60:a:b" gives the record "a:b".
            msg = msg.substring(split[0].length() + 1 + split[1].length() + 1);

            long now = System.currentTimeMillis();
            boolean isSubscribed = PubSubHelper.isSubscribed(tag3, type, topic);
            // time_stamp is in milliseconds and expires_in is multiplied by 1000. A time_stamp of
            // 1,000,000 with expires_in 60 stays valid while now is at most 1,060,000.
            // Unsubscribed keys are always skipped, and expiry is checked only when check_expiry
            // is true.
            if(isSubscribed && (!check_expiry || now <= expires_in * 1000 + time_stamp)) {
                RippleUtil.FullRecord fullRecord = RippleUtil.parseFullRecord(msg);
                int range = fullRecord.maxCount;
                String tags = fullRecord.header;
                int distance = -1;

                if(fullRecord.hasCoords == 1) {
                    double lat = fullRecord.latitude;
                    double lon = fullRecord.longitude;
                    int poly_type; //polygon_type
                    // This always takes the altitude field, because the outer test already
                    // requires hasCoords == 1. That value decides whether isTypeAllowed admits the
                    // record.
                    if(fullRecord.hasCoords == 1)
                        poly_type = fullRecord.altitude;
                    else
                        poly_type = -1;
                    Location polygon_location = new Location("");
                    polygon_location.setLatitude(lat);
                    polygon_location.setLongitude(lon);
                    if(LocationPrefs.isTypeAllowed(poly_type)){
                        // For "local" records, the radius maxCount is capped at
                        // getNeighbourhoodMessagesRange. Other types keep maxCount.
                        if(type != null && type.equalsIgnoreCase("local")){
                            range = fullRecord.maxCount;
                            int range_km = LocationPrefs.getNeighbourhoodMessagesRange(context);
                            if(range >= range_km)
                                range = range_km;
                        }
                        // The gap is the distance past the radius: a record 1500 m away with
                        // radius 1000 gives 500, and anything within the radius gives 0. Without a
                        // last fix, distance stays -1, so the record is neither counted nor used
                        // for range_meters.
                        if (LocationPrefs.lastFixedLocation != null) {
                            distance = (int) LocationPrefs.lastFixedLocation.distanceTo(polygon_location);
                            if (distance <= range)
                                distance = 0;
                            else
                                distance = distance - range;
                        }
                        if (distance == 0) {
                            String[] tag_list = tags.split(",");
                            // Each record adds 1 for each trimmed tag in its header. Only tags
                            // that isMessageAllowed accepts are counted.
                            for (String tag : tag_list) {
                                tag = tag.trim();
                                if (LocationPrefs.isMessageAllowed(context, tag)) {
                                    Integer cnt = 0;
                                    if (label_list.containsKey(tag))
                                        cnt = label_list.get(tag);
                                    label_list.put(tag, cnt + 1);
                                }
                            }
                        }else if(distance > 0 && distance < range_meters){
                            range_meters = distance;
                        }
                    }
                }
            }
        }

        LocationPrefs.rangeMeters = range_meters;

        // Sorts the entries with DescendingValueComparator and copies them into a LinkedHashMap so
        // callers iterate in that order. getTagSelections and subscribeTags cast the result to
        // LinkedHashMap and rely on this.
        List<Map.Entry<String, Integer>> list = new LinkedList<Map.Entry<String, Integer>>(label_list.entrySet());
        Collections.sort(list, new DescendingValueComparator());

        Map<String, Integer> sorted_label_list = new LinkedHashMap<String, Integer>();
        for (Map.Entry<String, Integer> aa : list) {
            sorted_label_list.put(aa.getKey(), aa.getValue());
        }
        return sorted_label_list;
    }

    /**
     * Builds the tag list for a selection screen and maps each tag to whether it is currently
     * selected. The order is: nearby tags by count, the remaining selected tags, group types,
     * master tags, then the remote config value "local_tags". Later passes skip tags already
     * present, and every tag must pass isMessageAllowed and LabelHelper.canPostWithLabel. Each
     * call also updates LocationPrefs.rangeMeters through countTagsNearby.
     */
    public static Map<String, Boolean> getTagSelections(Context context){
        Map<String, Boolean> label_map = new LinkedHashMap<>();

        List<String> neighbourhoodTags = getFilterTags(context);
        Map<String, ?> group_type_map = PostStore.getGroupTypes(context);
        Map<String, Boolean> service_type_map = ServiceTypes.getServiceTypeMap();

        LinkedHashMap<String, Integer> label_usage_map = (LinkedHashMap<String, Integer>)TagFilter.countTagsNearby(context, true);

        for (Map.Entry<String, Integer>  entry : label_usage_map.entrySet()) {
            String tag = entry.getKey();
            // Service types from ServiceTypes.getServiceTypeMap are dropped here and in the
            // selected-tags pass. A service type can still enter through the later group, master
            // or local_tags passes.
            if(!LocationPrefs.isMessageAllowed(context, tag) || service_type_map.containsKey(tag))
                continue;
            if(neighbourhoodTags.contains(tag) ){//selected
                if(LabelHelper.canPostWithLabel(context, tag, group_type_map))
                    label_map.put(tag, true);
            }else{//unselected
                if(LabelHelper.canPostWithLabel(context, tag, group_type_map))
                    label_map.put(tag, false);
            }
        }
        for(String tag : neighbourhoodTags){//always show selected tags, but hide selected service tags
            if(service_type_map.containsKey(tag) || !LocationPrefs.isMessageAllowed(context, tag) || label_map.containsKey(tag))
                continue;
            if(LabelHelper.canPostWithLabel(context, tag, group_type_map))
                label_map.put(tag, true);
        }
        // Group types, master tags and local_tags entries are always added as unselected. This
        // holds even for a selected tag that was skipped above as a service type.
        for (Map.Entry<String, ?>  entry : group_type_map.entrySet()){
            String label = entry.getKey();
            if(!LocationPrefs.isMessageAllowed(context, label) || label_map.containsKey(label))
                continue;
            if(LabelHelper.canPostWithLabel(context, label, group_type_map))
                label_map.put(label, false);
        }

        for(String tag : getMasterTags()) {
            if(!LocationPrefs.isMessageAllowed(context, tag) || label_map.containsKey(tag))
                continue;
            if(LabelHelper.canPostWithLabel(context, tag, group_type_map))
                label_map.put(tag, false);
        }

        RemoteConfigHelper.ensureInitialized();
        String more_tags_str = RemoteConfigHelper.remoteConfig.getString("local_tags");
        String[] more_tags;
        if(more_tags_str.isEmpty())
            more_tags = new String[0];
        else
            more_tags = more_tags_str.split(",");
        for(String tag : more_tags) {
            if(!LocationPrefs.isMessageAllowed(context, tag) || label_map.containsKey(tag))
                continue;
            if(LabelHelper.canPostWithLabel(context, tag, group_type_map))
                label_map.put(tag, false);
        }
        return label_map;
    }

    /**
     * Reads the preference only while neighbourhoodTags is null. Later calls return the same list
     * object, even if the stored string is changed elsewhere without updateFilterTags. An empty
     * stored string gives an empty LinkedList; otherwise the result is a fixed-size list from
     * split.
     */
    public static List<String> getFilterTags(Context context){
        if(neighbourhoodTags == null){
            neighbourhoodTags = new LinkedList<>();
            SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.ripple_store), MODE_PRIVATE);
            String tag_str = sp.getString("neighbourhood_messages_filter_tags", "");//tags separated by comma(,)
            if(!tag_str.isEmpty())
                neighbourhoodTags = Arrays.asList(tag_str.split(","));
        }
        return neighbourhoodTags;
    }

    /**
     * Returns true when any comma-separated entry of str exactly equals a selected tag. Entries
     * are not trimmed one by one, so " b" does not match "b", and a blank str gives false.
     */
    public static boolean hasMatchingTag(Context context, String str){
        boolean result = false;

        if(!str.trim().isEmpty()){
            String[] tag_list = str.trim().split(",");
            List<String> selected_labels = getFilterTags(context);
            for(String tag : tag_list){
                if(selected_labels.contains(tag)){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Stores the flag under "is_select_all_labels" with apply(), which writes to disk
     * asynchronously.
     */
    public static void setSelectAllLabels(Context context, boolean result){
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.ripple_store), MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_select_all_labels", result);
        editor.apply();
    }

    public static void setSelectMyLabels(Context context, boolean result){
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.ripple_store), MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_select_my_labels", result);
        editor.apply();
    }

    /**
     * Replaces the selection with the allowed master tags, then nearby tags in descending count
     * order, then the current selection when is_select_tags is true, then group types. It skips
     * any entry already present and saves the result through saveFilterTags. With is_select_tags
     * false, selected tags not found in the other sources are dropped.
     */
    public static void subscribeTags(Context context, boolean is_select_tags, boolean wipeStore){
        String tags = "";
        for(String tag : TagFilter.getMasterTags()) {
            if (LocationPrefs.isMessageAllowed(context, tag)) {
                if (tags.isEmpty()) {
                    tags = tag;
                } else {
                    tags = tags + "," + tag;
                }
            }
        }

        LinkedHashMap<String, Integer> label_usage_map = (LinkedHashMap<String, Integer>)countTagsNearby(context, true);

        for (Map.Entry<String, Integer>  entry : label_usage_map.entrySet()) {
            String tag = entry.getKey();
            // Duplicates are checked against whole entries of the string built so far, unlike the
            // substring test in subscribeToAllTags.
            if(!LocationPrefs.isMessageAllowed(context, tag) || Arrays.asList(tags.split(",")).contains(tag))
                continue;
            if(tags.isEmpty())
                tags = tag;
            else
                tags = tags + "," + tag;
        }

        if(is_select_tags){
            List<String> selected_labels = getFilterTags(context);
            for(String tag : selected_labels){
                if(!LocationPrefs.isMessageAllowed(context, tag) || Arrays.asList(tags.split(",")).contains(tag))
                    continue;
                if(tags.isEmpty())
                    tags = tag;
                else
                    tags = tags + "," + tag;
            }
        }

        Map<String, ?> group_type_map = PostStore.getGroupTypes(context);
        for (Map.Entry<String, ?>  entry : group_type_map.entrySet()){
            String label = entry.getKey();
            if(!LocationPrefs.isMessageAllowed(context, label) || Arrays.asList(tags.split(",")).contains(label))
                continue;
            if(tags.isEmpty())
                tags = label;
            else
                tags = tags + "," + label;
        }
        saveFilterTags(context, tags, wipeStore);
    }

    /**
     * Returns the title part of an "id;title" entry: "42;Park" gives "Park" and "a;b;c" gives "b".
     * A null label, a label without ';', "42;" and "42; " all come back unchanged.
     */
    public static String extractTagLabel(String label){
        if(label != null) {
            if(label.contains(";")) {
                String[] label_split = label.split(";");
                if(label_split.length >= 2){//use the part after ';' if not empty
                    String subscriber_label = label_split[1].trim();
                    if(!subscriber_label.isEmpty())
                        label = subscriber_label;
                }
            }
        }
        return label;
    }
}
