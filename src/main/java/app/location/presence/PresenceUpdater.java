/*
 * Tracks presence counts for the grid cells around a position and moves the user's own presence
 * between local cells, working through PubSubHelper's shared static state. updatePresence collects
 * the keys covering a 3000 m radius and asks once for each key's count. It then drops the keys no
 * longer around the position from watchedKeys and counts. refreshLocalPresence adds the user to
 * the new cell before taking them out of the old one, and the static isUpdating flag keeps calls
 * from overlapping until a callback or an early exit clears it. formatPresenceCount turns the
 * stored local count into a short label.
 */
package app.location.presence;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.garranix.ripple.R;

import app.cache.RippleUtil;
import app.pubsub.CountCallbackListener;
import app.pubsub.PresenceCounter;
import app.pubsub.PubSubHelper;

import java.util.ArrayList;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.IChatUser;

public class PresenceUpdater {

  public static final String UPDATED_PRESENCE_AREA_COUNT = PresenceUpdater.class.getSimpleName() + ".updated_presence_area_count";

  /**
   * Set at the start of refreshLocalPresence and cleared on every exit path and in every callback,
   * so a call that arrives while one is in flight is dropped.
   */
  public static boolean isUpdating = false;

  /**
   * The listener of one presence update: holds the context the summed count is stored and
   * announced with.
   */
  public static class CountCallback implements PubSubHelper.PostListener {
    public final Context context;

    public CountCallback(Context context) {
      this.context = context;
    }
  }

  public static void updatePresence(Context context, Location position) {
    if (position == null) {
      return;
    }
    final double LATITUDE = position.getLatitude();
    final double LONGITUDE = position.getLongitude();

    final PubSubHelper.PostListener listener = new CountCallback(context);

    // Nothing is requested or pruned until PubSubHelper reports itself initialized.
    if (PubSubHelper.initialized) {
      final ArrayList<String> channels = new ArrayList<>();
      final ArrayList<String> toUnsubscribe = new ArrayList<>();
      toUnsubscribe.addAll(PubSubHelper.watchedKeys);

      // add center
      int digits = PubSubHelper.getDigits(1000);
      int step = PubSubHelper.getStep(1000);
      String centerMgrs = PubSubHelper.toMgrs(LATITUDE, LONGITUDE, digits, step);
      channels.add(centerMgrs);

      final LatLng center = new LatLng(LATITUDE, LONGITUDE);
      LatLng point = new LatLng(LATITUDE, LONGITUDE);
      int range = 3000;
      double bearing = 0;
      int offset = 1;
      // The spiral moves in 200 m steps (1000 / 5); the 10 m floor applies only if that quotient
      // drops below 10.
      double minOffset = 1000 / 5.0;
      if (minOffset < 10) minOffset = 10;
      int count = 0;

      // walk an outward square spiral, collecting the cells within range,
      // until four consecutive sides lie completely outside the range
      while (count < 4) {
        // Each pass draws two sides of offset steps, turning 90° clockwise after each side (0 is
        // north, 90 east), then lengthens the next two, giving sides of 1, 1, 2, 2, 3, 3 steps.
        for (int i = 0; i < 2; i++) {
          boolean tick = false;
          for (int j = 0; j < offset; j++) {
            point = SphericalUtil.computeOffset(point, minOffset, bearing);
            double distance = SphericalUtil.computeDistanceBetween(center, point);
            if (distance <= range) {
              tick = true;
              String mgrs = PubSubHelper.toMgrs(point.latitude, point.longitude, digits, step);
              // Neighbouring samples often fall into the same cell, so keys are added only once.
              if (!channels.contains(mgrs)) {
                channels.add(mgrs);
              }
            }
          }
          // A side with any point in range resets the counter, so the loop ends only after four
          // sides in a row, one full turn, lie outside 3000 m.
          if (tick) {
            count = 0;
          } else {
            count++;
          }
          bearing = (bearing + 90) % 360;
        }
        offset += 1;
      }

      int total = channels.size();
      // Both counters are reset before any request goes out.
      PubSubHelper.activeCount = 0;
      PubSubHelper.pendingCount = 0;
      for (String key : channels) {
        if (PubSubHelper.watchedKeys != null) {
          if (!PubSubHelper.watchedKeys.contains(key)) {
            PubSubHelper.watchedKeys.add(key);
            // A newly watched key holds -1 in counts until its count arrives.
            PubSubHelper.counts.put(key, -1);
          }
          // Each request gets its own PresenceCounter built with the total number of keys, all
          // sharing the one CountCallback.
          PresenceCounter counter = new PresenceCounter(total, listener);
          if (PubSubHelper.initialized && key != null && !key.isEmpty()) {
            PubSubHelper.rootRef.child("presence").child(key).addListenerForSingleValueEvent(new CountCallbackListener(counter, key));
          }
        }
        // Removing each current key from the copy of the previous watchedKeys leaves only the keys
        // that fell out of the area.
        toUnsubscribe.remove(key);
      }

      for (String key : toUnsubscribe) {
        // Those leftover keys are dropped from both watchedKeys and counts.
        if (PubSubHelper.watchedKeys != null && PubSubHelper.watchedKeys.contains(key)) {
          PubSubHelper.watchedKeys.remove(key);
          PubSubHelper.counts.remove(key);
        }
      }
      toUnsubscribe.clear();
    }
  }

  public static void refreshLocalPresence(final Context context, final Location location) {
    if (PresenceUpdater.isUpdating) {
      return;
    }
    PresenceUpdater.isUpdating = true;

    if (location == null) {
      PresenceUpdater.isUpdating = false;
      return;
    }

    final double latitude = location.getLatitude();
    final double longitude = location.getLongitude();
    SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
    final String oldKey = prefs.getString("local_channel_presence", null);
    // The local cell is a 1000-resolution key; nothing changes unless it differs from the key
    // saved on the last successful move.
    final String newKey = PubSubHelper.toMgrsAt(latitude, longitude, 1000);
    IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
    if (loggedUser == null) {
      PresenceUpdater.isUpdating = false;
      return;
    }
    final String userId = loggedUser.getId();
    if (userId != null && newKey != null && !newKey.equals(oldKey)) {
      // With no old key the user is only added to the new cell; otherwise the old cell is
      // decremented only after the increment of the new one succeeds.
      PubSubHelper.addPresence(newKey, 1, oldKey == null ? new PubSubHelper.PresenceCallback() {
        @Override
        public void onSuccess(String key, int newValue) {
          // The key is saved only when setPresence returns true, and the saved key becomes oldKey
          // on the next call.
          if (PubSubHelper.setPresence(userId, newKey)) {
            saveLocalChannel(context, newKey);
          }
          PresenceUpdater.isUpdating = false;
        }

        @Override
        public void onFailure(String key) {
          PresenceUpdater.isUpdating = false;
        }
      } : new PubSubHelper.PresenceCallback() {
        @Override
        public void onSuccess(String key, int newValue) {
          if (PubSubHelper.setPresence(userId, newKey)) {
            saveLocalChannel(context, newKey);
          }

          // the new presence is set, now drop the old one
          PubSubHelper.addPresence(oldKey, -1, new PubSubHelper.PresenceCallback() {
            @Override
            public void onSuccess(String key, int newValue) {
              PresenceUpdater.isUpdating = false;
            }

            @Override
            public void onFailure(String key) {
              PresenceUpdater.isUpdating = false;
            }
          });
        }

        @Override
        public void onFailure(String key) {
          PresenceUpdater.isUpdating = false;
        }
      });
    } else {
      PresenceUpdater.isUpdating = false;
    }
  }

  public static int getLocalPresenceCount(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
    return prefs.getInt("local_presence_count", 0);
  }

  /**
   * Counts under 10 show exactly; under 1000 they round up to a multiple of 5, so 12 shows "15"
   * and 996 becomes 1000 and shows "1k".
   */
  public static String formatPresenceCount(Context context) {
    int value = getLocalPresenceCount(context);
    if (value < 10) {
      return Integer.toString(value);
    } else if (value < 1000) {
      value = value % 5 > 0 ? (value / 5 + 1) * 5 : value;
      if (value == 1000) {
        return "1k";
      }
      return Integer.toString(value);
    } else if (value < 1000000) {
      // The count in thousands goes through roundTo twice, to 1 and to 0 places; the whole number
      // is shown when the two agree or the whole value exceeds 100, otherwise the one-place value.
      double v = RippleUtil.roundTo((double) value / 1000, 1);
      double ve = RippleUtil.roundTo(v, 0);
      // A value that rounds to 1000 thousands is shown as "1m" instead.
      if (v == 1000) {
        return "1m";
      }
      if (ve == v || ve > 100) {
        return (long) ve + "k";
      }
      return v + "k";
    } else {
      // Millions use the same two roundTo calls; the whole number is shown only when the two
      // agree.
      double v = RippleUtil.roundTo((double) value / 1000000, 1);
      double ve = RippleUtil.roundTo(v, 0);
      if (ve == v) {
        return (long) ve + "m";
      }
      return v + "m";
    }
  }

  /**
   * Written by refreshLocalPresence and read back there as oldKey on the next call.
   */
  public static void saveLocalChannel(Context context, String key) {
    SharedPreferences.Editor p = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE).edit();
    p.putString("local_channel_presence", key);
    p.apply();
  }

}
