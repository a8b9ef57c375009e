/*
 * Keeps the signed-in user's brand profile in the app's private shared preferences, reads brand
 * service posts out of the document cache, and turns stored opening days and hours into display
 * text. The remote service profile reaches storage through syncBrandProfile, whose callback hands
 * each non-null profile to saveBrand. loadBrand reads the same preference keys back and fills
 * defaults for any that are absent. hasActiveService builds on collectServices and checks each
 * resulting post against the conversation cache. findVersionRowId looks up a service row id
 * through the app's content provider.
 */
package app.ripple.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.google.firebase.auth.FirebaseAuth;
import com.garranix.ripple.R;
import com.garranix.ripple.contentprovider.CustomContentProvider;
import com.garranix.ripple.pubsub.FirebasePubSubServicesProfile;

import app.cache.ConversationCache;
import app.cache.DocumentCache;
import app.cache.RippleUtil;
import app.preferences.AppPreferences;
import app.pubsub.PubSubHelper;
import app.ui.listeners.Post;

import java.util.LinkedHashMap;
import java.util.Map;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.IChatUser;

public class BrandStore {
    /**
     * Each of these four strings is the class's simple name plus a suffix, for example
     * "BrandStore.force_update_user_services"; this class defines them but does not use them
     * itself.
     */
    public static final String FORCE_UPDATE_USER_SERVICES = BrandStore.class.getSimpleName() + ".force_update_user_services";
    public static final String USER_RATING_REFRESH = BrandStore.class.getSimpleName() + ".user_rating_refresh";
    public static final String FORCE_UPDATE_OWNER_SERVICES = BrandStore.class.getSimpleName() + ".force_update_owner_services";
    public static final String OWNER_RATING_REFRESH = BrandStore.class.getSimpleName() + ".owner_rating_refresh";

    /**
     * Plain holder filled by loadBrand; every field is a string exactly as stored, so openHours
     * and openDays still need formatOpenHours and formatOpenDays for display.
     */
    public static class BrandInfo {
        public String imageUrl;
        public String name;
        public String serviceType;
        public String description;
        public String callPhone;
        public String openHours;
        public String openDays;
    }

    /**
     * Loads the current user's brand from the shared preferences.
     */
    public static BrandInfo loadBrand(Context context) {
        BrandInfo brandInfo = new BrandInfo();
        SharedPreferences store = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
        store.getInt("brand_status", 0);
        brandInfo.imageUrl = store.getString("brand_image_url", "");
        brandInfo.name = store.getString("brand_name", "");
        brandInfo.serviceType = store.getString("brand_service_type", "");
        brandInfo.description = store.getString("brand_desc", "");
        com.google.firebase.auth.FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // When no call phone has been saved, this falls back to the phone number of the signed-in
        // auth user, or to an empty string when nobody is signed in.
        brandInfo.callPhone = store.getString("brand_call_phone", user != null ? user.getPhoneNumber() : "");
        // Hours are stored as "open:close" whole 24-hour numbers, the format that formatOpenHours
        // parses.
        brandInfo.openHours = store.getString("brand_open_hours", "10:18"); // 10am to 6pm
        // Seven colon-separated 0/1 flags, one per day starting with Sunday, matching the weekDays
        // order in formatOpenDays.
        brandInfo.openDays = store.getString("brand_open_days", "0:1:1:1:1:1:0"); // Mon to Fri
        return brandInfo;
    }

    /**
     * Returns true as soon as any of the owner's collected posts has a "replyTo:startVersionId"
     * key in the conversation cache; any exception from collecting or looking up is swallowed and
     * gives false.
     */
    public static boolean hasActiveService(Context context, String ownerUserId) {
        try {
            Map<String, Post> entries = collectServices(ownerUserId);
            for (Map.Entry<String, Post> entry : entries.entrySet()) {
                Post post = entry.getValue();
                if (post != null) {
                    String key = post.replyTo + ":" + post.startVersionId;
                    if (ConversationCache.getInstance().cache.snapshot().containsKey(key)) {
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * Walks the document cache and keeps only the entries whose key starts with userId, turning
     * each one into a Post keyed by its cache id.
     */
    public static LinkedHashMap<String, Post> collectServices(String userId) {
        LinkedHashMap<String, Post> services = new LinkedHashMap<>();
        Map<Object, Object> cacheItems = DocumentCache.getInstance().cache.snapshot();
        for (Map.Entry<Object, Object> cacheItem : cacheItems.entrySet()) {
            String cacheId = cacheItem.getKey().toString();
            // Cache keys must have the form "first:second"; a key without a colon makes the [1]
            // index throw, and this method does not catch it.
            String currVersionId = cacheId.split(":")[0];
            String startVersionId = cacheId.split(":")[1];
            // Every value in the document cache must be a ShortRecord, or this cast throws.
            RippleUtil.ShortRecord shortInfo = (RippleUtil.ShortRecord) cacheItem.getValue();

            if (currVersionId != null && currVersionId.equals(userId)) {
                String priceTag = AppPreferences.parseVotes(shortInfo.reference);
                // The "REPLY" and "REVIEW" markers are set only when the flag is 1 and the
                // matching text is non-empty; otherwise they stay null.
                String replyCount = (shortInfo.hasTarget == 1) && (!shortInfo.target.equalsIgnoreCase("")) ? "REPLY" : null;
                String reviewAction = (shortInfo.hasExtra == 1) && (!shortInfo.extra.equalsIgnoreCase("")) ? "REVIEW" : null;
                String starred = null;

                Post item = new Post(-1, 1, false, shortInfo.body, shortInfo.title,
                        shortInfo.subject, shortInfo.label, shortInfo.headline, shortInfo.footer,
                        "", shortInfo.target, shortInfo.extra,
                        replyCount, reviewAction, shortInfo.secondaryTag, shortInfo.primaryTag,
                        priceTag, starred);
                // LinkedHashMap keeps the order in which the cache snapshot was iterated.
                services.put(cacheId, item);
            }
        }

        return services;
    }

    /**
     * Does nothing unless a chat user is logged in; a failed lookup is ignored, so the stored
     * brand stays as it was.
     */
    public static void syncBrandProfile(Context context) {
        if (ChatManager.getInstance().isUserLogged()) {
            IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
            if (loggedUser != null) {
                PubSubHelper.observeServiceProfile(loggedUser.getId(), new PubSubHelper.ServiceProfileCallback() {
                    @Override
                    public void onSuccess(String key, FirebasePubSubServicesProfile value) {
                        if (value != null) {
                            // Every field of the remote profile is written in one call, so a
                            // remote field that is null or empty overwrites the local value.
                            saveBrand(context, value.getBrand_status(),
                                    value.getImage_url(), value.getBrand_name(), value.getService_type(), value.getBrand_desc(),
                                    value.getCall_phone(), value.getOpen_hours(), value.getOpen_days());

                        }
                    }

                    @Override
                    public void onFailure(String key) {

                    }
                });
            }
        }
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * loadBrand call made straight afterwards already sees the new values.
     */
    public static void saveBrand(Context context, int status, String imageUrl, String name, String serviceType, String description, String callPhone, String openHours, String openDays) {
        SharedPreferences store = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = store.edit();
        edit.putInt("brand_status", status);
        edit.putString("brand_image_url", imageUrl);
        edit.putString("brand_name", name);
        edit.putString("brand_service_type", serviceType);
        edit.putString("brand_desc", description);
        edit.putString("brand_call_phone", callPhone);
        edit.putString("brand_open_hours", openHours);
        edit.putString("brand_open_days", openDays);
        edit.apply();
    }

    /**
     * Null or empty input is treated as the Mon to Fri default, so it returns "Mon to Fri".
     */
    public static String formatOpenDays(String openDays) {
        if (openDays == null || openDays.isEmpty())
            openDays = "0:1:1:1:1:1:0"; // Mon to Fri

        // Five fixed patterns get short labels; any other pattern is spelled out day by day below.
        if (openDays.equals("1:1:1:1:1:1:1")) {
            return "All Week";
        } else if (openDays.equals("0:1:1:1:1:1:0")) { // Mon to Fri
            return "Mon to Fri";
        } else if (openDays.equals("0:1:1:1:1:1:1")) { // Mon to Sat
            return "Mon to Sat";
        } else if (openDays.equals("1:0:1:1:1:1:1")) { // Tue to Sun
            return "Tue to Sun";
        } else if (openDays.equals("1:1:1:1:1:0:1")) { // Sat to Thu
            return "Sat to Thu";
        } else {
            // read through each day of week
            String daysStr = "";
            String[] weekDays = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
            // Example: "0:1:0:1:0:0:0" gives "Mon, Wed"; all zeros gives an empty string. More
            // than seven flags would run past weekDays.
            String[] days = openDays.split(":");
            for(int i=0; i<days.length; i++) {
                String day = days[i];
                if (day.equals("1")) {
                    if (daysStr.isEmpty()) {
                        daysStr = weekDays[i];
                    } else {
                        daysStr = daysStr + ", " + weekDays[i];
                    }
                }
            }

            return daysStr;
        }
    }

    /**
     * Example: "9:21" gives "9am to 9pm" and "0:12" gives "12am to 12pm"; null or empty uses
     * "10:18", which gives "10am to 6pm". Non-numeric parts throw NumberFormatException.
     */
    public static String formatOpenHours(String openHoursStr) {
        String openHoursStr1 = openHoursStr;
        if (openHoursStr1 == null || openHoursStr1.isEmpty()) {
            openHoursStr1 = "10:18"; // 10am to 6pm
        }
        String[] hours = openHoursStr1.split(":");
        int openHour = Integer.parseInt(hours[0]);
        int closeHour = Integer.parseInt(hours[1]);
        // Hour 0 becomes 12am, 1–11 keep "am", 12 is "12pm", and 13 and above are reduced modulo
        // 12 with "pm", so 18 gives 6pm.
        String openHourStr = (openHour == 0) ? "12am" :
                ((openHour < 12) ? openHour + "am" :
                        ((openHour == 12) ? "12pm" : (openHour % 12) + "pm"));

        openHourStr = openHourStr + " to ";

        // Each branch already starts with the opening text and " to ", so the returned value is
        // the whole range.
        String closeHourStr = (closeHour == 0) ? openHourStr + "12am" :
                ((closeHour < 12) ? openHourStr + closeHour + "am" :
                        ((closeHour == 12) ? openHourStr + "12pm" : openHourStr + (closeHour % 12) + "pm"));

        return closeHourStr;
    }

    /**
     * Queries the service content URI for rows whose start_version_id equals the argument and
     * returns the _id of the first row.
     */
    public static int findVersionRowId(Context context, String startVersionId) {
        String[] projection = {
                "_id",
                "start_version_id",
                "curr_version_id"
        };

        String selection = "start_version_id = ?";
        String[] selectionArgs = {startVersionId};

        // Execute the query
        Cursor cursor = context.getContentResolver().query(
                CustomContentProvider.SERVICE_URI,   // Content URI
                projection,                             // Columns to return
                selection,                              // Columns for the WHERE clause
                selectionArgs,                          // Values for the WHERE clause
                null          // Sort order
        );

        // Stays -1 when the cursor is null or holds no rows.
        int versionRowId = -1;
        if (cursor != null) {
            // Check if we found any results
            if (cursor.moveToFirst()) {
                // Get the count of rows returned
                int count = cursor.getCount();

                // Move to the first row
                cursor.moveToFirst();

                // Retrieve data from the cursor
                int columnIndex = cursor.getColumnIndexOrThrow("start_version_id");
                String startVersionIdStr = cursor.getString(columnIndex);
                columnIndex = cursor.getColumnIndexOrThrow("curr_version_id");
                String currVersionIdStr = cursor.getString(columnIndex);
                columnIndex = cursor.getColumnIndexOrThrow("_id");
                // Only the _id of the first row is returned, even when several rows match.
                versionRowId = cursor.getInt(columnIndex);
            }

            // Always close the cursor when done
            cursor.close();
        }

        return versionRowId;
    }

}
