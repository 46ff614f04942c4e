package com.syrelin.esealv30;

import static com.syrelin.esealv30.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.syrelin.esealv30.Utils.SessionManagement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public Backend backend = new Backend();

    private LoginActivity login(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etUsername)).setText(user);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginStoresPortAndOpensMainScreen() {
        LoginActivity activity = login(" INNSA1 ", "nhava@123");
        waitFor(activity::isFinishing);
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Login Successfully", ShadowToast.getTextOfLatestToast());
        SessionManagement session = new SessionManagement(activity);
        assertEquals("101", session.getUserDetails().get(SessionManagement.PORT_ID));
    }

    @Test
    public void emptyFieldsAreAskedFor() {
        login(" ", "nhava@123");
        assertEquals("Enter PORT / ICD Code", ShadowToast.getTextOfLatestToast());
        login("INNSA1", "");
        assertEquals("Enter Password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity activity = login("INNSA1", "mundra@123");
        waitForToast("Incorrect username or password");
        assertFalse(activity.isFinishing());
        assertFalse(new SessionManagement(activity).isSignedIn());
    }

    @Test
    public void backendDownIsReported() {
        backend.stop();
        login("INNSA1", "nhava@123");
        waitForToast("Error connecting to server");
    }

    @Test
    public void offlineIsReported() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login("INNSA1", "nhava@123");
        waitForToast("No internet connection");
    }
}
