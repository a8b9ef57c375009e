package com.garranix.ripple.ui.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.widget.EditText;

import android.app.AlertDialog;

import com.garranix.ripple.R;
import com.garranix.ripple.SignIn;
import com.garranix.ripple.service.UpdatesForegroundService;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.data.store.PostStore;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<UpdatesForegroundService> updates;
    private String me;

    @Before
    public void startSession() {
        // The first location fix starts the service's database session (kept for the JVM).
        updates = Robolectric.buildService(UpdatesForegroundService.class).create();
        Location here = new Location("test");
        here.setLatitude(12.97);
        here.setLongitude(77.59);
        updates.get().updateLocation(here);
        FirebaseDatabase.getInstance().getReference().removeValue();
        ShadowLooper.idleMainLooper();
        SignIn.withPhone("5551234567");
        me = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Intent bind = new Intent(app, UpdatesForegroundService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, UpdatesForegroundService.class), updates.get().onBind(bind));
        ShadowLooper.idleMainLooper();
    }

    private Object dbValue(String path) {
        Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { out[0] = s.getValue(); }
            public void onCancelled(DatabaseError e) { }
        });
        ShadowLooper.idleMainLooper();
        return out[0];
    }

    private EditServiceActivity fillService(String title, String... tags) {
        EditServiceActivity screen = Robolectric.buildActivity(EditServiceActivity.class,
                new Intent(app, EditServiceActivity.class).putExtra("type", "NEW_SERVICE")).setup().get();
        screen.titleInput.setText(title);
        screen.costInput.setText("25");
        screen.descriptionInput.setText("Fresh bread daily");
        if (tags.length > 0) {
            screen.addLabelsButton.performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ChipGroup chips = dialog.findViewById(R.id.select_labels_group);
            for (int i = 0; i < chips.getChildCount(); i++) {
                for (String tag : tags) {
                    if (tag.equals(chips.getChildAt(i).getTag())) chips.getChildAt(i).performClick();
                }
            }
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        return screen;
    }

    @Test
    public void newServiceIsStoredAndPublished() {
        EditServiceActivity screen = fillService("Bread", "bakery", "store");
        System.out.println("DBG labels=" + screen.labelsText + " chips=" + screen.labelsGroup.getChildCount());
        shadowOf(screen).clickMenuItem(R.id.action_send);
        ShadowLooper.idleMainLooper();
        System.out.println("DBG toast=" + ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(1, PostStore.getOwnedServiceTitles(app).size());
        Object published = dbValue("pubsub/posts/service/" + me + "/services");
        System.out.println("PUBLISHED " + published);
        assertNotNull(published);
    }

    @Test
    public void longTitleIsRefused() {
        EditServiceActivity screen = fillService("A title that runs past thirty characters", "bakery");
        shadowOf(screen).clickMenuItem(R.id.action_send);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.warning_title_max_length)));
        assertEquals(0, PostStore.getOwnedServiceTitles(app).size());
    }
}
