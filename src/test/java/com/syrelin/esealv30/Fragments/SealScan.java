package com.syrelin.esealv30.Fragments;

import static com.syrelin.esealv30.Backend.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rscja.deviceapi.RFIDWithUHF;
import com.syrelin.esealv30.R;
import com.syrelin.esealv30.StartActivity;
import com.syrelin.esealv30.Utils.SessionManagement;
import com.syrelin.esealv30.Utils.SharedPrefApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens the main screen as a device that has saved its MAC and logged in at port 101, and scans
 * seals through TagScan with the tag placed in the reader stand-in's field.
 */
public class SealScan {

    public static final String MAC = "AA:BB:CC:DD:EE:01";

    public static ActivityController<StartActivity> openMainScreen(boolean withLocation) {
        Application app = RuntimeEnvironment.getApplication();
        SharedPrefApp.getInstance().savedetails(app, MAC);
        new SessionManagement(app).createLoginSession("101");
        if (withLocation) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(18.95);
            fix.setLongitude(72.95);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        }
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        waitFor(() -> page(controller.get()) instanceof TagScan);
        return controller;
    }

    public static Fragment page(StartActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_view);
    }

    /** Puts one tag whose TID bank holds that TID (after two words) in the field; null empties it. */
    public static void placeTag(String tid) {
        System.setProperty(RFIDWithUHF.TAGS_SETTING, tid == null ? "" : "300833B2DDD9014000000001:E2801160" + tid);
    }

    public static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** Presses Scan on the scan page with the tag placed. */
    public static TagScan startScan(StartActivity activity, String tid) {
        placeTag(tid);
        TagScan scan = (TagScan) page(activity);
        scan.getView().findViewById(R.id.btr_scan).performClick();
        return scan;
    }

    public static SealDetails scanToDetails(StartActivity activity, String tid) {
        startScan(activity, tid);
        waitFor(() -> page(activity) instanceof SealDetails && page(activity).getView() != null);
        return (SealDetails) page(activity);
    }
}
