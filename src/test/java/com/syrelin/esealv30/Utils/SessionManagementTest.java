/*
 * Robolectric test that logoutUser undoes createLoginSession. It checks that the session is signed
 * out, that PORT_ID is gone from the user details, and that the login screen is the next activity
 * started.
 */
package com.syrelin.esealv30.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.syrelin.esealv30.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionManagementTest {

    @Test
    public void logoutClearsSessionAndOpensLogin() {
        Application app = RuntimeEnvironment.getApplication();
        SessionManagement session = new SessionManagement(app);
        session.createLoginSession("101");
        session.logoutUser();
        assertFalse(session.isSignedIn());
        assertNull(session.getUserDetails().get(SessionManagement.PORT_ID));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The flags must equal exactly NEW_TASK or-ed with CLEAR_TASK. Any extra flag, or a
        // missing one, fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
    }
}
