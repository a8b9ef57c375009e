/*
 * Keeps PubSubHelper.locationPermissionListener attached to the location_permission nodes of the
 * grid cells around a location. Cells come from PubSubHelper.toMgrs at the precision derived from
 * 2000, for the current point and for spiral sample points within 3000 m. Newly covered cells gain
 * the listener and cells no longer covered lose it. PubSubHelper.watchedTags is the shared record
 * of watched cells. Dropping any cell clears its area cache and triggers a recompute of
 * LocationPrefs flags.
 */
package com.garranix.ripple.jobs;

import android.location.Location;

import app.location.LocationPrefs;
import app.pubsub.PubSubHelper;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;

public class RefreshSubscribeLocationPermissionJob extends Job {
    public static final String SIMPLE_NAME = RefreshSubscribeLocationPermissionJob.class.getSimpleName();
    private Location mLocation;

    public RefreshSubscribeLocationPermissionJob(Location loc, String tlocArea) {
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
        double curLat = mLocation.getLatitude();
        double curLon = mLocation.getLongitude();
        if (!PubSubHelper.initialized)
            return;
        // Compute valid ranges within maxDistance
        ArrayList<String> newRefList = new ArrayList<String>();
        ArrayList<String> curRefList = new ArrayList<String>();
        // This copy of the watched cells has still-covered cells struck out below, so what remains
        // is the set to unwatch.
        curRefList.addAll(PubSubHelper.watchedTags);
        int digits = PubSubHelper.getDigits(2000);
        int step = PubSubHelper.getStep(2000);
        String curTLoc = PubSubHelper.toMgrs(curLat, curLon, digits, step);
        newRefList.add(curTLoc);
        LatLng curLatlon = new LatLng(curLat, curLon);
        // Find all possible location coverred by maxDistance
        LatLng searchLatLon = new LatLng(curLat, curLon);
        // Samples are 400 m apart, a fifth of the cell-size distance, while the radius checked is
        // 3000 m.
        double dist = 2000 / 5.0;
        double direction = 0.0d;
        int r = 1;

        // Square spiral walk. Each state pass moves r steps of dist along the current heading (0
        // is north, and each turn is 90° clockwise), two legs per r, so legs run N1, E1, S2, W2,
        // N3, E3 and so on. A leg with any sample in range resets l, and the walk stops after a
        // pair of legs once four or more legs in a row found nothing.
        int l = 0;
        while (l < 4) {
            for (int state=0; state < 2; state++) {
                boolean hasNear = false;
                for (int k=0; k < r; k++) {
                    searchLatLon = SphericalUtil.computeOffset(searchLatLon, dist, direction);
                    double haversineDist = SphericalUtil.computeDistanceBetween(curLatlon, searchLatLon);
                    if (haversineDist <= 3000) {
                        String sloc = PubSubHelper.toMgrs(searchLatLon.latitude, searchLatLon.longitude, digits, step);
                        // Neighbouring samples often fall in the same cell, so the list is kept
                        // free of duplicates.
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
            if (PubSubHelper.watchedTags != null && !PubSubHelper.watchedTags.contains(item)) {
                PubSubHelper.watchedTags.add(item);
                PubSubHelper.rootRef.child("location_permission").child(item).addChildEventListener(PubSubHelper.locationPermissionListener);
            }
            // Striking every covered cell, new or not, leaves only stale cells in curRefList.
            curRefList.remove(item);
        }

        boolean update = false;
        for (String item: curRefList) {
            if (PubSubHelper.watchedTags != null && PubSubHelper.watchedTags.contains(item)) {
                PubSubHelper.watchedTags.remove(item);
                PubSubHelper.rootRef.child("location_permission").child(item).removeEventListener(PubSubHelper.locationPermissionListener);
                LocationPrefs.removeAreaCache(item);
                update = true;
            }
        }

        // clean data
        curRefList.clear();
        // Flags are recomputed from LocationPrefs.lastFixedLocation rather than this job's
        // location, and only when some cell was dropped.
        if (update)
            LocationPrefs.updateFlags(PubSubHelper.appContext, LocationPrefs.lastFixedLocation);
    }

    @Override
    public void onCancel(int i, Throwable throwable) {

    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int i, int i1) {
        return RetryConstraint.RETRY;
    }
}
