/*
 * Checks the login screen against the Backend rule's server. A correct port code and password
 * store port 101 and open the main screen; blank fields, a wrong password, a stopped or silent
 * server and no network are each reported. login() builds a fresh activity for each attempt, fills
 * both fields and presses the button, and tests then wait on the resulting toast.
 */
package com.syrelin.esealv30;

import static com.syrelin.esealv30.Backend.waitFor;
import static com.syrelin.esealv30.Backend.waitForCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.syrelin.esealv30.HttpResponse.ApiClient;
import com.syrelin.esealv30.HttpResponse.UserClient;
import com.syrelin.esealv30.Utils.SessionManagement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public Backend backend = new Backend();

    /** The screen of the last login(). */
    private ActivityController<LoginActivity> controller;

    /**
     * Stores the controller so a test can drive the screen's lifecycle after the click.
     */
    private LoginActivity login(String user, String password) {
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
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
        // The padded user name still logs in, so the name is trimmed before it is sent.
        LoginActivity activity = login(" INNSA1 ", "nhava@123");
        waitFor(activity::isFinishing);
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Login Successfully", ShadowToast.getTextOfLatestToast());
        SessionManagement session = new SessionManagement(activity);
        assertEquals("101", session.getUserDetails().get(SessionManagement.PORT_ID));
        // the password goes in the body, not in the URL that logs keep
        assertNull(ApiClient.getClient().create(UserClient.class).login_user("INNSA1", "nhava@123").request().url().queryParameter("pass"));
    }

    @Test
    public void emptyFieldsAreAskedFor() {
        // A name of only spaces counts as empty; these toasts come straight from the click, with
        // no wait.
        login(" ", "nhava@123");
        assertEquals("Enter PORT / ICD Code", ShadowToast.getTextOfLatestToast());
        login("INNSA1", "");
        assertEquals("Enter Password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity activity = login("INNSA1", "mundra@123");
        waitForToast("Incorrect username or password");
        // The screen stays open and no session is created.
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
    public void closingWhileLoggingInTakesTheDialogAlong() throws Exception {
        // silence() keeps the login call unanswered, so the progress dialog is still up when the
        // activity is destroyed. Afterwards the server is stopped, and waitForCalls lets the call
        // end before the test does.
        backend.silence();
        login("INNSA1", "nhava@123");
        controller.pause().stop().destroy();
        assertFalse(controller.get().progressDialog.isShowing());
        backend.stop();
        waitForCalls();
    }

    @Test
    public void offlineIsReported() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, the login stops at the toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login("INNSA1", "nhava@123");
        waitForToast("No internet connection");
    }
}
