/*
 * Finds chats whose assist or safe flag is 1 in the custom-label content provider. It keeps one
 * record per unique_id, and only when the row's user_role appears in its comma-separated
 * send_message_roles. The result becomes a show/hide flag in SharedPreferences. updateAssistState
 * and updateSafeState run the query, write the flag, then send a local broadcast on updatedAction,
 * so receivers should read isAssistButtonShown or isSafeButtonShown after the broadcast arrives.
 * Both query methods share one projection and copy it into CompactRecord fields whose names differ
 * from the column names.
 */
package app.assist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garranix.ripple.R;
import com.garranix.ripple.contentprovider.CustomContentProvider;

import app.cache.RippleUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.IChatUser;

public class AssistSafeStore
{
/**
 * Action for the broadcast sent by both update methods. It is built from the simple class name,
 * giving "AssistSafeStore.updated_safe_assist", so renaming the class changes the action receivers
 * must match.
 */
public static final String updatedAction = AssistSafeStore.class.getSimpleName() + ".updated_safe_assist";




/**
 * Replaces every "<phone>" in s with the logged-in user's phone number. s comes back unchanged
 * when no user is logged in or the user is null. The phone number is used as a replaceAll
 * replacement string, in which "$" and "\" have special meaning.
 */
public static String replacePhoneTag(String s)
    {
    if (ChatManager.getInstance().isUserLogged()) {
        IChatUser user = ChatManager.getInstance().getLoggedUser();
        if (user != null)
            s = s.replaceAll("<phone>", user.getPhoneNumber());
        }
    return s;
    }




/**
 * Returns assist-enabled chats keyed by unique_id, or an empty map when the query gives null or no
 * rows. A row is kept only if its user_role, as a decimal string, is in the set split from
 * send_message_roles on ",". For example, user_role 2 with "1,2" keeps the row, while "1,3" drops
 * it. For a repeated unique_id, the first row that passes the role check wins, and later rows with
 * that id are not checked.
 */
public static Map<String, RippleUtil.CompactRecord> getAssistChats(Context context)
    {
    // Default to an empty map.
    Map<String, RippleUtil.CompactRecord> map = new HashMap<>();

    // Fetch chats that have assist set.
    String[] projection = new String[] {
        "_id",
        "unique_id",
        "name",
        "type",
        "admins",
        "members",
        "moderators",
        "moderator_name",
        "curr_rating",
        "ttl_hours",
        "user_role",
            "assist_message",
            "assist_is_set",
            "safe_message",
            "safe_is_set",
            "send_message_roles"};
    // The bound argument "1" limits the result to rows whose assist_is_set is 1.
    String selection = "assist_is_set = ?";
    String arg = Integer.toString(1);
    String[] args = new String[] {arg};
    // A null sort order leaves row order to the provider, and that order decides which of several
    // rows with the same unique_id is kept.
    Cursor cursor = context.getContentResolver().query(CustomContentProvider.CUSTOM_LABEL_URI, projection, selection, args, null);

    // The try opens only after the null check, so a null cursor from the query skips straight to
    // the return with an empty map.
    if (cursor != null) try {
    // A false moveToFirst means an empty result, so the map stays empty.
    if (cursor.moveToFirst()) {
        // Read each chat row.
        int numRows = cursor.getCount();
        cursor.moveToFirst();
        // The loop runs getCount() times and advances with moveToNext, instead of testing
        // moveToNext's result.
        for (int i = 0; i < numRows; ++i) {
            // Columns go into CompactRecord by position, not meaning: kind takes _id, hasTarget
            // takes ttl_hours, target takes user_role, extra takes assist_message, footer takes
            // safe_message and note takes send_message_roles.
            RippleUtil.CompactRecord item = new RippleUtil.CompactRecord();
            item.kind = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            String uniqueId = cursor.getString(cursor.getColumnIndexOrThrow("unique_id"));
            item.primaryTag = uniqueId;
            item.secondaryTag = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            item.level = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            item.title = cursor.getString(cursor.getColumnIndexOrThrow("admins"));
            item.subject = cursor.getString(cursor.getColumnIndexOrThrow("members"));
            item.body = cursor.getString(cursor.getColumnIndexOrThrow("moderators"));
            item.label = cursor.getString(cursor.getColumnIndexOrThrow("moderator_name"));
            item.headline = cursor.getString(cursor.getColumnIndexOrThrow("curr_rating"));
            item.hasTarget = cursor.getInt(cursor.getColumnIndexOrThrow("ttl_hours"));
            item.target = cursor.getInt(cursor.getColumnIndexOrThrow("user_role"));
            item.extra = cursor.getString(cursor.getColumnIndexOrThrow("assist_message"));
            int assistIsSet = cursor.getInt(cursor.getColumnIndexOrThrow("assist_is_set"));
            item.footer = cursor.getString(cursor.getColumnIndexOrThrow("safe_message"));
            int safeIsSet = cursor.getInt(cursor.getColumnIndexOrThrow("safe_is_set"));
            item.note = cursor.getString(cursor.getColumnIndexOrThrow("send_message_roles"));

            // Check if post permissions allow current user to post.
            // Save the chat if not already included and permissions passed.
            if (! map.containsKey(uniqueId)) {
                // A null set from splitToSet skips the row.
                HashSet<String> roles = RippleUtil.splitToSet(item.note, ",");
                // The role match compares strings, so target 3 matches only an entry that is
                // exactly "3".
                if ((roles != null) && roles.contains(Integer.toString(item.target)))
                    map.put(uniqueId, item);
                }
            cursor.moveToNext();
            }
        // Closing here and nulling the variable stops the finally from closing twice. If a column
        // lookup throws inside the loop, the finally closes the cursor instead.
        cursor.close();
        cursor = null;
        }
    } finally {
        if (cursor != null)
            cursor.close();
        }

    return map;
    }




/**
 * Same as getAssistChats but selects on safe_is_set = 1. The record layout and role filter are
 * identical, so a chat with both flags set appears in both maps.
 */
public static Map<String, RippleUtil.CompactRecord> getSafeChats(Context context)
    {
    // Default to an empty map.
    Map<String, RippleUtil.CompactRecord> map = new HashMap<>();

    // Fetch chats that have safe set.
    String[] projection = new String[] {
        "_id",
        "unique_id",
        "name",
        "type",
        "admins",
        "members",
        "moderators",
        "moderator_name",
        "curr_rating",
        "ttl_hours",
        "user_role",
            "assist_message",
            "assist_is_set",
            "safe_message",
            "safe_is_set",
            "send_message_roles"};
    // Only rows whose safe_is_set is 1 are returned.
    String selection = "safe_is_set = ?";
    String arg = Integer.toString(1);
    String[] args = new String[] {arg};
    Cursor cursor = context.getContentResolver().query(CustomContentProvider.CUSTOM_LABEL_URI, projection, selection, args, null);

    if (cursor != null) try {
    if (cursor.moveToFirst()) {
        // Read each chat row.
        int numRows = cursor.getCount();
        cursor.moveToFirst();
        for (int i = 0; i < numRows; ++i) {
            RippleUtil.CompactRecord item = new RippleUtil.CompactRecord();
            item.kind = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            String uniqueId = cursor.getString(cursor.getColumnIndexOrThrow("unique_id"));
            item.primaryTag = uniqueId;
            item.secondaryTag = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            item.level = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            item.title = cursor.getString(cursor.getColumnIndexOrThrow("admins"));
            item.subject = cursor.getString(cursor.getColumnIndexOrThrow("members"));
            item.body = cursor.getString(cursor.getColumnIndexOrThrow("moderators"));
            item.label = cursor.getString(cursor.getColumnIndexOrThrow("moderator_name"));
            item.headline = cursor.getString(cursor.getColumnIndexOrThrow("curr_rating"));
            item.hasTarget = cursor.getInt(cursor.getColumnIndexOrThrow("ttl_hours"));
            item.target = cursor.getInt(cursor.getColumnIndexOrThrow("user_role"));
            item.extra = cursor.getString(cursor.getColumnIndexOrThrow("assist_message"));
            int assistIsSet = cursor.getInt(cursor.getColumnIndexOrThrow("assist_is_set"));
            item.footer = cursor.getString(cursor.getColumnIndexOrThrow("safe_message"));
            int safeIsSet = cursor.getInt(cursor.getColumnIndexOrThrow("safe_is_set"));
            item.note = cursor.getString(cursor.getColumnIndexOrThrow("send_message_roles"));

            // Check if post permissions allow current user to post.
            // Save the chat if not already included and permissions passed.
            if (! map.containsKey(uniqueId)) {
                HashSet<String> roles = RippleUtil.splitToSet(item.note, ",");
                // Same string role match as the assist query: user_role must appear verbatim in
                // send_message_roles.
                if ((roles != null) && roles.contains(Integer.toString(item.target)))
                    map.put(uniqueId, item);
                }
            cursor.moveToNext();
            }
        // The explicit close with nulling keeps the finally from closing a second time.
        cursor.close();
        cursor = null;
        }
    } finally {
        if (cursor != null)
            cursor.close();
        }

    return map;
    }




/**
 * Stores show_assist_button in the preferences file named by R.string.ripple_store. apply() writes
 * to disk asynchronously, but the getters see the new value at once.
 */
public static void setAssistButtonShown(Context context, boolean state)
    {
    SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean("show_assist_button", state);
    editor.apply();
    }




/**
 * Same as setAssistButtonShown, for the show_safe_button key.
 */
public static void setSafeButtonShown(Context context, boolean state)
    {
    SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean("show_safe_button", state);
    editor.apply();
    }




/**
 * Returns false when the flag has never been written.
 */
public static boolean isAssistButtonShown(Context context)
    {
    SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
    return settings.getBoolean("show_assist_button", false);
    }




/**
 * Returns false when the flag has never been written.
 */
public static boolean isSafeButtonShown(Context context)
    {
    SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.ripple_store), Context.MODE_PRIVATE);
    return settings.getBoolean("show_safe_button", false);
    }




/**
 * Sets the assist flag to true when at least one assist chat passed the role filter. It runs the
 * provider query on the calling thread.
 */
public static void updateAssistState(Context context)
    {
    Map<String, ?> map = getAssistChats(context);
    setAssistButtonShown(context, (! map.isEmpty()));

    // Send update broadcast.
    Intent bcast = new Intent(AssistSafeStore.updatedAction);
    // Sent after apply(), so a receiver in this process that reads the flag sees the new value.
    // The assist and safe updates share one action and carry no extras, so a receiver cannot tell
    // which flag changed.
    LocalBroadcastManager.getInstance(context).sendBroadcast(bcast);
    }




public static void updateSafeState(Context context)
    {
    // True when at least one safe chat passed the role filter, false otherwise.
    Map<String, ?> map = getSafeChats(context);
    setSafeButtonShown(context, (! map.isEmpty()));

    // Send update broadcast.
    Intent bcast = new Intent(AssistSafeStore.updatedAction);
    LocalBroadcastManager.getInstance(context).sendBroadcast(bcast);
    }
}
