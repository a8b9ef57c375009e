/*
 * Connects the app to a Firebase Realtime Database: it publishes posts and issue reports under
 * grid keys derived from positions, keeps user counters and fields, and turns incoming post nodes
 * into cache entries, content-provider rows and local broadcasts. toMgrsAt and the publish methods
 * turn a precision mode into digits and a rounding step for toMgrs. The publish methods return a
 * group:scope:grid:postKey path that handleChannelReceived and deleteByKeyPath rebuild from the
 * same parts. All state is static: appContext, rootRef and the subscription lists must be set, and
 * initialized made true, before the network methods do any work.
 */
package app.pubsub;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.cache.AvatarCache;
import app.cache.DocumentCache;
import app.cache.IconCache;
import app.cache.ImageCache;
import app.cache.MemoryCache;
import app.cache.PubSubNodeCache;
import app.cache.RippleUtil;
import app.cache.MessageCache;
import app.cache.ThumbnailCache;
import app.data.store.PostStore;
import app.label.LabelHelper;
import app.location.LocationPrefs;
import app.location.instance.LocationHolder;
import app.location.instance.UtmConverter;
import app.ripple.profile.BrandStore;
import app.rating.RatingUpdater;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.garranix.ripple.contentprovider.CustomContentProvider;
import com.garranix.ripple.pubsub.FirebasePubSubLocationPermission;
import com.garranix.ripple.pubsub.FirebasePubSubMessage;
import com.garranix.ripple.pubsub.FirebasePubSubNode;
import com.garranix.ripple.pubsub.FirebasePubSubServicesProfile;
import com.garranix.ripple.pubsub.FirebasePubSubSetReportDetails;
import com.garranix.ripple.pubsub.FirebasePubSubTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.IChatUser;
import org.ixnoto.android.utils.StringUtils;

/**
 * Firebase pubsub realtime database methods
 *
 */

public class PubSubHelper {
    /**
     * Each broadcast action name is the class's simple name plus a suffix, for example
     * PubSubHelper.update_trends. Receivers must register for these exact strings, which are sent
     * through LocalBroadcastManager.
     */
    public static final String updateTrendsAction = PubSubHelper.class.getSimpleName() + ".update_trends";
    public static final String rcvdLocalMessagesAction = PubSubHelper.class.getSimpleName() + ".rcvd_local_messages";
    public static final String rcvdMessageMetadataAction = PubSubHelper.class.getSimpleName() + ".rcvd_message_metadata";
    public static final String rcvdMessageAnalyticsAction = PubSubHelper.class.getSimpleName() + ".rcvd_message_analytics";
    public static final String updateUserStatusAction = PubSubHelper.class.getSimpleName() + ".update_user_status";
    public static final String updateIssuesReportedAction = PubSubHelper.class.getSimpleName() + ".update_issues_reported";

    public static boolean enabled = false;

    /**
     * These lists start as null. notifyIfSubscribed reads subscribedTags, subscribedChannels,
     * blockedUsers and mutedUsers without null checks, and setSubscribedChannels clears
     * subscribedChannels in place, so all of them must be assigned before incoming channel data is
     * handled.
     */
    public static ArrayList<String> subscribedTags = null;
    public static ArrayList<String> subscribedChannels = null;
    public static ArrayList<String> blockedUsers = null;
    public static ArrayList<String> mutedUsers = null;

    public static ArrayList<String> watchedTags = null;
    /**
     * Post keys the user follows, checked by isSubscribed. The public lists hold bare keys, while
     * the two group lists hold entries of the form type:key.
     */
    public static ArrayList<String> localPosts = null;
    public static ArrayList<String> cityPosts = null;
    public static ArrayList<String> localGroupPosts = null;
    public static ArrayList<String> cityGroupPosts = null;
    public static ArrayList<String> watchedKeys = null;
    public static Map<String, Integer> counts = null;

    public static ArrayList<String> pendingChannels = null;
    /**
     * Id of the service whose services node servicesRef listens to. clearService uses it to find
     * the node to detach from and then resets it to null.
     */
    public static String currentServiceId = null;

    /**
     * Context used for every local broadcast sent by handleChannelReceived, notifyIfSubscribed and
     * broadcastMetadata, even where a context parameter is passed in, so it must be set before
     * those run.
     */
    public static Context appContext = null;
    /**
     * Checked first by most methods that use rootRef. While it is false they return false or null
     * without touching rootRef, so rootRef must be assigned no later than this flag is set to
     * true.
     */
    public static boolean initialized = false;

    public static FirebaseDatabase database = null;
    public static DatabaseReference rootRef = null;

    public static ChildEventListener localRef = null;
    public static ChildEventListener cityRef = null;
    public static ChildEventListener locationPermissionListener = null;
    public static ValueEventListener issueReportListener = null;
    /**
     * Listener that clearService removes from posts/service/<currentServiceId>/services. It must
     * be the same object that was attached at that path.
     */
    public static ChildEventListener servicesRef = null;
    public static ChildEventListener servicesListener = null;
    public static ValueEventListener statusListener = null;

    public static int activeCount = 0;
    public static int pendingCount = 0;

    /**
     * Stores an issue report under report_issues/<coarse grid>/<userKey>/<autoKey>. Returns false
     * when not initialized, when either key is null or empty, or when location is null. A true
     * result only means the write was issued: the result of setValue is not observed.
     */
    public static boolean reportIssue(String userKey, String autoKey, String title, String description, String publicKey, Location location) {
        if (!initialized)
            return false;

        if ((autoKey != null) && !autoKey.isEmpty() && (userKey != null) && !userKey.isEmpty()) {
            if (location == null)
                return false;

            // metaIX uses mode 20000, which getDigits and getStep turn into one digit rounded to a
            // step of 2, so nearby reports share a parent node. mgrsIX uses mode 1000, two digits
            // with step 1, and is stored inside the record.
            String metaIX = toMgrsAt(location.getLatitude(), location.getLongitude(), 20000);
            String mgrsIX = toMgrsAt(location.getLatitude(), location.getLongitude(), 1000);
            FirebasePubSubSetReportDetails model = new FirebasePubSubSetReportDetails(title, description, publicKey, mgrsIX, ServerValue.TIMESTAMP);
            DatabaseReference temp = rootRef.child("report_issues").child(metaIX).child(userKey).child(autoKey);
            temp.setValue(model);
            return true;
        }
        return false;
    }

    /**
     * Overwrites users/<userId>/presence with the given string. This node is separate from the
     * integer counter that addPresence keeps under presence/<userId>.
     */
    public static boolean setPresence(String userId, String presence) {
        if (!initialized)
            return false;

        if ((userId != null) && !userId.isEmpty()) {
            DatabaseReference temp = rootRef.child("users").child(userId).child("presence");
            temp.setValue(presence);
            return true;
        }
        return false;
    }

    /**
     * Does nothing unless a service is current. The detach uses the path built from
     * currentServiceId, so that id must still hold the old value at this point; it is cleared only
     * afterwards.
     */
    public static void clearService() {
        if (!initialized)
            return;

        if (currentServiceId != null) {
            rootRef.child("posts").child("service").child(currentServiceId).child("services").removeEventListener(servicesRef);
            currentServiceId = null;

            String servicesAction = BrandStore.FORCE_UPDATE_USER_SERVICES;
            // Evicts every entry of the shared document cache, including the userKey:adminKey
            // records stored by handleNodeUpdate, so later node updates rebuild them from scratch.
            DocumentCache.getInstance().cache.evictAll();
        }
    }

    /**
     * Decides whether a post text should be hidden. It returns false for null or empty text, for
     * the current user's own posts, for records whose hasLocation is not 1, and for locationWidth
     * 1 or 2. Other widths are filtered unless an exemption below applies. Example: width 3 with
     * height 4 returns false, width 3 with height 5 and role 3 returns true, and width 50 returns
     * true.
     */
    public static boolean isFiltered(Context context, String text) {
        boolean filtered = false;

        if ((text != null) && !text.isEmpty()) {
            RippleUtil.FullRecord record = RippleUtil.parseFullRecord(text);
            String labelsAction = LabelHelper.labelChangedAction;
            // The own id is stored in RippleUtil.prefix only while that is null, so it keeps the
            // first logged-in chat user id.
            if ((RippleUtil.prefix == null) && ChatManager.getInstance().isUserLogged()) {
                IChatUser recipient = ChatManager.getInstance().getLoggedUser();
                if (recipient != null)
                    RippleUtil.prefix = recipient.getId();
            }

            // own posts are never filtered
            String ownId = RippleUtil.prefix;
            boolean own = (ownId != null) && ownId.equals(record.payload);
            if (!own && (record.hasLocation == 1)) {
                int locationWidth = record.locationWidth;
                if ((locationWidth != 1) && (locationWidth != 2)) {
                    if (locationWidth == 3) {
                        int locationHeight = record.locationHeight;
                        if ((locationHeight == 1) || (locationHeight == 4) || (locationHeight == 2))
                            return filtered;
                        // The role lookup runs only when the height alone did not exempt the
                        // record.
                        int locationRole = LabelHelper.getRoleOf(context, record.locationName);
                        if ((locationRole == 1) || (locationRole == 4) || (locationRole == 2))
                            return filtered;
                    } else {
                        // Widths 100 to 102 are never filtered. Width 103 is exempt only when its
                        // height or the role of its locationName is 1 or 4, which is a narrower
                        // set than the 1, 2 and 4 accepted for width 3.
                        if ((locationWidth == 100) || (locationWidth == 101) || (locationWidth == 102))
                            return filtered;
                        if (locationWidth == 103) {
                            int locationHeight = record.locationHeight;
                            if ((locationHeight == 1) || (locationHeight == 4))
                                return filtered;
                            int locationRole = LabelHelper.getRoleOf(context, record.locationName);
                            if ((locationRole == 1) || (locationRole == 4))
                                return filtered;
                        }
                    }
                    filtered = true;
                }
            }
        }
        return filtered;
    }

    /**
     * Converts a latitude and longitude to a grid key. The key is the UTM zone number, the
     * latitude-band letter and the two 100 km square letters, followed by the leading digits of
     * easting and northing, optionally rounded to a step. Returns null when not initialized, and
     * throws IllegalArgumentException outside latitude [-90, 90] or longitude [-180, 180). digits
     * must not exceed the length of the formatted easting and northing fields, or substring
     * throws.
     */
    public static String toMgrs(double latitude, double longitude, int digits, int step) {
        if (!initialized)
            return null;

        if (LocationHolder.instance == null)
            LocationHolder.instance = new LocationHolder();
        Objects.requireNonNull(LocationHolder.instance);

        // A fresh converter is made for each call. It supplies the ellipsoid constants and letter
        // tables, and it holds the zone and coordinates computed below.
        UtmConverter utmObj = new UtmConverter();

        if ((latitude < -90.0) || (latitude > 90.0) || (longitude < -180.0) || (longitude >= 180.0))
            throw new IllegalArgumentException("Legal ranges: latitude [-90,90], longitude [-180,180).");

        double latitudeRad = Math.PI * latitude / 180.0;

        // Zones are 6 degrees wide, starting at -180. Example: longitude 13.4 gives floor(193.4 /
        // 6) + 1 = 33, and that zone's central meridian is (33 - 1) * 6 + 3 - 180 = 15.
        double longitudeZone = Math.floor((longitude + 180.0) / 6.0) + 1.0;

        double longitudeOrigin = (longitudeZone - 1.0) * 6.0 + 3.0 - 180.0;

        // Bands are 8 degrees wide from -80, and the +2 offset yields the index later used in
        // utmObj.letters. Example: latitude 52.5 gives floor(132.5 / 8) + 2 = 18. Latitudes
        // between 72 and 84 map to index 21 and those above 84 to 23. The index stays 0 when none
        // of these ranges match.
        double latitudeZone = 0.0;
        if ((latitude > -80.0) && (latitude < 72.0))
            latitudeZone = Math.floor((latitude + 80.0) / 8.0) + 2.0;
        else if ((latitude > 72.0) && (latitude < 84.0))
            latitudeZone = 21.0;
        else if (latitude > 84.0)
            latitudeZone = 23.0;

        double n, t, c, a, m;

        // n, t, c and a are the radius of curvature, the squared tangent, the eccentricity term
        // and the cosine-scaled longitude offset from the central meridian of the standard UTM
        // forward projection. m is the meridional arc distance built from the eccentricity series.
        n = utmObj.equatorialRadius / Math.sqrt(1.0 - Math.pow(utmObj.eccentricity * Math.sin(latitudeRad), 2.0));
        t = Math.pow(Math.tan(latitudeRad), 2.0);
        c = Math.pow(Math.cos(latitudeRad), 2.0) * utmObj.eccPrimeSquared;
        a = Math.cos(latitudeRad) * ((longitude - longitudeOrigin) * Math.PI / 180.0);

        double ecc = utmObj.eccSquared;
        m = ((ecc * 45.0 / 1024.0 + 0.05859375) * (ecc * ecc) * Math.sin(4.0 * latitudeRad)
                + ((1.0 - ((ecc * 5.0 / 256.0 + 0.046875) * ecc + 0.25) * ecc) * latitudeRad
                - ((ecc * 45.0 / 1024.0 + 0.09375) * ecc + 0.375) * ecc * Math.sin(2.0 * latitudeRad))
                - ecc * ecc * ecc * 0.011393229166666666 * Math.sin(6.0 * latitudeRad))
                * utmObj.equatorialRadius;

        double k0 = utmObj.scaleFactor;
        double a2 = a * a;
        double t2 = t * t;

        // The easting adds the 500000 m false easting to the series in a, so a point on the
        // central meridian (a = 0) gets exactly 500000.
        double x = 500000.0 + (((72.0 * c + (5.0 - 18.0 * t + t2) - utmObj.eccPrimeSquared * 58.0) * a2 / 120.0
                + (1.0 - t + c) / 6.0) * a2 + 1.0) * (k0 * n * a);

        double nTan = Math.tan(latitudeRad) * n;
        // The northing is the arc distance plus the series term, scaled by k0. At the equator on
        // the central meridian both parts are 0, so y is 0.
        double y = ((((600.0 * c + (61.0 - t * 58.0 + t2) - utmObj.eccPrimeSquared * 330.0) * a2 / 720.0
                + (4.0 * c * c + (9.0 * c + (5.0 - t))) / 24.0) * a2 + 0.5) * a2 * nTan + m) * k0;

        // Southern positions produce a negative northing, which is shifted by the 10,000,000 m
        // false northing so that it stays positive.
        if (y < 0.0)
            y += 1E07;

        utmObj.zoneNumber = (int) longitudeZone;
        utmObj.zoneLetterIndex = (int) latitudeZone;

        utmObj.easting = x;
        utmObj.northing = y;

        // Column letter of the 100 km square: set counts 100 km columns across zones, and colIndex
        // wraps set - 1 into 0..23. Example: easting 400000 in zone 33 gives set = floor(4 + 256)
        // = 260 and colIndex = 259 - 240 = 19.
        int set = (int) Math.floor(utmObj.easting / 100000.0 + (utmObj.zoneNumber - 1) * 8);
        int colIndex = (set - 1) - (int) (Math.floor((set - 1) / 24.0) * 24.0);
        char col = utmObj.columnLetters[colIndex];

        // Row letter: the northing in 100 km units, shifted by 5 in even-numbered zones, then
        // wrapped into 0..19. Example: northing 5800000 in odd zone 33 gives row 58 and rowIndex
        // 18; in zone 32 it would be row 63 and rowIndex 3.
        int row = (int) Math.floor(utmObj.northing / 100000.0);
        double mod = utmObj.zoneNumber / 2.0;
        if (mod == Math.floor(mod))
            row += 5;
        int rowIndex = row - (int) (Math.floor(row / 20.0) * 20.0);

        String mgr = String.format(Locale.ENGLISH, "%c%c", col, utmObj.letters[rowIndex]);

        String easting = utmObj.format(utmObj.easting);
        String northing = utmObj.format(utmObj.northing);
        // Joins zone number, band letter and square letters into one token, followed by easting
        // and northing separated by spaces, so that the split below can pick the three parts
        // apart.
        String format = String.format(Locale.ENGLISH, "%d%c%s %s %s", utmObj.zoneNumber, utmObj.letters[utmObj.zoneLetterIndex], mgr, easting, northing);

        String[] formatted = format.split(" ");
        String key = formatted[0];
        // When the split does not give exactly three fields, the key is the first token alone.
        // Otherwise the first digits of easting and northing are appended. With a step above 1,
        // each value is rounded to the nearest multiple of step by adding step / 2 and dropping
        // the remainder. Example: digits 2 and step 5 turn a field starting 43 into 45, and one
        // starting 41 into 40. Integer.toString writes no leading zeros, so a field starting 07
        // becomes 5, not 05.
        if (formatted.length == 3) {
            String easting2Replace;
            String northing2Replace;
            if (step > 1) {
                int eastingInt = Integer.parseInt(formatted[1].substring(0, digits));
                int half = step / 2;
                int easting2ReplaceInt = eastingInt + half;
                easting2Replace = Integer.toString(easting2ReplaceInt - (easting2ReplaceInt % step));

                int northing2ReplaceInt = Integer.parseInt(formatted[2].substring(0, digits)) + half;
                northing2Replace = Integer.toString(northing2ReplaceInt - (northing2ReplaceInt % step));
            } else {
                easting2Replace = formatted[1].substring(0, digits);
                northing2Replace = formatted[2].substring(0, digits);
            }

            key = key + easting2Replace + northing2Replace;
        }

        return "" + key;
    }

    /**
     * When granted, stores the permission's blackout under key, or removes it when the blackout is
     * not valid; an invalid key changes nothing. When denied, removes the location for key.
     * The area flags are recomputed in every case, including a null permission.
     */
    public static void updateLocationPermission(Context context, boolean granted, String key, FirebasePubSubLocationPermission permission) {
        if (granted) {
            if (permission != null) {
                String blackout = permission.getBlackout();
                // The area cache is created on the first granted permission, even when key then
                // proves invalid.
                if (LocationPrefs.areaCache == null)
                    LocationPrefs.areaCache = new HashMap<>();
                if (StringUtils.isValid(key)) {
                    if (StringUtils.isValid(blackout))
                        LocationPrefs.areaCache.put(key, blackout);
                    else
                        LocationPrefs.areaCache.remove(key);
                }
            }
        } else {
            LocationPrefs.removeAreaCache(key);
        }
        // Flags are recomputed against the last fixed location that is stored, not against a new
        // fix.
        LocationPrefs.updateFlags(context, LocationPrefs.lastFixedLocation);
    }

    /**
     * Processes one post node received at group/scope/areaKey/postKey. It returns early when the
     * node is null, any path part is null, the text yields no secondaryTitle, or isFiltered hides
     * the node. Otherwise it may park the node; if not, it updates the avatar, memory, image, icon
     * and thumbnail caches and sends trend, subscription, metadata and analytics broadcasts.
     * metaSUD acts as the post's version and is checked against PostStore before subscribers are
     * notified.
     */
    public static void handleChannelReceived(Context context, FirebasePubSubNode model, String postKey, String areaKey, String scope, String group) {
        if (model == null)
            return;

        String metaSUD;
        String textSUD = model.getText();
        if ((textSUD != null) && !textSUD.isEmpty())
            metaSUD = RippleUtil.parseFullRecord(textSUD).secondaryTitle;
        else
            metaSUD = null;

        String meta = firstMetaField(model.getMeta());

        // Only the first comma-separated field of the reply is kept and is later paired with the
        // version in the thumbnail cache. Example: reply r7,r8 gives r7.
        String replyEntry = null;
        String replySUD = model.getReply();
        if ((replySUD != null) && !replySUD.isEmpty())
            replyEntry = replySUD.split(",")[0];

        boolean filtered = isFiltered(context, model.getText());

        if ((group == null) || (scope == null) || (areaKey == null) || (postKey == null) || (metaSUD == null) || filtered)
            return;

        boolean cached;

        // Same layout as the path returned by publishLocalPost and publishCityPost, such as
        // public:local:<grid>:<postKey>. deleteByKeyPath rebuilds it the same way, so both methods
        // address the same cache entries.
        String pathKey = group + ":" + scope + ":" + areaKey + ":" + postKey;

        String pathText = model.getText();
        if ((pathText != null) && !pathText.isEmpty()) {
            RippleUtil.FullRecord sudRecord = RippleUtil.parseFullRecord(pathText);
            String shortId = sudRecord.note;
            // A node whose note has no seen posts is parked in the node cache and processing
            // stops there. Otherwise any parked copy is dropped and the node is processed in full.
            if ((shortId != null) && !shortId.isEmpty() && !PostStore.hasSeenPosts(context, sudRecord.note)) {
                PubSubNodeCache.getInstance().pathKeyByNote.put(sudRecord.note, pathKey);
                PubSubNodeCache.getInstance().nodeCache.put(pathKey, model);
                cached = true;
            } else {
                PubSubNodeCache.getInstance().removeNode(pathKey);
                cached = false;
            }
        } else {
            PubSubNodeCache.getInstance().removeNode(pathKey);
            cached = false;
        }

        // nodes kept in the node cache are not processed any further here
        if (cached)
            return;

        long dateAvatar = model.getDate();
        long ttlAvatar = model.getTTL();
        String textAvatar = model.getText();
        // Stored as date:ttl:text for every node that gets this far, whether or not it carries a
        // new version.
        AvatarCache.getInstance().cache.put(pathKey, dateAvatar + ":" + ttlAvatar + ":" + textAvatar);

        Intent intentBroadcastTrends = new Intent(updateTrendsAction);
        LocalBroadcastManager.getInstance(PubSubHelper.appContext).sendBroadcast(intentBroadcastTrends);

        // The memory cache keeps date:postKey of the newest post seen in each area. A node
        // replaces the entry when its date is greater than or equal to the stored one. Example:
        // with stored 500:a, a new node b dated 500 gives 500:b, while one dated 400 leaves it
        // unchanged.
        String areaPath = group + ":" + scope + ":" + areaKey;
        String maxAccessKey = dateAvatar + ":" + postKey;
        if ((MemoryCache.getInstance().memCache.get(areaPath) == null)
                || (dateAvatar >= Long.parseLong(MemoryCache.getInstance().memCache.get(areaPath).toString().split(":")[0]))) {
            MemoryCache.getInstance().memCache.put(areaPath, maxAccessKey);
        }

        // When PostStore already has this version, tag caching and subscriber notification are
        // skipped; the icon and thumbnail steps below still run.
        boolean textExists = PostStore.hasVersion(context, pathKey, metaSUD);
        if (!textExists) {
            long nowDate = model.getDate();
            long nowTTL = model.getTTL();
            String tags = RippleUtil.parseFullRecord(model.getText()).header;
            if ((tags != null) && !tags.equals("")) {
                // Each comma-separated header tag is trimmed and recorded as a key in the message
                // cache with an empty value.
                for (String tag : tags.split(",")) {
                    if (MessageCache.instance == null)
                        MessageCache.instance = new MessageCache();
                    MessageCache.instance.cache.put(tag.trim(), "");
                }
            }

            // The date is in milliseconds and the ttl in seconds: with date 1,000,000 and ttl 60,
            // the node counts as expired once the clock passes 1,060,000. Expired new versions are
            // neither notified nor kept in the image cache.
            boolean nowExpired = (System.currentTimeMillis() > (nowTTL * 1000L + nowDate));
            if (!nowExpired) {
                // When notifyIfSubscribed returns true, the node's metadata is cached and
                // broadcast, or removed from the icon cache if it is empty. When it returns false,
                // the node is kept in the image cache as date:ttl:text instead.
                boolean otherTextExists = PostStore.hasOtherVersion(context, pathKey, metaSUD);
                if (notifyIfSubscribed(model.getText(), pathKey, metaSUD, model.getDate(), model.getTTL(), otherTextExists)) {
                    String metaSUD2 = model.getMeta();
                    if ((metaSUD2 != null) && !metaSUD2.isEmpty()) {
                        IconCache.getInstance().cache.put(pathKey, metaSUD2);
                        broadcastMetadata(metaSUD2, pathKey);
                    } else {
                        IconCache.getInstance().cache.remove(pathKey);
                    }
                } else {
                    ImageCache.getInstance().cache.put(pathKey, model.getDate() + ":" + model.getTTL() + ":" + model.getText());
                }
            }
        }

        // meta is non-null exactly when the node has non-empty metadata. It is re-cached and
        // re-broadcast only when it differs from the icon cache entry, so repeated deliveries of
        // an unchanged node do not repeat the broadcast.
        if (meta != null) {
            boolean cachedIcon = true;
            String metaSUD3 = model.getMeta();
            Object iconData = IconCache.getInstance().cache.get(pathKey);
            if (iconData == null) {
                cachedIcon = false;
            } else {
                String iconKey = iconData.toString();
                if (iconKey.isEmpty() || !(iconKey.equals(metaSUD3)))
                    cachedIcon = false;
            }

            if (!cachedIcon) {
                IconCache.getInstance().cache.put(pathKey, metaSUD3);
                broadcastMetadata(model.getMeta(), pathKey);
            }
        }

        // The thumbnail cache holds version,firstReply for each path, and a missing reply is
        // stored as the text null. A missing entry or a change in either part triggers the
        // analytics broadcast below. Example: stored v1,r7 and new v1,r8 differ, so the broadcast
        // fires.
        boolean cachedRating = true;
        if (ThumbnailCache.instance == null)
            ThumbnailCache.instance = new ThumbnailCache();
        Object ratingData = ThumbnailCache.instance.cache.get(pathKey);
        if (ratingData == null) {
            cachedRating = false;
        } else {
            String ratingKey = ratingData.toString();
            if (ratingKey.isEmpty() || !(ratingKey.equals(metaSUD + "," + replyEntry)))
                cachedRating = false;
        }

        if (!cachedRating) {
            if (ThumbnailCache.instance == null)
                ThumbnailCache.instance = new ThumbnailCache();
            ThumbnailCache.instance.cache.put(pathKey, metaSUD + "," + replyEntry);
        }

        if (!cachedRating) {
            String pathSUD = model.getText();
            long pathSUDs = model.getDate();
            String meta2SUDs = model.getMeta();
            String replySUDs = model.getReply();
            // Analytics go out only for strings RippleUtil accepts and records PostStore considers
            // complete. They carry the raw text, the path, the date, the metadata and the full
            // reply.
            if (RippleUtil.isRippleString(pathSUD) && PostStore.isPostComplete(RippleUtil.parseFullRecord(pathSUD))) {
                Intent intent = new Intent(rcvdMessageAnalyticsAction);
                intent.putExtra("channel_received_text", pathSUD);
                intent.putExtra("channel_received_keypath", pathKey);
                intent.putExtra("channel_received_creation_date", pathSUDs);
                intent.putExtra("channel_received_metadata", meta2SUDs);
                intent.putExtra("channel_received_replydata", replySUDs);
                LocalBroadcastManager.getInstance(PubSubHelper.appContext).sendBroadcast(intent);
            }
        }
    }

    /**
     * Mirrors a service post into the services table of the content provider. A row whose
     * start_version_id is adminKey and whose curr_version_id is the node's secondaryTag means this
     * version is already stored, so it is left as is. Otherwise a complete record is inserted when
     * BrandStore finds no row for adminKey, or written over that row. Metadata is handled
     * separately and stores vote data on the row. userKey is only checked for null here.
     */
    public static void handleServicePost(Context context, FirebasePubSubNode model, String userKey, String adminKey) {
        if (model == null)
            return;

        String metaSUD;
        String textSUD = model.getText();
        if ((textSUD != null) && !textSUD.isEmpty())
            metaSUD = RippleUtil.parseShortRecord(textSUD).secondaryTag;
        else
            metaSUD = null;

        String meta = firstMetaField(model.getMeta());

        if ((userKey == null) || (adminKey == null) || (metaSUD == null))
            return;

        String servicesAction = BrandStore.FORCE_UPDATE_USER_SERVICES;
        String[] projection = {"_id", "start_version_id", "curr_version_id"};
        String[] selectionArgs = {adminKey, metaSUD};
        ContentResolver contentResolver = context.getContentResolver();
        Uri servicesUri = CustomContentProvider.SERVICE_URI;
        Cursor userCursor = contentResolver.query(servicesUri, projection, "start_version_id = ? AND curr_version_id = ?", selectionArgs, null);
        boolean textExists;
        // The cursor is closed on every path, and only whether any row matched is used.
        if (userCursor != null && userCursor.moveToFirst()) {
            int userCount = userCursor.getCount();
            userCursor.moveToFirst();
            userCursor.close();
            textExists = (userCount > 0);
        } else {
            if (userCursor != null)
                userCursor.close();
            textExists = false;
        }

        if (!textExists) {
            String nowSUD = model.getText();
            if (RippleUtil.isRippleString(nowSUD)) {
                RippleUtil.ShortRecord nowRecord = RippleUtil.parseShortRecord(nowSUD);
                if (PostStore.isServiceComplete(nowRecord)) {
                    int rowId = BrandStore.findVersionRowId(context, adminKey);
                    // A negative row id means no row exists for adminKey yet.
                    if (rowId < 0) {
                        PostStore.insertService(context, 1, true,
                                nowRecord.subject, nowRecord.label, nowRecord.headline,
                                nowRecord.footer, nowRecord.body, nowRecord.title,
                                nowRecord.primaryTag, nowRecord.secondaryTag, nowRecord.hasTarget == 1,
                                nowRecord.target, nowRecord.hasExtra == 1, nowRecord.extra, nowRecord.option);
                    } else {
                        PostStore.updateService(context, rowId, 1, true,
                                nowRecord.subject, nowRecord.label, nowRecord.headline,
                                nowRecord.footer, nowRecord.body, nowRecord.title,
                                nowRecord.primaryTag, nowRecord.secondaryTag, nowRecord.hasTarget == 1,
                                nowRecord.target, nowRecord.hasExtra == 1, nowRecord.extra, nowRecord.option);
                    }

                    Intent nowIntentOnlineSuccess = new Intent(BrandStore.USER_RATING_REFRESH);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(nowIntentOnlineSuccess);
                }
            }
        }

        // Metadata needs at least four comma-separated fields: the first is the vote version and
        // the next three form the aggregate. Example: v9,4.5,10,2 stores vote_version_id v9 and
        // vote_details 4.5,10,2; fields after the fourth are ignored.
        if (meta != null) {
            String nowSUD = model.getMeta();
            if (PostStore.isValidEntry(nowSUD)) {
                String[] parts = nowSUD.split(",");
                if (parts.length >= 4) {
                    String refVersionId = parts[0];
                    String refVersionAggregate = parts[1] + "," + parts[2] + "," + parts[3];

                    int rowId = BrandStore.findVersionRowId(context, adminKey);
                    // The vote update and the OWNER_RATING_REFRESH broadcast need a positive row
                    // id. An exception thrown by the update is caught and ignored, and the
                    // broadcast still goes out.
                    if (rowId > 0) {
                        if (rowId > 0) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("vote_version_id", refVersionId);
                                values.put("vote_details", refVersionAggregate);
                                context.getContentResolver().update(ContentUris.withAppendedId(servicesUri, rowId), values, null, null);
                                values.clear();
                            } catch (Exception ignore) {
                            }
                        }

                        Intent textSUDs = new Intent(BrandStore.OWNER_RATING_REFRESH);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(textSUDs);
                    }
                }
            }
        }
    }

    /**
     * Removes every trace of the post at group/scope/areaKey/postKey. It first gathers distinct
     * object ids from share rows of type 2 or 4 for that path, then deletes all share rows for the
     * path, whatever their type. An object that no share row references any more is deleted
     * through PostStore if it has a non-empty title, and its version id is broadcast. Finally the
     * path is dropped from the image, avatar, icon and node caches, and trends are refreshed. Any
     * null part makes the call do nothing.
     */
    public static void deleteByKeyPath(Context context, String postKey, String areaKey, String scope, String group) {
        if ((group == null) || (scope == null) || (areaKey == null) || (postKey == null))
            return;

        String pathKey = group + ":" + scope + ":" + areaKey + ":" + postKey;
        String publishAction = PostStore.publishNoteAction;

        ArrayList<Integer> objectIds = new ArrayList<Integer>();
        objectIds.clear();
        String[] projection = {"object_id"};
        String selection = "key_path = ? AND ( type = ? OR type = ? )";
        String[] selectionArgs = {pathKey, Integer.toString(2), Integer.toString(4)};
        Cursor objectIdCursor = context.getContentResolver().query(CustomContentProvider.SHARE_URI, projection, selection, selectionArgs, null);
        if (objectIdCursor != null && objectIdCursor.moveToFirst()) {
            int objectIdCursorCount = objectIdCursor.getCount();
            objectIdCursor.moveToFirst();
            for (int i = 0; i < objectIdCursorCount; i++) {
                Integer objectId = objectIdCursor.getInt(objectIdCursor.getColumnIndexOrThrow("object_id"));
                if (!objectIds.contains(objectId))
                    objectIds.add(objectId);
                objectIdCursor.moveToNext();
            }
            objectIdCursor.close();
        } else if (objectIdCursor != null) {
            objectIdCursor.close();
        }

        // The ids must be collected before this delete, because the query above selects rows that
        // this call removes.
        selectionArgs = new String[]{pathKey};
        context.getContentResolver().delete(CustomContentProvider.SHARE_URI, "key_path = ?", selectionArgs);

        for (int id : objectIds) {
            boolean found;
            projection = new String[]{"object_id", "key_path", "type", "ver_unique_id"};
            selectionArgs = new String[]{Integer.toString(id)};
            // A remaining share row under any other path keeps the object in place.
            objectIdCursor = context.getContentResolver().query(CustomContentProvider.SHARE_URI, projection, "object_id = ?", selectionArgs, null);
            if (objectIdCursor == null || !objectIdCursor.moveToFirst()) {
                if (objectIdCursor != null)
                    objectIdCursor.close();
                found = false;
            } else {
                int objectIdCursorCount = objectIdCursor.getCount();
                objectIdCursor.close();
                found = (objectIdCursorCount > 0);
            }

            if (found)
                continue;

            String title = null;
            if (id > 0) {
                Uri postUri = ContentUris.withAppendedId(CustomContentProvider.OBJECT_URI, id);
                projection = new String[]{"title"};
                objectIdCursor = context.getContentResolver().query(postUri, projection, null, null, null);
                if (objectIdCursor == null || !objectIdCursor.moveToFirst()) {
                    if (objectIdCursor != null)
                        objectIdCursor.close();
                    title = null;
                } else {
                    title = objectIdCursor.getString(objectIdCursor.getColumnIndexOrThrow("title"));
                    objectIdCursor.close();
                }
            }

            // The version id is read before deletePost so the broadcast can carry it. Objects with
            // a null or empty title, which includes every id of 0 or below, are left in place.
            String versionId = PostStore.getPostVersionId(context, id);
            if ((title != null) && !title.equalsIgnoreCase("")) {
                PostStore.deletePost(context, id, true);
                Intent intent = new Intent(PostStore.onlineDeleteUpdateAction);
                intent.putExtra("curr_version_id", versionId);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }

        ImageCache.getInstance().cache.remove(pathKey);
        AvatarCache.getInstance().cache.remove(pathKey);
        IconCache.getInstance().cache.remove(pathKey);
        PubSubNodeCache.getInstance().removeNode(pathKey);

        Intent intentBroadcastTrends = new Intent(updateTrendsAction);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentBroadcastTrends);
    }

    /**
     * In-memory counterpart of handleServicePost: records are kept in the document cache under
     * userKey:adminKey instead of the content provider. Expired nodes are ignored, and a cached
     * record with the same secondaryTag is not replaced. A complete new record is stored and
     * triggers FORCE_UPDATE_USER_SERVICES. Metadata updates the note and reference of the cached
     * record and sends USER_RATING_REFRESH; when no record is cached, the metadata is dropped.
     */
    public static void handleNodeUpdate(Context context, FirebasePubSubNode model, String userKey, String adminKey) {
        if (model == null)
            return;

        String metaSUD;
        String textSUD = model.getText();
        if ((textSUD != null) && !textSUD.isEmpty())
            metaSUD = RippleUtil.parseShortRecord(textSUD).secondaryTag;
        else
            metaSUD = null;

        String meta = firstMetaField(model.getMeta());

        if ((userKey == null) || (adminKey == null) || (metaSUD == null))
            return;

        long nowDate = model.getDate();
        long nowTtl = model.getTTL();
        boolean nowExpired = (System.currentTimeMillis() > (nowTtl * 1000L + nowDate));
        if (nowExpired)
            return;

        String servicesAction = BrandStore.FORCE_UPDATE_USER_SERVICES;
        String versionId = userKey + ":" + adminKey;

        boolean textExists = false;
        if (DocumentCache.getInstance().cache.snapshot().containsKey(versionId)) {
            RippleUtil.ShortRecord value = (RippleUtil.ShortRecord) DocumentCache.getInstance().cache.get(versionId);
            if ((value != null) && metaSUD.equals(value.secondaryTag))
                textExists = true;
        }

        if (!textExists) {
            String nowSUD = model.getText();
            if (RippleUtil.isRippleString(nowSUD)) {
                RippleUtil.ShortRecord nowRecord = RippleUtil.parseShortRecord(nowSUD);
                if (PostStore.isServiceComplete(nowRecord)) {
                    // The record object stored here is the one the metadata branch below later
                    // fetches and changes in place.
                    DocumentCache.getInstance().cache.put(userKey + ":" + adminKey, nowRecord);

                    Intent nowIntentOnlineSuccess = new Intent(BrandStore.FORCE_UPDATE_USER_SERVICES);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(nowIntentOnlineSuccess);
                }
            }
        }

        if (meta != null) {
            String nowSUD = model.getMeta();
            if (PostStore.isValidEntry(nowSUD)) {
                String[] parts = nowSUD.split(",");
                if (parts.length >= 4) {
                    String refVersionId = parts[0];
                    String refVersionAggregate = parts[1] + "," + parts[2] + "," + parts[3];

                    String versionKey = userKey + ":" + adminKey;
                    if (DocumentCache.getInstance().cache.snapshot().containsKey(versionKey)) {
                        RippleUtil.ShortRecord value = (RippleUtil.ShortRecord) DocumentCache.getInstance().cache.get(versionKey);
                        if (value != null) {
                            value.note = refVersionId;
                            value.reference = refVersionAggregate;

                            Intent textSUDs = new Intent(BrandStore.USER_RATING_REFRESH);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(textSUDs);
                        }
                    }
                }
            }
        }
    }

    /**
     * Attaches a persistent listener to users/<userId>/<userNameKey>, so the callback runs now and
     * again on every later change. A missing or null value is replaced by writing defaultName, and
     * the callback is given defaultName. Returns false when not initialized or when userId is null
     * or empty. No reference to the listener is kept in this class.
     */
    public static boolean addUserNameListener(String userId, String userNameKey, String defaultName, UserFieldCallback callback) {
        if (!initialized)
            return false;

        if ((userId != null) && !userId.isEmpty()) {
            Query temp = rootRef.child("users").child(userId).child(userNameKey);
            ValueEventListener listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists() && (dataSnapshot.getValue() != null)) {
                        String username = dataSnapshot.getValue(String.class);
                        if (callback != null)
                            callback.onSuccess(userId, username);
                    } else {
                        PubSubHelper.rootRef.child("users").child(userId).child(userNameKey).setValue(defaultName);
                        if (callback != null)
                            callback.onSuccess(userId, defaultName);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if (callback != null)
                        callback.onFailure(userId);
                }
            };
            temp.addValueEventListener(listener);
            return true;
        }
        return false;
    }

    /**
     * Publishes a post under a grid key at the given precision mode; for example, mode 500 keeps
     * three digits rounded to a step of 5. Public posts go to posts/city/<grid>/<pushKey> and
     * others to posts/group/<type>/city/<grid>/<pushKey>, with push() generating the unique key.
     * The returned group:scope:grid:postKey string is the key path used by handleChannelReceived
     * and deleteByKeyPath. type must not be null.
     */
    public static String publishCityPost(double latitude, double longitude, int location, String type, String user, String title, String channel, long createdAt) {
        if (!initialized)
            return null;

        String key = toMgrs(latitude, longitude, getDigits(location), getStep(location));
        if (key == null)
            return null;

        FirebasePubSubMessage model = new FirebasePubSubMessage(user, title, channel, ServerValue.TIMESTAMP, createdAt);
        String value;
        if (type.equals("public")) {
            String postKey = rootRef.child("posts").child("city").child(key).push().getKey();
            DatabaseReference temp2 = rootRef.child("posts").child("city").child(key).child(postKey);
            temp2.setValue(model);
            value = "public:city:" + key + ":" + postKey;
        } else {
            String postKey = rootRef.child("posts").child("group").child(type).child("city").child(key).push().getKey();
            DatabaseReference temp2 = rootRef.child("posts").child("group").child(type).child("city").child(key).child(postKey);
            temp2.setValue(model);
            value = type + ":" + "city" + ":" + key + ":" + postKey;
        }

        return value;
    }

    /**
     * Works like publishCityPost but under the local scope. The two differ only in that path
     * segment and in the scope part of the returned key path. Example: mode 1000 keeps two digits
     * with step 1.
     */
    public static String publishLocalPost(double latitude, double longitude, int location, String type, String user, String title, String channel, long createdAt) {
        if (!initialized)
            return null;

        String key = toMgrs(latitude, longitude, getDigits(location), getStep(location));
        if (key == null)
            return null;

        FirebasePubSubMessage model = new FirebasePubSubMessage(user, title, channel, ServerValue.TIMESTAMP, createdAt);
        String value;
        if (type.equals("public")) {
            String postKey = rootRef.child("posts").child("local").child(key).push().getKey();
            DatabaseReference temp2 = rootRef.child("posts").child("local").child(key).child(postKey);
            temp2.setValue(model);
            value = "public:local:" + key + ":" + postKey;
        } else {
            String postKey = rootRef.child("posts").child("group").child(type).child("local").child(key).push().getKey();
            DatabaseReference temp2 = rootRef.child("posts").child("group").child(type).child("local").child(key).child(postKey);
            temp2.setValue(model);
            value = type + ":" + "local" + ":" + key + ":" + postKey;
        }

        return value;
    }

    /**
     * Writes a public service post at posts/service/<admin>/services/<postKey>, using the caller's
     * key rather than a pushed one, so publishing the same key again overwrites it. Any type other
     * than public, or a null admin, writes nothing and returns null. The returned path has five
     * parts, unlike the four-part paths of the location posts.
     */
    public static String publishServicePost(String type, String admin, String postKey, String user, String title, String channel, long createdAt) {
        if (!initialized)
            return null;

        if (admin != null) {
            FirebasePubSubMessage model = new FirebasePubSubMessage(user, title, channel, ServerValue.TIMESTAMP, createdAt);
            if (type.equals("public")) {
                DatabaseReference temp2 = rootRef.child("posts").child("service").child(admin).child("services").child(postKey);
                temp2.setValue(model);
                return "public:service:" + admin + ":" + "services" + ":" + postKey;
            }
        }

        return null;
    }

    /**
     * Adds points to users/<userId>/points in a transaction, so concurrent increments are retried
     * rather than overwritten; a missing value starts at points. Example: stored 10 and points -3
     * commits 7. A zero delta returns false without writing. The callback gets the committed
     * total, or onFailure when the transaction did not commit or left no value.
     */
    public static boolean addPoints(String userId, int points, PointsCallback callback) {
        if (!initialized)
            return false;

        if ((userId != null) && !userId.isEmpty()) {
            if (points == 0)
                return false;

            rootRef.child("users").child(userId).child("points").runTransaction(new Transaction.Handler() {
                @Override
                public Transaction.Result doTransaction(MutableData mutableData) {
                    mutableData.setValue(mutableData.getValue() != null ? mutableData.getValue(Integer.class) + points : points);
                    return Transaction.success(mutableData);
                }

                @Override
                public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {
                    if (committed && (currentData != null) && (currentData.getValue() != null)) {
                        int newPoints = currentData.getValue(Integer.class);
                        if (callback != null)
                            callback.onSuccess(userId, newPoints);
                    } else {
                        if (callback != null)
                            callback.onFailure(userId);
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Folds one rating into the string at users/<userId>/rating with RatingUpdater.computeRating
     * inside a transaction. A missing or empty value is treated as 0.0,0,0,0, the same default
     * that observeRating writes. A null or empty rating or userId returns false.
     */
    public static boolean addRating(String userId, String rating, RatingCallback callback) {
        if (!initialized)
            return false;

        if ((userId != null) && !userId.isEmpty() && (rating != null) && !rating.isEmpty()) {
            rootRef.child("users").child(userId).child("rating").runTransaction(new Transaction.Handler() {
                @Override
                public Transaction.Result doTransaction(MutableData mutableData) {
                    String value = mutableData.getValue(String.class);
                    mutableData.setValue((value != null) && !value.isEmpty()
                            ? RatingUpdater.computeRating(value, rating)
                            : RatingUpdater.computeRating("0.0,0,0,0", rating));
                    return Transaction.success(mutableData);
                }

                @Override
                public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {
                    if (committed && (currentData != null)) {
                        String newRating = currentData.getValue(String.class);
                        if (callback != null)
                            callback.onSuccess(userId, newRating);
                    } else {
                        if (callback != null)
                            callback.onFailure(userId);
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Keeps users/<userId>/stats as cursors,challenges followed by any further fields, and adds
     * the deltas in a transaction. Each total is clamped at 0, and fields after the second are
     * copied unchanged. Example: 5,2,x with cursors 1 and challenges -3 becomes 6,0,x. A stored
     * value with fewer than two fields restarts from 0,0, and a missing value becomes the clamped
     * deltas themselves. A non-numeric field makes Integer.parseInt throw inside the transaction.
     */
    public static boolean addStats(String userId, int cursors, int challenges, StatsValueCallback callback) {
        if (!initialized)
            return false;

        if ((userId != null) && !userId.isEmpty()) {
            rootRef.child("users").child(userId).child("stats").runTransaction(new Transaction.Handler() {
                @Override
                public Transaction.Result doTransaction(MutableData mutableData) {
                    String value = mutableData.getValue(String.class);
                    String newStats;
                    if ((value != null) && !value.isEmpty()) {
                        String[] values = value.split(",");
                        int cursors0;
                        int challenges0;
                        if (values.length >= 2) {
                            cursors0 = Integer.parseInt(values[0]);
                            challenges0 = Integer.parseInt(values[1]);
                        } else {
                            cursors0 = 0;
                            challenges0 = 0;
                        }
                        int cursorsP = cursors0 + cursors;
                        int challengesP = challenges0 + challenges;
                        newStats = (cursorsP < 0 ? 0 : cursorsP) + "," + (challengesP >= 0 ? challengesP : 0);
                        for (int i = 2; i < values.length; i++) {
                            newStats = newStats + "," + values[i];
                        }
                    } else {
                        newStats = (cursors < 0 ? 0 : cursors) + "," + (challenges >= 0 ? challenges : 0);
                    }
                    mutableData.setValue(newStats);
                    return Transaction.success(mutableData);
                }

                @Override
                public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {
                    // the outcome is reported to the caller's callback
                    StatsValueCallback listener = callback;
                    if (committed && (currentData != null)) {
                        String stats = currentData.getValue(String.class);
                        if (listener != null)
                            listener.onSuccess(userId, stats);
                    } else {
                        if (listener != null)
                            listener.onFailure(userId);
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Returns the first comma-separated field, or null for null or empty input. Example:
     * v9,4.5,10,2 gives v9.
     */
    public static String firstMetaField(String meta) {
        if ((meta != null) && !meta.isEmpty())
            return meta.split(",")[0];
        return null;
    }

    /**
     * Maps a precision mode to the rounding step that toMgrs applies to the digits it keeps. The
     * listed multiples of 10, 100, 1000 and 10000 give their leading digit, and any other value
     * gives 1. Example: 500 gives 5, 20000 gives 2, 1000 gives 1 and 250 gives 1.
     */
    public static int getStep(int mode) {
        int ret = 1;
        switch (mode) {
            case 10000:
            case 20000:
                ret = mode / 10000;
                break;
            case 1000:
            case 2000:
            case 3000:
            case 4000:
            case 5000:
            case 6000:
            case 7000:
            case 8000:
            case 9000:
                ret = mode / 1000;
                break;
            case 100:
            case 200:
            case 300:
            case 400:
            case 500:
            case 600:
            case 700:
            case 800:
            case 900:
                ret = mode / 100;
                break;
            case 10:
            case 20:
            case 30:
            case 40:
            case 50:
            case 60:
            case 70:
            case 80:
            case 90:
                ret = mode / 10;
                break;
            default:
                ret = 1;
        }
        return ret;
    }

    /**
     * Maps the same modes to the number of leading easting and northing digits toMgrs keeps: 1 for
     * 10000 and 20000, 2 for the thousands, 3 for the hundreds, 4 for the tens and 5 otherwise.
     * Example: mode 90 keeps four digits, and getStep rounds them to multiples of 9.
     */
    public static int getDigits(int mode) {
        int ret = 5;
        switch (mode) {
            case 10000:
            case 20000:
                ret = 1;
                break;
            case 1000:
            case 2000:
            case 3000:
            case 4000:
            case 5000:
            case 6000:
            case 7000:
            case 8000:
            case 9000:
                ret = 2;
                break;
            case 100:
            case 200:
            case 300:
            case 400:
            case 500:
            case 600:
            case 700:
            case 800:
            case 900:
                ret = 3;
                break;
            case 10:
            case 20:
            case 30:
            case 40:
            case 50:
            case 60:
            case 70:
            case 80:
            case 90:
                ret = 4;
                break;
            default:
                ret = 5;
        }
        return ret;
    }

    /**
     * Used by reportIssue; toMgrs repeats the same initialized check.
     */
    public static String toMgrsAt(double latitude, double longitude, int mode) {
        if (!initialized)
            return null;

        return toMgrs(latitude, longitude, getDigits(mode), getStep(mode));
    }

    /**
     * Reads tags/<tag> once and deserializes it as FirebasePubSubTag. count is not used here and
     * is handed back unchanged. A missing tag, a null value and a cancelled read all end in
     * onFailure.
     */
    public static boolean observeTag(String tag, int count, TagCallback callback) {
        if (!initialized)
            return false;

        if ((tag != null) && !tag.isEmpty()) {
            rootRef.child("tags").child(tag).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists() && (dataSnapshot.getValue() != null)) {
                        FirebasePubSubTag model = dataSnapshot.getValue(FirebasePubSubTag.class);
                        if (callback != null)
                            callback.onSuccess(tag, count, model);
                    } else {
                        if (callback != null)
                            callback.onFailure(tag);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if (callback != null)
                        callback.onFailure(tag);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * One-shot form of addUserNameListener: the callback fires once. A missing value is written as
     * defaultName and reported as success rather than failure.
     */
    public static boolean observeUserName(String userId, String userNameKey, String defaultName, UserFieldCallback callback) {
        if (!initialized)
            return false;

        if ((userId != null) && !userId.isEmpty()) {
            rootRef.child("users").child(userId).child(userNameKey).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists() && (dataSnapshot.getValue() != null)) {
                        String username = dataSnapshot.getValue(String.class);
                        if (callback != null)
                            callback.onSuccess(userId, username);
                    } else {
                        PubSubHelper.rootRef.child("users").child(userId).child(userNameKey).setValue(defaultName);
                        if (callback != null)
                            callback.onSuccess(userId, defaultName);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if (callback != null)
                        callback.onFailure(userId);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Looks up the user id stored at phone_number/<phoneNumber>. A missing entry is reported
     * through onSuccess with the marker text user_id_does_not_exist, so callers must compare
     * against it; onFailure means only a cancelled read.
     */
    public static boolean observePhoneNumber(String phoneNumber, PhoneCallback callback) {
        if (!initialized)
            return false;

        if ((phoneNumber != null) && !phoneNumber.isEmpty()) {
            rootRef.child("phone_number").child(phoneNumber).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists() && (dataSnapshot.getValue() != null)) {
                        String userId = dataSnapshot.getValue(String.class);
                        if (callback != null)
                            callback.onSuccess(phoneNumber, userId);
                    } else {
                        if (callback != null)
                            callback.onSuccess(phoneNumber, "user_id_does_not_exist");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if (callback != null)
                        callback.onFailure(phoneNumber);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Reads users/<userId>/rating once. A missing value is set to 0.0,0,0,0 in the database and
     * reported as success with that value.
     */
    public static boolean observeRating(String userId, RatingValueCallback callback) {
        if (!initialized)
            return false;

        if ((userId != null) && !userId.isEmpty()) {
            rootRef.child("users").child(userId).child("rating").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists() && (dataSnapshot.getValue() != null)) {
                        String rating = dataSnapshot.getValue(String.class);
                        if (callback != null)
                            callback.onSuccess(userId, rating);
                    } else {
                        DatabaseReference temp2 = PubSubHelper.rootRef.child("users").child(userId).child("rating");
                        temp2.setValue("0.0,0,0,0");
                        if (callback != null)
                            callback.onSuccess(userId, "0.0,0,0,0");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if (callback != null)
                        callback.onFailure(userId);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Reads posts/service/<adminKey>/profile once. A missing profile is reported as success with a
     * null model, so callbacks must handle null.
     */
    public static boolean observeServiceProfile(String adminKey, ServiceProfileCallback callback) {
        if (!initialized)
            return false;

        if ((adminKey != null) && !adminKey.isEmpty()) {
            rootRef.child("posts").child("service").child(adminKey).child("profile").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists() && (dataSnapshot.getValue() != null)) {
                        FirebasePubSubServicesProfile model = dataSnapshot.getValue(FirebasePubSubServicesProfile.class);
                        if (callback != null)
                            callback.onSuccess(adminKey, model);
                    } else {
                        if (callback != null)
                            callback.onSuccess(adminKey, null);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if (callback != null)
                        callback.onFailure(adminKey);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Reads users/<userId>/stats once. A missing value is written as 0,0 and reported as success,
     * which matches the two-field layout that addStats maintains.
     */
    public static boolean observeStats(String userId, StatsCallback callback) {
        if (!initialized)
            return false;

        if ((userId != null) && !userId.isEmpty()) {
            rootRef.child("users").child(userId).child("stats").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists() && (dataSnapshot.getValue() != null)) {
                        String stats = dataSnapshot.getValue(String.class);
                        if (callback != null)
                            callback.onSuccess(userId, stats);
                    } else {
                        DatabaseReference temp2 = PubSubHelper.rootRef.child("users").child(userId).child("stats");
                        temp2.setValue("0,0");
                        if (callback != null)
                            callback.onSuccess(userId, "0,0");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if (callback != null)
                        callback.onFailure(userId);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Reads users/<userId>/status as an integer, then chains observeStatusDate to pair it with the
     * time it last changed. If the date read fails, success is still reported, using the local
     * clock. A missing status is written as 0 with a server timestamp for status_date, and the
     * callback gets the local clock time, which can differ from the stored server time.
     */
    public static boolean observeStatus(String userId, UserStatusCallback callback) {
        if (!initialized)
            return false;

        if ((userId != null) && !userId.isEmpty()) {
            rootRef.child("users").child(userId).child("status").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists() && (dataSnapshot.getValue() != null)) {
                        Integer status = dataSnapshot.getValue(Integer.class);
                        PubSubHelper.observeStatusDate(userId, new StatusDateCallback() {
                            @Override
                            public void onSuccess(String key, long dateChanged) {
                                if (callback != null)
                                    callback.onSuccess(key, status, dateChanged);
                            }

                            @Override
                            public void onFailure(String key) {
                                if (callback != null)
                                    callback.onSuccess(key, status, System.currentTimeMillis());
                            }
                        });
                    } else {
                        long createdAt = System.currentTimeMillis();
                        PubSubHelper.rootRef.child("users").child(userId).child("status_date").setValue(ServerValue.TIMESTAMP);
                        PubSubHelper.rootRef.child("users").child(userId).child("status").setValue(0);
                        if (callback != null)
                            callback.onSuccess(userId, 0, createdAt);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if (callback != null)
                        callback.onFailure(userId);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Reads users/<userId>/status_date once. The stored value is cast to Long, so it must be a
     * number. When it is missing, a server timestamp is written and the local clock time is
     * reported instead.
     */
    public static boolean observeStatusDate(String userId, StatusDateCallback callback) {
        if (!initialized)
            return false;

        if ((userId != null) && !userId.isEmpty()) {
            rootRef.child("users").child(userId).child("status_date").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    long createdAt;
                    if (dataSnapshot.exists() && (dataSnapshot.getValue() != null)) {
                        createdAt = (Long) dataSnapshot.getValue();
                    } else {
                        createdAt = System.currentTimeMillis();
                        PubSubHelper.rootRef.child("users").child(userId).child("status_date").setValue(ServerValue.TIMESTAMP);
                    }
                    if (callback != null)
                        callback.onSuccess(userId, createdAt);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if (callback != null)
                        callback.onFailure(userId);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Checks the follow lists. Public posts match prefKey directly in localPosts or cityPosts, and
     * group posts match type:prefKey in localGroupPosts or cityGroupPosts. Example: userKey team1,
     * adminKey local and prefKey k look for team1:k. Scopes other than local and city never match,
     * and a null userKey or adminKey throws NullPointerException.
     */
    public static boolean isSubscribed(String userKey, String adminKey, String prefKey) {
        if (!initialized)
            return false;

        if (userKey.equals("public")) {
            if (adminKey.equals("local")) {
                if ((localPosts != null) && localPosts.contains(prefKey))
                    return true;
            } else if (adminKey.equals("city")) {
                if ((cityPosts != null) && cityPosts.contains(prefKey))
                    return true;
            }
        } else if (adminKey.equals("local")) {
            if ((localGroupPosts != null) && localGroupPosts.contains(userKey + ":" + prefKey))
                return true;
        } else if (adminKey.equals("city")) {
            if ((cityGroupPosts != null) && cityGroupPosts.contains(userKey + ":" + prefKey))
                return true;
        }

        return false;
    }

    /**
     * Broadcasts a received post when the user subscribes to its author's channel or to one of its
     * tags, and returns whether the caller should treat the node as handled. With no subscriptions
     * at all, it returns false. With subscriptions, it returns true for text RippleUtil rejects,
     * for incomplete records, for any match, and for authors in blockedUsers or mutedUsers. It
     * returns false only for a complete, unmatched post from an author who is not blocked.
     */
    public static boolean notifyIfSubscribed(String text, String pathKey, String version, long dateChannel, long ttlChannel, boolean isUpdate) {
        boolean handled = false;

        if ((subscribedTags.size() > 0) || (subscribedChannels.size() > 0)) {
            if (RippleUtil.isRippleString(text)) {
                RippleUtil.FullRecord record = RippleUtil.parseFullRecord(text);
                if (!PostStore.isPostComplete(record))
                    return true;

                String[] tags = record.header.split(",");

                boolean present;
                boolean blocked;
                // Author checks apply only to records with mode 1, whose payload is compared with
                // the channel and block lists; other records can match by tag alone.
                if (record.mode == 1) {
                    present = subscribedChannels.contains(record.payload);
                    blocked = blockedUsers.contains(record.payload) || mutedUsers.contains(record.payload);
                } else {
                    blocked = false;
                    present = false;
                }

                // A blocked or muted author skips the tag search, but an author already matched
                // through subscribedChannels is still broadcast.
                if (!present && !blocked) {
                    for (String tag : tags) {
                        if (tag != null) {
                            tag = tag.trim();
                            if (!tag.isEmpty() && subscribedTags.contains(tag)) {
                                present = true;
                                break;
                            }
                        }
                    }
                }

                if (present) {
                    Intent intent = new Intent(rcvdLocalMessagesAction);
                    intent.putExtra("channel_received_text", text);
                    intent.putExtra("channel_received_keypath", pathKey);
                    intent.putExtra("channel_received_timestamp", version);
                    intent.putExtra("channel_received_creation_date", dateChannel);
                    intent.putExtra("channel_received_ttl_secs", ttlChannel);
                    intent.putExtra("channel_received_is_existing", isUpdate);
                    LocalBroadcastManager.getInstance(PubSubHelper.appContext).sendBroadcast(intent);
                    handled = true;
                }

                if (!blocked)
                    return handled;
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Drops metadata that PostStore.isValidEntry rejects; otherwise sends it with its key path to
     * rcvdMessageMetadataAction receivers.
     */
    public static void broadcastMetadata(String meta, String pathKey) {
        if (!PostStore.isValidEntry(meta))
            return;

        Intent intent = new Intent(rcvdMessageMetadataAction);
        intent.putExtra("channel_received_metadata", meta);
        intent.putExtra("channel_received_keypath", pathKey);
        LocalBroadcastManager.getInstance(PubSubHelper.appContext).sendBroadcast(intent);
    }

    /**
     * Replaces the contents of the channel list in place, trimming each key and skipping null and
     * empty ones; duplicates are kept. Does nothing while not initialized, and needs both keys and
     * subscribedChannels to be non-null.
     */
    public static void setSubscribedChannels(List<String> keys) {
        if (!initialized)
            return;

        subscribedChannels.clear();
        for (String key : keys) {
            if (key != null) {
                key = key.trim();
                if (!key.isEmpty()) {
                    subscribedChannels.add(key);
                }
            }
        }
    }

    /**
     * Adjusts the shared counter at presence/<userId> in a transaction, and removes the node
     * instead of storing a result of 0 or below. Example: stored 1 with delta -1 removes the node,
     * so onComplete sees no value and, with no error, reports 0 through onSuccess. A zero delta
     * returns false without writing.
     */
    public static boolean addPresence(String userId, int delta, PresenceCallback callback) {
        if (!initialized)
            return false;

        if ((userId != null) && !userId.isEmpty()) {
            if (delta == 0)
                return false;

            rootRef.child("presence").child(userId).runTransaction(new Transaction.Handler() {
                @Override
                public Transaction.Result doTransaction(MutableData mutableData) {
                    int presence;
                    if ((mutableData != null) && (mutableData.getValue() != null))
                        presence = mutableData.getValue(Integer.class) + delta;
                    else
                        presence = delta;

                    // the node is removed once nobody is present
                    if (presence > 0)
                        mutableData.setValue(presence);
                    else
                        mutableData.setValue(null);
                    return Transaction.success(mutableData);
                }

                @Override
                public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {
                    if (committed && (currentData != null) && (currentData.getValue() != null)) {
                        int presence = currentData.getValue(Integer.class);
                        if (callback != null)
                            callback.onSuccess(userId, presence);
                    } else {
                        if (callback != null) {
                            if (databaseError == null)
                                callback.onSuccess(userId, 0);
                            else
                                callback.onFailure(userId);
                        }
                    }
                }
            });
            return true;
        }
        return false;
    }

    public interface TransactionHandler {
    }

    /**
     * Receives the counter after addPresence completes, or 0 when the node was removed.
     */
    public interface PresenceCallback {
        void onSuccess(String userId, int value);

        void onFailure(String userId);
    }

    public interface ServiceListener {
    }

    public interface ReportListener {
    }

    public interface MetaListener {
    }

    public interface PostListener {
    }

    public interface DataListener {
    }

    /**
     * count is the value passed to observeTag, returned unchanged.
     */
    public interface TagCallback {
        void onSuccess(String tag, int count, FirebasePubSubTag model);

        void onFailure(String tag);
    }

    /**
     * userId may be the marker text user_id_does_not_exist.
     */
    public interface PhoneCallback {
        void onFailure(String phone);

        void onSuccess(String phone, String userId);
    }

    public interface ChannelListener {
    }

    public interface ChannelStore {
    }

    public interface UserFieldCallback {
        void onSuccess(String userId, String value);

        void onFailure(String userId);
    }

    public interface UserNameCallback {
        void onSuccess(String userId, String name);

        void onFailure(String userId);
    }

    public interface UserTextCallback {
        void onSuccess(String userId, String value);

        void onFailure(String userId);
    }

    public interface LabelCallback {
        void onFailure(String code);

        void onSuccess(String code, String labelName);
    }

    public interface ServiceNameCallback {
        void onFailure(String adminKey);

        void onSuccess(String adminKey, String name);
    }

    public interface StatsListener {
    }

    public interface BatchListener {
    }

    public interface PointsCallback {
        void onFailure(String userId);

        void onSuccess(String userId, int value);
    }

    public interface CountCallback {
        void onSuccess(String key, int value);

        void onFailure(String key);
    }

    /**
     * createdAt is the status_date read by observeStatusDate, or the local clock when that read
     * fails or no status existed.
     */
    public interface UserStatusCallback {
        void onFailure(String userId);

        void onSuccess(String userId, int status, long createdAt);
    }

    public interface StatusDateCallback {
        void onSuccess(String status, long dateChanged);

        void onFailure(String status);
    }

    public interface NameCallback {
        void onSuccess(String key, String name);

        void onFailure(String key);
    }

    /**
     * value is the full cursors,challenges string committed by addStats.
     */
    public interface StatsValueCallback {
        void onSuccess(String key, String value);

        void onFailure(String key);
    }

    public interface StatsCallback {
        void onFailure(String userId);

        void onSuccess(String userId, String stats);
    }

    public interface RatingCallback {
        void onFailure(String userId);

        void onSuccess(String userId, String rating);
    }

    public interface RatingValueCallback {
        void onFailure(String userId);

        void onSuccess(String userId, String rating);
    }

    /**
     * model is null when no profile is stored.
     */
    public interface ServiceProfileCallback {
        void onSuccess(String serviceKey, FirebasePubSubServicesProfile model);

        void onFailure(String serviceKey);
    }
}
