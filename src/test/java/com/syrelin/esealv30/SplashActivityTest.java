/*
 * Checks the splash start-up: it records the device's MAC address, then opens login or the main
 * screen, or stops with a status line when wifi, GPS or the reader is missing. setUp gives every
 * test a wifi connection with a MAC address. tearDown clears the reader's connected system
 * property, since system properties outlive a single test. Each test starts a new SplashActivity
 * and polls until the application records a started activity or the status text changes.
 */
package com.syrelin.esealv30;

import static com.syrelin.esealv30.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.TextView;

import com.syrelin.esealv30.Utils.SessionManagement;
import com.syrelin.esealv30.Utils.SharedPrefApp;
import com.syrelin.esealv30.Utils.Util;
import com.rscja.deviceapi.RFIDWithUHF;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("AA:BB:CC:DD:EE:01");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @After
    public void tearDown() {
        // Clearing it after each test keeps a reader marked as not connected from reaching the
        // next test.
        System.clearProperty(RFIDWithUHF.CONNECTED_SETTING);
    }

    private SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static String status(SplashActivity activity) {
        return ((TextView) activity.findViewById(R.id.status)).getText().toString();
    }

    @Test
    public void firstRunStoresMacAndOpensLogin() {
        // On first run the MAC from wifi is saved, the logged-in flag is set, and the splash
        // finishes after starting login.
        SplashActivity activity = start();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("AA:BB:CC:DD:EE:01", SharedPrefApp.getInstance().getdetails(app));
        assertTrue(SharedPrefApp.getInstance().getISLogged_IN(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signedInUserGoesToMainScreen() {
        // With the flag and a port session both present, start-up skips login.
        SharedPrefApp.getInstance().saveISLogged_IN(app, true);
        new SessionManagement(app).createLoginSession("101");
        start();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void placeholderAddressIsReplacedByTheDevicesOwn() {
        // For the placeholder address, the expected stored value is what Util.getMacAddr()
        // returns, or the Android ID when that is empty.
        shadowOf(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setMacAddress("02:00:00:00:00:00");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a7e21d04b68");
        start();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Util.getMacAddr().isEmpty() ? "5f3c9a7e21d04b68" : Util.getMacAddr(), SharedPrefApp.getInstance().getdetails(app));
    }

    @Test
    public void noMacAddressAsksForWifi() {
        // With no address at all, the status asks for wifi and the logged-in flag stays unset.
        shadowOf(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setMacAddress(null);
        SplashActivity activity = start();
        waitFor(() -> status(activity).equals("Turn on wifi and restart your application"));
        assertFalse(SharedPrefApp.getInstance().getISLogged_IN(app));
    }

    @Test
    public void locationOffShowsSettingsAlert() {
        // With location disabled, the status names GPS, a GPS settings dialog opens and no
        // activity is started.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        SplashActivity activity = start();
        waitFor(() -> status(activity).equals("Turn on GPS and restart your application"));
        assertEquals("GPS settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void missingReaderStopsStartUp() {
        // The reader reports not connected, so start-up halts at the reader check.
        System.setProperty(RFIDWithUHF.CONNECTED_SETTING, "false");
        SplashActivity activity = start();
        waitFor(() -> status(activity).equals("Checking Reader:Reader not connected"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
