/*
 * Keeps location settings in the app's private shared preferences and holds process-wide static
 * location state. Saved points are stored as "lat,lon" strings rounded to six decimals with a
 * US-symbol DecimalFormat. The matching getters split these strings back and return null when
 * nothing is stored. updateFlags turns the cached areas that contain a position into a bit set in
 * notificationFlags, which isMessageAllowed, isTypeAllowed and hasRangeFilter then read, so the
 * filters reflect only the last updateFlags call. Saving a fixed location or toggling live
 * location sends CURRENT_LOCATION_CHANGED through LocalBroadcastManager, and a change in flags
 * sends LOCATION_PERMISSION_CHANGED.
 */
package app.location;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;
import com.garranix.ripple.R;

import app.label.LabelHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.ixnoto.android.utils.StringUtils;

public class LocationPrefs {

  /**
   * Intent action strings are prefixed with the simple class name, giving for example
   * "LocationPrefs.local_range_changed".
   */
  public static final String LOCAL_RANGE_CHANGED = LocationPrefs.class.getSimpleName() + ".local_range_changed";
  public static final String CURRENT_LOCATION_CHANGED = LocationPrefs.class.getSimpleName() + ".current_location_changed";
  public static final String LOCATION_PERMISSION_CHANGED = LocationPrefs.class.getSimpleName() + ".location_permission_changed";
  public static final String TAG = LocationPrefs.class.getSimpleName();

  /**
   * Fixed location types, as saved by saveFixedLocationType.
   */
  public static final int HOME = 2;
  public static final int WORK = 3;
  public static final int PARENTS = 4;
  /**
   * Greatest distance between a picked home or work location and the current location.
   */
  public static final int MAX_FIXED_LOCATION_DISTANCE_FROM_CURRENT_LOCATION_METERS = 200;

  public static Location lastLocation = null;
  public static Location lastFixedLocation = null;
  public static int rangeMeters = 100000;
  /**
   * Maps a key to the ':'-separated area list described at updateFlags; it stays null until
   * removeAreaCache first creates it, and updateFlags treats null or empty as having no areas.
   */
  public static Map<String, String> areaCache = null;
  /**
   * Bit set of blocked label ratings, written in this class only by updateFlags; 0 lets every
   * message through and 0xffff blocks every one in the filters below.
   */
  public static int notificationFlags = 0;

  /**
   * The distance is truncated to whole meters before comparing, so 100.9 m counts as within a 100
   * m range; a null on either side gives false.
   */
  public static boolean isWithinRange(Location refPos, Location pos, int rangeMeters, boolean ifNoAccuracy) {
    return refPos != null && pos != null && (int) refPos.distanceTo(pos) <= rangeMeters;
  }

  /**
   * Rounds to six decimals before comparing with the stored value, so saving the same point again
   * leaves parents_loc_update_time untouched.
   */
  public static void saveParentsLocation(final Context context, LatLng position) {
    DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.US);
    dfs.setDecimalSeparator('.');
    // US symbols with '.' as the separator let Double.parseDouble read the formatted text back
    // whatever the device locale; for example 52.1234567 formats as "52.123457".
    DecimalFormat decimalFormat = new DecimalFormat("#.######", dfs);
    double latitude = Double.parseDouble(decimalFormat.format(position.latitude));
    double longitude = Double.parseDouble(decimalFormat.format(position.longitude));

    // getFixedParentsLocation returns null when nothing is stored, and a new LatLng never equals
    // null, so the first save always records a time.
    if (!new LatLng(latitude, longitude).equals(getFixedParentsLocation(context))) {
      long time = System.currentTimeMillis();
      SharedPreferences.Editor p = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE).edit();
      p.putLong("parents_loc_update_time", time);
      p.apply();
    }
    // The location itself is written on every call; only the time stamp depends on the comparison
    // above.
    String locationStr = latitude + "," + longitude;

    SharedPreferences.Editor p = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE).edit();
    p.remove("fixed_parents_location");
    p.putString("fixed_parents_location", locationStr);
    p.apply();
  }

  // Each cached area holds "lat,lon,range,flags" entries separated by ':'
  public static int updateFlags(Context context, Location pos) {
    int rangeFlags = 0;
    if (areaCache != null && !areaCache.isEmpty()) {
      for (Map.Entry<String, String> entry : areaCache.entrySet()) {
        String value = entry.getValue();
        for (String v : value.split(":")) {
          // Only pieces that contain a comma are parsed, and such a piece needs four numeric
          // fields; otherwise the split index or the number parse throws.
          if (!v.isEmpty() && v.contains(",")) {
            double lat = Double.parseDouble(v.split(",")[0].trim());
            double lon = Double.parseDouble(v.split(",")[1].trim());
            int k = Integer.parseInt(v.split(",")[2].trim());
            int f = Integer.parseInt(v.split(",")[3].trim());
            // A Location with an empty provider carries just the area center for the distance
            // check.
            Location refPos = new Location("");
            refPos.setLatitude(lat);
            refPos.setLongitude(lon);
            if (LocationPrefs.isWithinRange(refPos, pos, k, true)) {
              rangeFlags |= f;
            }
          }
        }
      }
    }
    // The broadcast goes out only when the bit set changes, so repeated calls at the same place
    // stay silent; with pos null every range test fails and the flags fall to 0.
    if (notificationFlags != rangeFlags) {
      notificationFlags = rangeFlags;
      Intent intent = new Intent(LocationPrefs.LOCATION_PERMISSION_CHANGED);
      LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    return notificationFlags;
  }

  /**
   * Parses the stored "lat,lon" string; an absent key reads as empty and yields null.
   */
  public static LatLng getFixedHomeLocation(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
    String value = prefs.getString("fixed_home_location", "");
    if (!value.isEmpty() && value.contains(",")) {
      double latitude = Double.parseDouble(value.split(",")[0].trim());
      double longitude = Double.parseDouble(value.split(",")[1].trim());
      return new LatLng(latitude, longitude);
    }

    return null;
  }

  /**
   * Parses the same way, for the point written by saveFixedLocation.
   */
  public static LatLng getFixedLocation(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
    String value = prefs.getString("fixed_location", "");
    if (!value.isEmpty() && value.contains(",")) {
      double latitude = Double.parseDouble(value.split(",")[0].trim());
      double longitude = Double.parseDouble(value.split(",")[1].trim());
      return new LatLng(latitude, longitude);
    }

    return null;
  }

  /**
   * Returns -1 when no type was ever saved, which getLocationTitle shows as the live title.
   */
  public static int getFixedLocationType(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
    return prefs.getInt("fixed_location_type", -1);
  }

  /**
   * Parses the same way, for the point written by saveParentsLocation.
   */
  public static LatLng getFixedParentsLocation(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
    String value = prefs.getString("fixed_parents_location", "");
    if (!value.isEmpty() && value.contains(",")) {
      double latitude = Double.parseDouble(value.split(",")[0].trim());
      double longitude = Double.parseDouble(value.split(",")[1].trim());
      return new LatLng(latitude, longitude);
    }

    return null;
  }

  /**
   * Parses the same way, for the point written by saveWorkLocation.
   */
  public static LatLng getFixedWorkLocation(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
    String value = prefs.getString("fixed_work_location", "");
    if (!value.isEmpty() && value.contains(",")) {
      double latitude = Double.parseDouble(value.split(",")[0].trim());
      double longitude = Double.parseDouble(value.split(",")[1].trim());
      return new LatLng(latitude, longitude);
    }

    return null;
  }

  /**
   * Live location counts as enabled until setLiveLocationEnabled stores false.
   */
  public static boolean isLiveLocationEnabled(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
    return prefs.getBoolean("is_live_location_enabled", true);
  }

  /**
   * Defaults to 3000 when nothing is stored.
   */
  public static int getPostRange(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
    return prefs.getInt("post_range", 3000);
  }

  /**
   * Defaults to 1000 when nothing is stored.
   */
  public static int getNeighbourhoodMessagesRange(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
    return prefs.getInt("neighbourhood_messages_range", 1000);
  }

  /**
   * Builds a Location with an empty provider and only coordinates set, so distanceTo can be used
   * on a LatLng.
   */
  public static Location toLocation(LatLng latLng) {
    Location location = new Location("");
    location.setLatitude(latLng.latitude);
    location.setLongitude(latLng.longitude);
    return location;
  }

  /**
   * -1 means saveParentsLocation has not yet recorded a change.
   */
  public static long getParentsLocUpdateTime(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
    return prefs.getLong("parents_loc_update_time", -1L);
  }

  /**
   * Live mode wins over any saved type; otherwise the literals 2, 3 and 4 match HOME, WORK and
   * PARENTS, and any other type, including the -1 default, falls back to the live title.
   */
  public static String getLocationTitle(Context context) {
    if (isLiveLocationEnabled(context)) {
      return context.getResources().getString(R.string.ripple_location_live_title);
    }
    int fixedType = getFixedLocationType(context);
    if (fixedType == 2) {
      return context.getResources().getString(R.string.ripple_location_home_title);
    } else if (fixedType == 3) {
      return context.getResources().getString(R.string.ripple_location_work_title);
    } else if (fixedType == 4) {
      return context.getResources().getString(R.string.ripple_location_parents_title);
    } else {
      return context.getResources().getString(R.string.ripple_location_live_title);
    }
  }

  /**
   * True whenever the last updateFlags call produced a nonzero flag set.
   */
  public static boolean hasRangeFilter() {
    return notificationFlags != 0;
  }

  /**
   * Both extreme flag values return before the label lookup, so LabelHelper is consulted only for
   * a partial flag set.
   */
  public static boolean isMessageAllowed(Context context, String text) {
    if (LocationPrefs.notificationFlags == 0) return true;
    if (LocationPrefs.notificationFlags == 0xffff) return false;

    int labelRating = LabelHelper.getLabelRating(context, text);
    return LocationPrefs.isTypeAllowed(labelRating);
  }

  // A set flag bit blocks the matching label rating
  public static boolean isTypeAllowed(int labelRating) {
    if (LocationPrefs.notificationFlags == 0) return true;
    if (LocationPrefs.notificationFlags == 0xffff) return false;

    // Ratings -1, 1, 2 and 3 use bits 0x1 to 0x8, and ratings 100 to 103 use bits 0x100 to 0x800;
    // for example, flags 0x6 block ratings 1 and 2 while rating 3 passes.
    if (labelRating == -1)  return (LocationPrefs.notificationFlags & 0x1) == 0x1 ? false : true;
    if (labelRating == 1)   return (LocationPrefs.notificationFlags & 0x2) == 0x2 ? false : true;
    if (labelRating == 2)   return (LocationPrefs.notificationFlags & 0x4) == 0x4 ? false : true;
    if (labelRating == 3)   return (LocationPrefs.notificationFlags & 0x8) == 0x8 ? false : true;
    if (labelRating == 100) return (LocationPrefs.notificationFlags & 0x100) == 0x100 ? false : true;
    if (labelRating == 101) return (LocationPrefs.notificationFlags & 0x200) == 0x200 ? false : true;
    if (labelRating == 102) return (LocationPrefs.notificationFlags & 0x400) == 0x400 ? false : true;
    if (labelRating == 103) return (LocationPrefs.notificationFlags & 0x800) == 0x800 ? false : true;

    // Ratings outside these eight values pass under any partial flag set.
    return true;
  }

  /**
   * Creates the cache on first use even when the key is rejected, so later updateFlags calls see a
   * non-null map.
   */
  public static void removeAreaCache(String key) {
    if (LocationPrefs.areaCache == null) {
      LocationPrefs.areaCache = new HashMap<>();
    }

    if (StringUtils.isValid(key)) {
      LocationPrefs.areaCache.remove(key);
    }
  }

  /**
   * Rounds and stores the point the same way as the parents save, but keeps no time stamp and
   * sends no broadcast.
   */
  public static void saveHomeLocation(Context context, LatLng position) {
    DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.US);
    dfs.setDecimalSeparator('.');
    DecimalFormat decimalFormat = new DecimalFormat("#.######", dfs);
    double latitude = Double.parseDouble(decimalFormat.format(position.latitude));
    double longitude = Double.parseDouble(decimalFormat.format(position.longitude));
    String locationStr = latitude + "," + longitude;

    SharedPreferences.Editor p = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE).edit();
    p.remove("fixed_home_location");
    p.putString("fixed_home_location", locationStr);
    p.apply();
  }

  /**
   * Unlike the home and work saves, this one notifies receivers with CURRENT_LOCATION_CHANGED
   * after queuing the write.
   */
  public static void saveFixedLocation(Context context, LatLng position) {
    DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.US);
    dfs.setDecimalSeparator('.');
    DecimalFormat decimalFormat = new DecimalFormat("#.######", dfs);
    double latitude = Double.parseDouble(decimalFormat.format(position.latitude));
    double longitude = Double.parseDouble(decimalFormat.format(position.longitude));
    String locationStr = latitude + "," + longitude;

    SharedPreferences.Editor p = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE).edit();
    p.remove("fixed_location");
    p.putString("fixed_location", locationStr);
    p.apply();

    // apply updates the in-memory preferences at once, so receivers that call getFixedLocation see
    // the new value before it reaches disk.
    Intent intent = new Intent(LocationPrefs.CURRENT_LOCATION_CHANGED);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  /**
   * Stores the value as given; anything but HOME, WORK or PARENTS is shown by getLocationTitle as
   * the live title.
   */
  public static void saveFixedLocationType(Context context, int type) {
    SharedPreferences.Editor p = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE).edit();
    p.remove("fixed_location_type");
    p.putInt("fixed_location_type", type);
    p.apply();
  }

  public static void saveWorkLocation(Context context, LatLng position) {
    DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.US);
    dfs.setDecimalSeparator('.');
    DecimalFormat decimalFormat = new DecimalFormat("#.######", dfs);
    double latitude = Double.parseDouble(decimalFormat.format(position.latitude));
    double longitude = Double.parseDouble(decimalFormat.format(position.longitude));
    String locationStr = latitude + "," + longitude;

    SharedPreferences.Editor p = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE).edit();
    p.remove("fixed_work_location");
    p.putString("fixed_work_location", locationStr);
    p.apply();
  }

  public static void setLiveLocationEnabled(Context context, boolean isEnabled) {
    SharedPreferences.Editor p = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE).edit();
    p.remove("is_live_location_enabled");
    p.putBoolean("is_live_location_enabled", isEnabled);
    p.apply();
    // Sends the same CURRENT_LOCATION_CHANGED broadcast as saveFixedLocation.
    Intent intent = new Intent(LocationPrefs.CURRENT_LOCATION_CHANGED);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  /**
   * Offsetting the center by distance times √2 toward 225° and 45° reaches the corners of a square
   * whose sides lie distance away from the center; for distance 1000 each corner is about 1414 m
   * away, giving a box about 2000 m wide.
   */
  public static LatLngBounds computeBounds(LatLng center, int distance) {
    LatLng southwest = SphericalUtil.computeOffset(center, distance * 1F * Math.sqrt(2.0), 225);
    LatLng northeast = SphericalUtil.computeOffset(center, distance * 1F * Math.sqrt(2.0), 45);
    return new LatLngBounds(southwest, northeast);
  }

  /**
   * Location speed is in meters per second, so a fix with no speed data, or moving at 2 m/s or
   * less, counts as stationary.
   */
  public static boolean isStationary(Location location) {
    return !location.hasSpeed() || !(location.getSpeed() > 2.0);
  }

}
