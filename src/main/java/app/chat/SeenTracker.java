/*
 * Keeps process-wide seen-message state in static fields. clearLatestSeen resets that state and
 * stores a zero latest-seen time in the app's preferences file.
 */
package app.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.garranix.ripple.R;

import java.util.HashMap;
import java.util.Map;

public class SeenTracker
{
public static Map<String, Long> seenTimes = new HashMap<> ();
public static int unreadCount = 0;
public static Long zeroTime = 0L;
/**
 * Starts equal to zeroTime, which is 0.
 */
public static Long latestSeenTime = zeroTime;


/**
 * Clears the map and count, then writes 0 under latest_seen_chat_message_time. apply() saves
 * asynchronously.
 */
public static void clearLatestSeen(Context con)
    {
    seenTimes.clear();
    unreadCount = 0;
    latestSeenTime = zeroTime;

    SharedPreferences storage = con.getSharedPreferences(con.getString(R.string.ripple_store), Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = storage.edit();
    ed.putLong("latest_seen_chat_message_time", latestSeenTime);
    ed.apply();
    }

}
