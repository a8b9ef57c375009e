/*
 * Refreshes the public local feed around a location. When pub-sub is initialized it first rebuilds
 * PubSubHelper.subscribedTags from TagFilter, and in every case it passes the following list to
 * PubSubHelper.setSubscribedChannels. It then keeps PubSubHelper.localRef listening on
 * posts/local/<cell> for the grid cells, at the precision derived from 1000, that the location and
 * nearby spiral samples fall in. The user's neighbourhood messages range sets the search radius
 * and the sample spacing. PubSubHelper.localPosts records watched cells: new ones gain the
 * listener, stale ones lose it, and RECHECK_ACTION is broadcast at the end.
 */
package com.garranix.ripple.jobs;

import android.content.Intent;
import android.location.Location;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import e.j.a.follow.PersonBlockStore;
import app.label.TagFilter;
import app.location.LocationPrefs;
import app.pubsub.PubSubHelper;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

public class RefreshSubscribePublicLocalJob extends Job {
    public static final String SIMPLE_NAME = RefreshSubscribePublicLocalJob.class.getSimpleName();
    public static final String NAME = SIMPLE_NAME;
    public static final String RECHECK_ACTION = NAME + ".recheck_filtered_out_msgs";
    private Location mLocation;

    public RefreshSubscribePublicLocalJob(Location loc, String tlocArea) {
        super(buildParams(tlocArea, 0));
        mLocation = loc;
    }

    private static Params buildParams(String tlocArea, long delay) {
        Params params = new Params(98);
        params.groupBy(tlocArea);
        params.setSingleId(tlocArea);
        params.delayInMs(delay);
        return params;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Get Filter Range
        int range = LocationPrefs.getNeighbourhoodMessagesRange(getApplicationContext());
        // Small ranges get 50 m more, and the result is at least 100. For example, 300 becomes
        // 350, 30 becomes 100, and 1200 is kept.
        if (range < 1000) {
            range += 50;
        }
        if (range < 100) {
            range = 100;
        }

        List<String> taglist = TagFilter.getFilterTags(getApplicationContext());
        if (PubSubHelper.initialized) {
            // The tag set is replaced, not merged. Null and blank tags are skipped, and the rest
            // are stored trimmed.
            PubSubHelper.subscribedTags.clear();
            for (String curTag: taglist) {
                if (curTag != null) {
                    curTag = curTag.trim();
                    if (!curTag.isEmpty())
                        PubSubHelper.subscribedTags.add(curTag);
                }
            }
        }
        // This runs even when pub-sub is not initialized, unlike the tag rebuild above.
        PubSubHelper.setSubscribedChannels(PersonBlockStore.getFollowingList(getApplicationContext()));

        double curLat = mLocation.getLatitude();
        double curLon = mLocation.getLongitude();
        if (PubSubHelper.initialized) {
            // Compute valid ranges within maxDistance
            ArrayList<String> newRefList = new ArrayList<String>();
            ArrayList<String> curRefList = new ArrayList<String>();
            curRefList.addAll(PubSubHelper.localPosts);
            int digits = PubSubHelper.getDigits(1000);
            int step = PubSubHelper.getStep(1000);
            String curTLoc = PubSubHelper.toMgrs(curLat, curLon, digits, step);
            newRefList.add(curTLoc);

            LatLng curLatlon = new LatLng(curLat, curLon);
            // Find all possible location coverred by maxDistance
            LatLng searchLatLon = new LatLng(curLat, curLon);
            // Spacing starts at 200 m and is cut for small ranges: 350 gives 25 m, 700 gives 50 m,
            // 1200 gives 100 m, and beyond 1500 it stays 200 m.
            double dist = 1000 / 5.0;
            if (range <= 375) {
                dist = dist/8.0d;
            } else if (range <= 750) {
                dist = dist/4.0d;
            } else if (range <= 1500) {
                dist = dist/2.0d;
            }

            if (dist < 10.0d) {
                dist = 10.0d;
            }

            // The margin is half the spacing, a quarter from range 1000, and none from 2000, using
            // integer division. Range 350 gives spacing 25, margin 12 and radius 362. Range 1200
            // gives spacing 100, margin 25 and radius 1225.
            int effectiveRange = (int)dist;
            int offsetRange = effectiveRange/2;
            if (range >= 1000)
                offsetRange = effectiveRange/4;
            if (range >= 2000) {
                offsetRange = 0;
            }

            double direction = 0.0d;
            int r = 1;

            int l = 0;
            // Square spiral: legs head N, E, S, W in turn from the current point, with r steps per
            // leg and r growing after every two legs. A leg with any sample within
            // range+offsetRange resets l, and the walk stops after a pair of legs once four or
            // more legs in a row had none.
            while (l < 4) {
                for (int state=0; state < 2; state++) {
                    boolean hasNear = false;
                    for (int k=0; k < r; k++) {
                        searchLatLon = SphericalUtil.computeOffset(searchLatLon, dist, direction);
                        double haversineDist = SphericalUtil.computeDistanceBetween(curLatlon, searchLatLon);
                        if (haversineDist <= range+offsetRange) {
                            String sloc = PubSubHelper.toMgrs(searchLatLon.latitude, searchLatLon.longitude, digits, step);
                            if (!newRefList.contains(sloc))
                                newRefList.add(sloc);
                            hasNear = true;
                        }
                    }
                    if (hasNear) {
                        l = 0;
                    } else {
                        l++;
                    }
                    // update angle 90 degree
                    direction = (direction + 90.0f) % 360.0f;
                }
                r++;
            }

            for (String item: newRefList) {
                if (PubSubHelper.localPosts != null && !PubSubHelper.localPosts.contains(item)) {
                    PubSubHelper.localPosts.add(item);
                    PubSubHelper.rootRef.child("posts").child("local").child(item).addChildEventListener(PubSubHelper.localRef);
                }
                // Still-covered cells are struck from curRefList, so only stale ones remain for
                // removal.
                curRefList.remove(item);
            }

            for (String item: curRefList) {
                if (PubSubHelper.localPosts != null && PubSubHelper.localPosts.contains(item)) {
                    PubSubHelper.localPosts.remove(item);
                    PubSubHelper.rootRef.child("posts").child("local").child(item).removeEventListener(PubSubHelper.localRef);
                }
            }

            // clean data
            curRefList.clear();
        }
        // broadcast
        Intent intent = new Intent(RECHECK_ACTION);
        // Sent even if pub-sub was not initialized and no listener changed.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onCancel(int i, Throwable throwable) {

    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int i, int i1) {
        return RetryConstraint.RETRY;
    }
}
