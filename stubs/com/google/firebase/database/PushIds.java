// Stand-in for Firebase Realtime Database (com.google.firebase.database): keys for push(). Eight
// characters of time then twelve random ones, from a 64-character set in ASCII order, so later keys
// sort after earlier ones; keys made in the same millisecond count the random part up by one.
package com.google.firebase.database;

import java.util.Random;

final class PushIds {
    private PushIds() {
    }

    private static final String CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();
    private static long lastTime;
    private static final int[] lastRandom = new int[12];

    static synchronized String next() {
        long now = System.currentTimeMillis();
        if (now <= lastTime) {
            // Same (or an earlier) millisecond: keep the time part and add one to the random part.
            now = lastTime;
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) {
                lastRandom[i] = 0;
                i--;
            }
            if (i >= 0) {
                lastRandom[i]++;
            }
        } else {
            for (int i = 0; i < 12; i++) {
                lastRandom[i] = random.nextInt(64);
            }
        }
        lastTime = now;
        char[] time = new char[8];
        long t = now;
        for (int i = 7; i >= 0; i--) {
            time[i] = CHARS.charAt((int) (t % 64));
            t /= 64;
        }
        StringBuilder id = new StringBuilder(new String(time));
        for (int r : lastRandom) {
            id.append(CHARS.charAt(r));
        }
        return id.toString();
    }
}
