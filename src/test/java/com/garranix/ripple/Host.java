package com.garranix.ripple;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.garranix.ripple.service.UpdatesForegroundService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What Android does for the app and Robolectric leaves out. */
public final class Host {

    private Host() {
    }

    /**
     * Creates UpdatesForegroundService and hands its binder to the screens that bind it (MainActivity
     * in onStart), as Android does on the first bindService. Call before building such a screen.
     */
    public static UpdatesForegroundService bindUpdatesService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, UpdatesForegroundService.class);
        UpdatesForegroundService service =
                Robolectric.buildService(UpdatesForegroundService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), service.onBind(intent));
        return service;
    }
}
