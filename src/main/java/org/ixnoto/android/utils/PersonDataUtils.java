/*
 * Turns comma-separated vote and rating strings into display text, and keeps two static
 * key-to-string maps, one for person data and one for person status. Every map method calls the
 * private initializer first, so the maps are created on first use and callers need no setup step.
 * Status entries are stored as text joining the online value and the last-seen time with a colon.
 */
package org.ixnoto.android.utils;

import java.util.HashMap;
import java.util.Map;

public class PersonDataUtils {
    private static final String TAG = "PersonDataUtils";
    private static boolean isInitDone = false;
    private static Map<String, String> personDataMap;
    private static Map<String, String> personStatusMap;

    /**
     * Integer division truncates, so 5 side votes count as 1 down vote and 2 count as none.
     */
    public static int GetDownVotesFromSideVotes(int sideVotes){
        int f = 3; //TODO: remove hardcoded values..
        return sideVotes/f;
    }

    public static String GetVoteInfoForDisplay
            (String voteInfo)
    {
        if(voteInfo == null || voteInfo.isEmpty())
            return "+0";

        // Field 0 is ignored; fields 1, 2 and 3 are read, empty ones count as zero and negatives
        // are clamped to zero. For "x,7,5,2" the result is 7 - 5/3 - 2 = 7 - 1 - 2, shown as "+4".
        // A non-numeric field throws NumberFormatException.
        String[] vParts = voteInfo.split(",");
        if(vParts.length<4)
            return "+0";

        int a, b, c;

        a = 0;
        b = 0;
        c = 0;

        if(!vParts[1].isEmpty()){
            a = Integer.parseInt(vParts[1]);
            if(a<0) a=0;
        }

        if(!vParts[2].isEmpty()){
            b = Integer.parseInt(vParts[2]);
            if(b<0) b=0;
        }

        if(!vParts[3].isEmpty()){
            c = Integer.parseInt(vParts[3]);
            if(c<0) c=0;
        }

        int result = a - GetDownVotesFromSideVotes(b) - c;
        // Zero also gets a plus sign, matching the "+0" returned for empty or short input.
        if(result>=0)
            return "+" + result;
        else
            return Integer.toString(result);
    }

    public static String GetDisplayUserRating(String replyInfo){
        // Unlike the vote parser, an empty or non-numeric field here throws, and a null replyInfo
        // throws NullPointerException.
        String[] replyInfoParts = replyInfo.split(",");
        if(replyInfoParts.length>=4){
            String displayRating = replyInfoParts[0];
            int a1 = Integer.parseInt(replyInfoParts[1]);
            int a2 = Integer.parseInt(replyInfoParts[2]);
            int a3 = Integer.parseInt(replyInfoParts[3]);
            int totalNumberOfRatings = a1 + a2 + a3;

            // For "4.5,3,3,3" the total is 9, so "New" is shown instead of "4.5".
            if(totalNumberOfRatings<10) //TODO: remove hardcoded values..
                return "New";
            else
                return displayRating;
        }
        return "New";
    }

    private static void Init() {
        // Returns early once both the flag and the data map are set, so existing entries survive
        // later calls.
        if (isInitDone && personDataMap != null)
            return;

        personDataMap = new HashMap<>();
        personStatusMap = new HashMap<>();
        isInitDone = true;
    }

    public static void addOrUpdatePersonData(String key, String value) {
        Init();
        personDataMap.put(key, value);
    }

    public static void addOrUpdatePersonStatus(String key, Integer online, long lastSeendt) {
        Init();
        // Online 1 with last-seen 42 stores "1:42"; a null online stores "null:42".
        personStatusMap.put(key, online+":"+lastSeendt);
    }

    public static void deletePersonData(String key) {
        Init();
        personDataMap.remove(key);
    }

    public static void deletePersonStatus(String key) {
        Init();
        personStatusMap.remove(key);
    }

    public static String getPersonData(String key) {
        Init();
        if (personDataMap.containsKey(key)) {
            return personDataMap.get(key);
        } else {
            return null;
        }
    }

    public static String getPersonStatus(String key) {
        Init();
        if (personStatusMap.containsKey(key)) {
            return personStatusMap.get(key);
        } else {
            return null;
        }
    }
}
