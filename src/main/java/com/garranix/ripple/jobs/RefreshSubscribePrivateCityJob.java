/*
 * Keeps PubSubHelper.cityRef listening on posts/group/<label>/city/<cell>. It does this for each
 * of the owner's private labels crossed with each grid cell, at the precision derived from 20000,
 * that the current point or a spiral sample within 20000 m falls in. Entries are held as
 * label:cell in the shared PubSubHelper.cityGroupPosts. New entries gain the listener and entries
 * no longer covered lose it. Whether or not pub-sub is initialized, the run ends by broadcasting
 * RECHECK_ACTION, no sooner than 50 ms after queuing.
 */
package com.garranix.ripple.jobs;

import android.content.Intent;
import android.location.Location;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.label.LabelHelper;
import app.pubsub.PubSubHelper;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;

public class RefreshSubscribePrivateCityJob extends Job {
    public static final String SIMPLE_NAME = RefreshSubscribePrivateCityJob.class.getSimpleName();
    public static final String NAME = SIMPLE_NAME;
    /**
     * The suffix is added to this class's own name, so each refresh job sends a distinct action
     * and a receiver must register for each one it wants.
     */
    public static final String RECHECK_ACTION = NAME + ".recheck_filtered_out_msgs";
    private Location mLocation;

    public RefreshSubscribePrivateCityJob(Location loc, String tlocArea) {
        super(buildParams(tlocArea, 50));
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
        if (PubSubHelper.initialized) {
            /**
             * Set TagList into list for subscribing
             */
            String filter = LabelHelper.getOwnerPrivateLabels(PubSubHelper.appContext);
            // With an empty label string nothing is ever targeted. The spiral still runs, and
            // every entry currently in cityGroupPosts is then unsubscribed.
            String[] splitofFilter = (!filter.isEmpty())?filter.split(","):null;

            // Compute valid ranges within maxDistance
            ArrayList<String> newRefList = new ArrayList<String>();
            ArrayList<String> curRefList = new ArrayList<String>();
            curRefList.addAll(PubSubHelper.cityGroupPosts);
            int digits = PubSubHelper.getDigits(20000);
            int step = PubSubHelper.getStep(20000);
            String curTLoc = PubSubHelper.toMgrs(curLat, curLon, digits, step);
            if (splitofFilter != null) {
                for (String label: splitofFilter) {
                    // Entries are label:cell and are split back on ':' later, which relies on
                    // neither part containing ':'.
                    newRefList.add(label+":"+curTLoc);
                }
            }

            LatLng curLatlon = new LatLng(curLat, curLon);
            // Find all possible location coverred by maxDistance
            LatLng searchLatLon = new LatLng(curLat, curLon);
            // Samples are 4000 m apart, a fifth of the 20000 m radius.
            double dist = 20000 / 5.0;
            double direction = 0.0d;
            int r = 1;

            int l = 0;
            // Square spiral from the current point: legs of r steps head N, E, S, W in turn, and r
            // grows after every two legs. The first samples land 4000 m north, then 4000 m east,
            // then two steps south and two west. A leg with any sample within 20000 m resets l,
            // and the walk ends after a pair of legs once four or more legs in a row had none.
            while (l < 4) {
                for (int state=0; state < 2; state++) {
                    boolean hasNear = false;
                    for (int k=0; k < r; k++) {
                        searchLatLon = SphericalUtil.computeOffset(searchLatLon, dist, direction);
                        double haversineDist = SphericalUtil.computeDistanceBetween(curLatlon, searchLatLon);
                        if (haversineDist <= 20000) {
                            String sloc = PubSubHelper.toMgrs(searchLatLon.latitude, searchLatLon.longitude, digits, step);
                            if (splitofFilter != null) {
                                for (String label: splitofFilter) {
                                    // Each in-range sample adds one entry per label, and nearby
                                    // samples often share a cell, hence the duplicate check.
                                    if (!newRefList.contains(label+":"+sloc))
                                        newRefList.add(label+":"+sloc);
                                }
                            }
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
                if (PubSubHelper.cityGroupPosts != null && !PubSubHelper.cityGroupPosts.contains(item)) {
                    PubSubHelper.cityGroupPosts.add(item);
                    String[] array = item.split(":");
                    String name = array[0];
                    String loc = array[1];
                    // The label picks the group node and the cell picks the city child beneath it.
                    PubSubHelper.rootRef.child("posts").child("group").child(name).child("city").child(loc).addChildEventListener(PubSubHelper.cityRef);
                }
                // Covered entries are struck whether new or not, so curRefList ends up holding
                // only the stale entries detached below.
                curRefList.remove(item);
            }

            for (String item: curRefList) {
                if (PubSubHelper.cityGroupPosts != null && PubSubHelper.cityGroupPosts.contains(item)) {
                    PubSubHelper.cityGroupPosts.remove(item);
                    String[] array = item.split(":");
                    String name = array[0];
                    String loc = array[1];
                    PubSubHelper.rootRef.child("posts").child("group").child(name).child("city").child(loc).removeEventListener(PubSubHelper.cityRef);
                }
            }

            // clean data
            curRefList.clear();
        }
        // broadcast
        Intent intent = new Intent(RECHECK_ACTION);
        // Sent even when pub-sub is not initialized and nothing was refreshed.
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
