/*
 * Keeps PubSubHelper.cityRef listening on posts/group/<label>/local/<cell> for each of the owner's
 * private labels and each nearby grid cell. Entries are held as label:cell in the shared
 * PubSubHelper.localGroupPosts. The user's neighbourhood messages range sets both the search
 * radius and the spacing of the spiral samples, while cell precision stays fixed at the one
 * derived from 2000. Listeners are attached for newly covered entries and detached from stale
 * ones. Initialized or not, the run ends by broadcasting RECHECK_ACTION.
 */
package com.garranix.ripple.jobs;

import android.content.Intent;
import android.location.Location;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.label.LabelHelper;
import app.location.LocationPrefs;
import app.pubsub.PubSubHelper;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;

public class RefreshSubscribePrivateLocalJob extends Job {
    public static final String SIMPLE_NAME = RefreshSubscribePrivateLocalJob.class.getSimpleName();
    public static final String NAME = SIMPLE_NAME;
    public static final String RECHECK_ACTION = NAME + ".recheck_filtered_out_msgs";
    private Location mLocation;

    public RefreshSubscribePrivateLocalJob(Location loc, String tlocArea) {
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
        // Get Filter Range
        int range = LocationPrefs.getNeighbourhoodMessagesRange(getApplicationContext());
        // Small ranges get a 50 m margin, and the result is floored at 100. For example, 300
        // becomes 350, 30 becomes 100, and 1200 stays 1200.
        if (range < 1000) {
            range += 50;
        }
        if (range < 100) {
            range = 100;
        }

        double curLat = mLocation.getLatitude();
        double curLon = mLocation.getLongitude();
        if (PubSubHelper.initialized) {
            /**
             * Set TagList into list for subscribing
             */
            String filter = LabelHelper.getOwnerPrivateLabels(PubSubHelper.appContext);
            // An empty label string gives null here, so nothing is targeted and every current
            // entry is detached below.
            String[] splitofFilter = (!filter.isEmpty())?filter.split(","):null;

            // Compute valid ranges within maxDistance
            ArrayList<String> newRefList = new ArrayList<String>();
            ArrayList<String> curRefList = new ArrayList<String>();
            curRefList.addAll(PubSubHelper.localGroupPosts);
            int digits = PubSubHelper.getDigits(2000);
            int step = PubSubHelper.getStep(2000);
            String curTLoc = PubSubHelper.toMgrs(curLat, curLon, digits, step);
            if (splitofFilter != null) {
                for (String label: splitofFilter) {
                    newRefList.add(label+":"+curTLoc);
                }
            }

            LatLng curLatlon = new LatLng(curLat, curLon);
            // Find all possible location coverred by maxDistance
            LatLng searchLatLon = new LatLng(curLat, curLon);
            // Spacing starts at 400 m and shrinks for small ranges: 350 gives 50 m, 700 gives 100
            // m, 1200 gives 200 m, and anything above 1500 keeps 400 m.
            double dist = 2000 / 5.0;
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

            // The search radius is range plus a margin: half the spacing, a quarter once range is
            // 1000 or more, and none from 2000. Range 350 gives spacing 50, margin 25 and radius
            // 375. Input 960 becomes 1010, giving spacing 200, margin 50 and radius 1060. Range
            // 3000 gives radius 3000.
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
            // Square spiral from the current point: computeOffset headings run clockwise from
            // north, so legs go N, E, S, W, and leg length r grows after every two legs. Any
            // sample within range+offsetRange resets l, and the walk ends after a pair of legs
            // once four or more legs in a row had none.
            while (l < 4) {
                for (int state=0; state < 2; state++) {
                    boolean hasNear = false;
                    for (int k=0; k < r; k++) {
                        searchLatLon = SphericalUtil.computeOffset(searchLatLon, dist, direction);
                        double haversineDist = SphericalUtil.computeDistanceBetween(curLatlon, searchLatLon);
                        if (haversineDist <= range+offsetRange) {
                            String sloc = PubSubHelper.toMgrs(searchLatLon.latitude, searchLatLon.longitude, digits, step);
                            if (splitofFilter != null) {
                                for (String label: splitofFilter) {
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
                // Only entries not already held get a listener. Every covered entry is struck from
                // curRefList, so the ones left over are the stale entries detached below.
                if (PubSubHelper.localGroupPosts != null && !PubSubHelper.localGroupPosts.contains(item)) {
                    PubSubHelper.localGroupPosts.add(item);
                    String[] array = item.split(":");
                    String name = array[0];
                    String loc = array[1];
                    // The listener for this local path is PubSubHelper.cityRef, and detaching must
                    // pass that same instance.
                    PubSubHelper.rootRef.child("posts").child("group").child(name).child("local").child(loc).addChildEventListener(PubSubHelper.cityRef);
                }
                curRefList.remove(item);
            }

            for (String item: curRefList) {
                if (PubSubHelper.localGroupPosts != null && PubSubHelper.localGroupPosts.contains(item)) {
                    PubSubHelper.localGroupPosts.remove(item);
                    String[] array = item.split(":");
                    String name = array[0];
                    String loc = array[1];
                    PubSubHelper.rootRef.child("posts").child("group").child(name).child("local").child(loc).removeEventListener(PubSubHelper.cityRef);
                }
            }

            // clean data
            curRefList.clear();
        }
        // broadcast
        Intent intent = new Intent(RECHECK_ACTION);
        // Sent even when pub-sub is not initialized and no listener changed.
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
