/*
 * Checks the scan page: how a tag in the reader's field becomes a scan query and then the details
 * page. It also covers how unreadable or unknown TIDs, missing location, a stopped backend and the
 * scan timeout are reported. Tests press Scan through SealScan.startScan, which places the tag
 * first, then poll with waitFor because scanning and the server call finish after the click. The
 * Backend rule's server records every scan query, so the number of its entries shows how many
 * scans reached it. Tests that drive the timeout write the page's count and read its pd dialog
 * directly.
 */
package com.syrelin.esealv30.Fragments;

import static com.syrelin.esealv30.Backend.waitFor;
import static com.syrelin.esealv30.Backend.waitForCalls;
import static com.syrelin.esealv30.Fragments.SealScan.openMainScreen;
import static com.syrelin.esealv30.Fragments.SealScan.page;
import static com.syrelin.esealv30.Fragments.SealScan.placeTag;
import static com.syrelin.esealv30.Fragments.SealScan.startScan;
import static com.syrelin.esealv30.Fragments.SealScan.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.syrelin.esealv30.Backend;
import com.syrelin.esealv30.HttpResponse.SealData;
import com.syrelin.esealv30.R;
import com.syrelin.esealv30.StartActivity;
import com.syrelin.esealv30.TamperSeal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TagScanTest {

    private static final String SEAL = "E2003412B802011A";

    @Rule
    public Backend backend = new Backend();

    /**
     * The query carries port 101 from the login session, the coordinates openMainScreen simulates,
     * and the MAC it saved.
     */
    @Test
    public void scanSendsTidWithPortLocationAndMacThenShowsDetails() {
        StartActivity activity = openMainScreen(true).get();
        // The TextView is taken before scanning because the page is replaced by SealDetails once
        // the answer comes; the held view still shows the TID that was read.
        TextView tagId = page(activity).getView().findViewById(R.id.tag_id);
        startScan(activity, SEAL);
        waitFor(() -> page(activity) instanceof SealDetails);
        assertEquals(SEAL, tagId.getText().toString());
        assertEquals(SEAL, SealData.getTid());
        // Seal ...11A answers with three bill rows.
        assertEquals(3, SealData.getList().size());
        Map<String, String> query = backend.server.scans.get(0);
        assertEquals("101", query.get("port"));
        assertEquals("18.95", query.get("LAT"));
        assertEquals("72.95", query.get("LON"));
        assertEquals(SealScan.MAC, query.get("MacAddress"));
    }

    @Test
    public void scanKeyPressedAndReleasedScansOnce() {
        StartActivity activity = openMainScreen(true).get();
        placeTag(SEAL);
        View page = page(activity).getView();
        // A down and an up of key code 139 must start one scan, so exactly one query reaches the
        // server after all calls finish.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 139));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 139));
        waitFor(() -> page(activity) instanceof SealDetails);
        waitForCalls();
        assertEquals(1, backend.server.scans.size());
    }

    @Test
    public void unreadableTidKeepsScanning() {
        StartActivity activity = openMainScreen(true).get();
        // a TID bank too short for words 2 to 5
        TagScan scan = startScan(activity, "E280");
        // Waiting for the count to reach 3 shows the scan went on after the short TID, with no
        // field filled and no query sent.
        waitFor(() -> scan.count >= 3);
        assertEquals("", text(scan, R.id.tag_id));
        assertEquals(0, backend.server.scans.size());
        // Clears the loop flag so the scan does not keep running after the test.
        scan.loop = false;
    }

    @Test
    public void unknownTidAsksToCallSupportAndResetClears() {
        StartActivity activity = openMainScreen(true).get();
        TagScan scan = startScan(activity, "E2003412B80201FF");
        waitFor(() -> text(scan, R.id.scan_status).equals("Container's details are \nnot available.\nCall Support helpline"));
        assertEquals("E2003412B80201FF", text(scan, R.id.tag_id));
        // Reset empties the tag field and puts back the starting status text.
        scan.getView().findViewById(R.id.btr_resetTag).performClick();
        assertEquals("", text(scan, R.id.tag_id));
        assertEquals("Scan v31", text(scan, R.id.scan_status));
    }

    @Test
    public void noLocationAsksToTryAgain() {
        // Opened without the location permission or a simulated location, so the scan stops at the
        // toast before any query.
        StartActivity activity = openMainScreen(false).get();
        startScan(activity, SEAL);
        waitFor(() -> "Location not found! Try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, backend.server.scans.size());
    }

    @Test
    public void locationRetryKeepsOneListenerAndLeavingTheScanRemovesIt() {
        // Permission is granted here but no location is simulated, so a listener is registered and
        // the scan still fails.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        StartActivity activity = openMainScreen(false).get();
        startScan(activity, SEAL);
        waitFor(() -> "Location not found! Try again".equals(ShadowToast.getTextOfLatestToast()));
        // One GPS listener remains after the retry; moving to the records page removes it.
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        activity.findViewById(R.id.records_tag).performClick();
        waitFor(() -> page(activity) instanceof RecordPage);
        assertEquals(0, shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void backendDownIsReported() {
        // Stopped before opening, so the scan's call fails and the status line reports it.
        backend.stop();
        StartActivity activity = openMainScreen(true).get();
        TagScan scan = startScan(activity, SEAL);
        waitFor(() -> text(scan, R.id.scan_status).equals("Connection to server failed!"));
    }

    @Test
    public void noTagFor90SecondsOffersTamperAndTryAgain() {
        StartActivity activity = openMainScreen(true).get();
        // A null TID empties the field, so the scan never finds a tag and runs to its timeout.
        TagScan scan = startScan(activity, null);
        waitFor(() -> scan.count > 0);
        // Moves the scan's seconds on; set again if the counting thread wrote over it.
        waitFor(() -> {
            scan.count = Math.max(scan.count, 28);
            return "Move more closer or check seal".contentEquals(shadowOf(scan.pd).getMessage());
        });
        // getNextStartedActivity removes each queued intent as it returns it. The empty loop
        // therefore drains the queue, and the check below sees only the intent started from the
        // Caution dialog.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops the permission requests started so far
        }
        // The negative button of the Caution dialog starts TamperSeal.
        timeOut(scan).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TamperSeal.class.getName(), next.getComponent().getClassName());

        // Resets the count so the second scan times out afresh. The tag is placed only after the
        // Caution dialog shows, so its neutral button retries and now reaches the details page.
        scan.count = 0;
        startScan(activity, null);
        AlertDialog caution = timeOut(scan);
        placeTag(SEAL);
        caution.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> page(activity) instanceof SealDetails);
    }

    /** Moves a scan on to its 90 s timeout, where the timer and the scan thread leave one Caution dialog. */
    private static AlertDialog timeOut(TagScan scan) {
        // Math.max keeps a larger count the scanning thread may already have reached. The poll
        // ends only when a Caution dialog shows and the progress dialog has closed.
        waitFor(() -> {
            scan.count = Math.max(scan.count, 88);
            return cautionDialogs().length > 0 && !scan.pd.isShowing();
        });
        // Exactly one Caution dialog must remain, though both the timer and the scan thread react
        // to the timeout.
        assertEquals(1, cautionDialogs().length);
        return cautionDialogs()[0];
    }

    /**
     * getShownDialogs also keeps dialogs that were dismissed, so only showing AlertDialogs titled
     * Caution are kept.
     */
    private static AlertDialog[] cautionDialogs() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && d.isShowing() && "Caution".contentEquals(shadowOf((Dialog) d).getTitle()))
                .toArray(AlertDialog[]::new);
    }
}
