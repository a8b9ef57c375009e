/*
 * Robolectric tests of the main screen's location handling: the permission request and its denial
 * path, the location-mode dialog with live, home, parents and work places, and the range bar. Each
 * test resets static state through MainActivityTest.clearStatics and opens the screen through
 * MainActivityTest.open, passing true where the location dialog is expected on start. The helpers
 * here find views by text, answer the place picker as Android would and save the dialog. Stored
 * results are read back through LocationPrefs, and live updates are checked through the shadow
 * LocationManager's listeners.
 */
package com.garranix.ripple;

import static com.garranix.ripple.MainActivityTest.LAT;
import static com.garranix.ripple.MainActivityTest.LON;
import static com.garranix.ripple.MainActivityTest.PERMISSIONS;
import static com.garranix.ripple.MainActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.schibstedspain.leku.LocationPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.location.LocationPrefs;

/** The main screen's permissions, location mode and range. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLocationTest {

    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Every test starts from the same static state, whatever an earlier test left behind.
        MainActivityTest.clearStatics();
    }

    /** The view under root showing text, or null. */
    static View withText(View root, String text) {
        // Searches depth-first and returns the first match in child order. contentEquals compares
        // the text's characters, so styled text matches too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // The instanceof check in the condition makes a view that is not a group end the loop at
        // once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a place button of the location dialog and moves the picker to lat/lon before it answers. */
    static void pick(MainActivity main, View button, double lat, double lon) {
        button.performClick();
        // The picker's own request intent is given the place, the picker is built with it, and its
        // result code and data go back to the main screen as Android would deliver them; the 500
        // ms idle lets delayed work finish.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        picker.putExtra("latitude", lat).putExtra("longitude", lon);
        Activity answered = Robolectric.buildActivity(LocationPickerActivity.class, picker).setup().get();
        shadowOf(main).receiveResult(picker, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    static void save(AlertDialog dialog) {
        // The positive button is the dialog's save.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void permissionsAreRequestedAndADenialExplainsAndLeadsToSettings() {
        MainActivity main = open(false);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The screen asks with request code 34, and all five permissions come back as -1, which is
        // PackageManager.PERMISSION_DENIED.
        assertEquals(34, request.requestCode);
        main.onRequestPermissionsResult(34, request.requestedPermissions, new int[]{-1, -1, -1, -1, -1});
        View root = main.getWindow().getDecorView();
        assertTrue(withText(root, main.getString(R.string.permission_denied_explanation)) != null);
        // The "settings" action opens the app's details page in system settings.
        withText(root, main.getString(R.string.settings)).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.garranix.ripple", settings.getDataString());

        // On the next start Android wants the rationale shown first; its OK asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], true);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // While the rationale is being shown, no permission request is made until its OK is
        // tapped.
        assertNull(shadowOf(again).getLastRequestedPermission());
        View bar = withText(again.getWindow().getDecorView(), again.getString(R.string.permission_rationale));
        // The OK is searched only under the rationale text's parent, so that another "OK"
        // elsewhere on the screen cannot match.
        withText((View) bar.getParent(), again.getString(R.string.ok)).performClick();
        assertEquals(34, shadowOf(again).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aGrantRunsTheStartChecksThatAskForTheLocationMode() {
        MainActivity main = open(false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(app).grantPermissions(PERMISSIONS);
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED for every permission.
        main.onRequestPermissionsResult(34, PERMISSIONS, new int[PERMISSIONS.length]);
        assertEquals(main.getString(R.string.set_location_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // After the grant, the location dialog opens with live location checked.
        assertTrue(main.liveLocationCheckbox.isChecked());
    }

    @Test
    public void locationDialogStoresHomeAndParentsAndPausesOrResumesLiveUpdates() {
        MainActivity main = open(true);  // the first start opens the dialog by itself
        ShadowLocationManager device = shadowOf(app.getSystemService(LocationManager.class));
        // Live updates are registered when the screen starts, and fixed modes remove them.
        assertFalse(device.getLocationUpdateListeners().isEmpty());

        main.homeLocationCheckbox.performClick();
        pick(main, main.homeLocationButton, LAT + 0.001, LON);  // 111 m from the current fix
        save(ShadowAlertDialog.getLatestAlertDialog());
        // Saving home stores it both as the home place and as the current fixed location, turns
        // live off and drops the location listeners.
        assertEquals(new LatLng(LAT + 0.001, LON), LocationPrefs.getFixedHomeLocation(app));
        assertEquals(new LatLng(LAT + 0.001, LON), LocationPrefs.getFixedLocation(app));
        assertFalse(LocationPrefs.isLiveLocationEnabled(app));
        assertEquals(main.getString(R.string.ripple_location_home), main.rippleLocationInfo.getText().toString());
        assertTrue(device.getLocationUpdateListeners().isEmpty());

        // Tapping the location info opens the dialog again.
        main.rippleLocationInfo.performClick();
        main.parentsLocationCheckbox.performClick();
        pick(main, main.parentsLocationButton, LAT + 1, LON);  // parents may live far away
        save(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(new LatLng(LAT + 1, LON), LocationPrefs.getFixedParentsLocation(app));
        assertEquals(4, LocationPrefs.getFixedLocationType(app));

        // Parents once in 10 days; then back to live.
        main.rippleLocationExpand.performClick();
        // A second parents change within the waiting period starts no picker and only shows the
        // warning toast.
        main.parentsLocationButton.performClick();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.warning_parents_location_change_after)));
        // Switching back to live and saving turns live on and registers the listeners again.
        main.liveLocationCheckbox.performClick();
        save(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(LocationPrefs.isLiveLocationEnabled(app));
        assertFalse(device.getLocationUpdateListeners().isEmpty());

        // Opening the dialog pauses live updates; cancelling it resumes them.
        main.rippleLocationInfo.performClick();
        assertTrue(device.getLocationUpdateListeners().isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(device.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aPlaceWestOfGreenwichIsStoredUnderALocaleWithAnotherMinusSign() {
        // The default locale is saved here and restored in finally, so later tests run under their
        // usual locale.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("sv", "SE"));  // its minus sign is U+2212
        try {
            MainActivity main = open(true);
            main.parentsLocationCheckbox.performClick();
            pick(main, main.parentsLocationButton, LAT + 1, LON);
            save(ShadowAlertDialog.getLatestAlertDialog());
            // Under this locale, the coordinates must still read back exactly as picked, both as
            // the parents place and as the fixed location.
            assertEquals(new LatLng(LAT + 1, LON), LocationPrefs.getFixedParentsLocation(app));
            assertEquals(new LatLng(LAT + 1, LON), LocationPrefs.getFixedLocation(app));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void workFarFromTheCurrentFixIsRefusedAndSaveKeepsTheDialogOpen() {
        MainActivity main = open(true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        main.workLocationCheckbox.performClick();
        pick(main, main.workLocationButton, LAT + 0.01, LON);  // 1.1 km away
        // The far place is refused with a toast. Saving then shows a second warning, keeps the
        // dialog open and stores no work location.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.warning_fixed_location_not_set)));
        save(dialog);
        assertEquals(main.getString(R.string.warning_set_fixed_work_location), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(LocationPrefs.getFixedWorkLocation(app));
    }

    @Test
    public void rangeBarStoresTheRangeBroadcastsItAndShowsTheArea() {
        MainActivity main = open(false);
        // A one-element array, so that the anonymous receiver can increment the count.
        int[] heard = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard[0]++;
            }
        }, new IntentFilter(LocationPrefs.LOCAL_RANGE_CHANGED));
        SeekBar bar = main.locationRangeBar;
        bar.setProgress(450);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called by hand.
        // Progress 450 gives a 500 m range, and the coverage is π × 0.5² ≈ 0.785, shown as 0.8 sq.
        // km.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("Location range 500 meters\nCoverage area 0.8 sq. km", ShadowToast.getTextOfLatestToast());
        // The range is stored and broadcast only after the looper runs, so the test idles 100 ms
        // and then expects exactly one broadcast.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(500, LocationPrefs.getNeighbourhoodMessagesRange(app));
        assertEquals(1, heard[0]);

        MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The reopened screen restores the bar's progress, 450, not the range in meters.
        assertEquals(450, reopened.locationRangeBar.getProgress());
        // A touch that does not move the bar keeps the stored range.
        shadowOf(reopened.locationRangeBar).getOnSeekBarChangeListener().onStopTrackingTouch(reopened.locationRangeBar);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The stored range is still 500 after the touch that did not move the bar.
        assertEquals(500, LocationPrefs.getNeighbourhoodMessagesRange(app));
    }
}
