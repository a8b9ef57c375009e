package com.garranix.ripple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.ixnoto.android.core.ChatManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfraTest {
    @Test
    public void signInWorks() {
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(SignIn.withPhone("5551234567")).getResultCode());
        assertTrue(ChatManager.getInstance().isUserLogged());
    }
}
