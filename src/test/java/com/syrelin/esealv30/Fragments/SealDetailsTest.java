/*
 * Checks the seal details page reached by scanning a tag from the main screen: the fields and bill
 * rows shown for each seal state, and the approve and reject calls sent to the Backend rule's
 * server. Each test opens the main screen with location and scans a TID through SealScan. It then
 * clicks buttons on the details view or its dialogs and polls with waitFor until the page, a
 * dialog or a toast changes, since results arrive after the click returns. Server rows are read
 * back by TID to check the stored status and comment.
 */
package com.syrelin.esealv30.Fragments;

import static com.syrelin.esealv30.Backend.waitFor;
import static com.syrelin.esealv30.Backend.waitForCalls;
import static com.syrelin.esealv30.Fragments.SealScan.openMainScreen;
import static com.syrelin.esealv30.Fragments.SealScan.page;
import static com.syrelin.esealv30.Fragments.SealScan.scanToDetails;
import static com.syrelin.esealv30.Fragments.SealScan.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrelin.esealv30.Backend;
import com.syrelin.esealv30.HttpResponse.SealData;
import com.syrelin.esealv30.R;
import com.syrelin.esealv30.StartActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SealDetailsTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Reads the visibility flag of a view on the details page; the page must already have a view,
     * which scanToDetails waits for.
     */
    private static int visibility(SealDetails details, int id) {
        return details.getView().findViewById(id).getVisibility();
    }

    /**
     * Seal ...11A has three bill rows, and the first two share bill SB1001. The second row hides
     * row1 and shows only its own EBN, while the third, with a new bill number, shows row1 again.
     */
    @Test
    public void showsSealAndItsShippingBillsGroupedByNumber() {
        StartActivity activity = openMainScreen(true).get();
        SealDetails details = scanToDetails(activity, "E2003412B802011A");
        assertEquals("NON-TEMPERED", text(details, R.id.text_heading));
        assertEquals("0388012345", text(details, R.id.v_ice_code));
        assertEquals("SYR1000001", text(details, R.id.v_e_seal));
        assertEquals("E2003412B802011A", text(details, R.id.v_tag_id));
        assertEquals("Bharat Exports Ltd", text(details, R.id.v_company_name));
        assertEquals("2026-12-11", text(details, R.id.v_date_seal));
        assertEquals("10:15", text(details, R.id.v_timeSeal));
        assertEquals("MH04AB1234", text(details, R.id.v_truck));
        assertEquals("MSKU1234565", text(details, R.id.v_container));
        assertEquals("JNPT Nhava Sheva", text(details, R.id.v_station));
        assertEquals(View.VISIBLE, visibility(details, R.id.bt_accept));
        assertTrue(details.getView().findViewById(R.id.bt_reject).isEnabled());

        RecyclerView bills = details.getView().findViewById(R.id.list_obj);
        // Rows are bound only after the list lays out, so this waits until the third holder exists
        // before any row is read.
        waitFor(() -> bills.findViewHolderForAdapterPosition(2) != null);
        View first = bills.findViewHolderForAdapterPosition(0).itemView;
        View sameBill = bills.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("SB1001", ((TextView) first.findViewById(R.id._ship_bill_no_)).getText().toString());
        assertEquals(View.GONE, sameBill.findViewById(R.id.row1).getVisibility());
        assertEquals("EBN502", ((TextView) sameBill.findViewById(R.id._e_ebn_no_)).getText().toString());
        View nextBill = bills.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(View.VISIBLE, nextBill.findViewById(R.id.row1).getVisibility());
        assertEquals("SB1002", ((TextView) nextBill.findViewById(R.id._ship_bill_no_)).getText().toString());

        // a trans bill, then a plain bill: each row shows its own
        activity.onBackPressed();
        waitFor(() -> page(activity) instanceof TagScan && page(activity).getView() != null);
        RecyclerView mixed = scanToDetails(activity, "E2003412B802011B").getView().findViewById(R.id.list_obj);
        // The trans bill values of seal ...11B are read from SealData's static getters, which hold
        // the last scanned seal, not from the list rows.
        assertEquals("TSB77", SealData.getTransShippingBillNo());
        assertEquals("2026-12-13", SealData.getTransShippingBillDate());
        waitFor(() -> mixed.findViewHolderForAdapterPosition(1) != null);
        View plain = mixed.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("SB2002", ((TextView) plain.findViewById(R.id._ship_bill_no_)).getText().toString());
        assertEquals("2026-12-12", ((TextView) plain.findViewById(R.id._ship_bill_date_)).getText().toString());
        assertEquals("EBN602", ((TextView) plain.findViewById(R.id._e_ebn_no_)).getText().toString());
    }

    /**
     * Seals already decided show the decision as the disabled reject button's text and hide
     * accept, so Go back is the only action left.
     */
    @Test
    public void decidedAndUnsealedSealsOnlyGoBack() {
        StartActivity activity = openMainScreen(true).get();
        String[][] cases = {{"E2003412B802011C", "Approved"}, {"E2003412B802011D", "Rejected"}};
        for (String[] seal : cases) {
            SealDetails details = scanToDetails(activity, seal[0]);
            Button reject = details.getView().findViewById(R.id.bt_reject);
            assertEquals(seal[1], reject.getText().toString());
            assertFalse(reject.isEnabled());
            assertEquals(View.GONE, visibility(details, R.id.bt_accept));
            details.getView().findViewById(R.id.bt_go_back).performClick();
            // Each round must land on the scan page with its view before the next scanToDetails
            // presses Scan on it.
            waitFor(() -> page(activity) instanceof TagScan && page(activity).getView() != null);
        }
        // An unsealed seal hides reject and keeps Go back; its truck field holds the literal text
        // null.
        SealDetails unsealed = scanToDetails(activity, "E2003412B802011E");
        assertEquals("NOT-SEALED", text(unsealed, R.id.text_heading));
        assertEquals(View.GONE, visibility(unsealed, R.id.bt_reject));
        assertEquals(View.VISIBLE, visibility(unsealed, R.id.bt_go_back));
        assertEquals("null", text(unsealed, R.id.v_truck));
    }

    /**
     * The null check comes first because no alert dialog may have been shown yet. contentEquals
     * compares the CharSequence message without converting it.
     */
    private static boolean sentDialogShown() {
        return ShadowAlertDialog.getLatestAlertDialog() != null
                && "Data sent successfully!".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * Returns the success dialog once it shows, so a test can press its buttons.
     */
    private static AlertDialog waitForSentDialog() {
        waitFor(SealDetailsTest::sentDialogShown);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void approveSendsApprovalAndOkGoesBack() {
        StartActivity activity = openMainScreen(true).get();
        SealDetails details = scanToDetails(activity, "E2003412B802011A");
        // Approval is stored on the server as status 1 with comment Approved on each row for the
        // TID, and OK on the success dialog returns to the scan page.
        details.getView().findViewById(R.id.bt_accept).performClick();
        waitForSentDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> page(activity) instanceof TagScan);
        for (Map<String, String> row : backend.server.rowsOf("E2003412B802011A")) {
            assertEquals("1", row.get("appr_rej_status"));
            assertEquals("Approved", row.get("comment"));
        }
    }

    @Test
    public void errorStatusIsReportedAndRejectCanBeSentAgain() throws Exception {
        StartActivity activity = openMainScreen(true).get();
        SealDetails details = scanToDetails(activity, "E2003412B802011B");
        // refuse() is called only after the scan, so the details still load and only the later
        // approve and reject calls meet the refusal.
        backend.refuse();
        details.getView().findViewById(R.id.bt_accept).performClick();
        waitFor(() -> "Some Error Occurred !Try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sentDialogShown());

        // Clears the first toast so the next wait can only pass on a toast raised by the reject
        // submit.
        ShadowToast.reset();
        details.getView().findViewById(R.id.bt_reject).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        reasons.findViewById(R.id.check1).performClick();
        reasons.findViewById(R.id.submit).performClick();
        waitFor(() -> "Some Error Occurred !Try again".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the reasons dialog stays open, so the same ticked reasons can be submitted
        // again.
        assertTrue(reasons.isShowing());
        assertFalse(sentDialogShown());
    }

    @Test
    public void answerAfterLeavingTheSealIsDropped() {
        StartActivity activity = openMainScreen(true).get();
        SealDetails details = scanToDetails(activity, "E2003412B802011B");
        details.getView().findViewById(R.id.bt_accept).performClick();
        // Leaves the details page while the approve call is still out. waitForCalls lets it
        // finish, so the server has stored status 1 even though no success dialog is shown.
        activity.getSupportFragmentManager().popBackStackImmediate();
        waitForCalls();
        assertEquals("1", backend.server.rowsOf("E2003412B802011B").get(0).get("appr_rej_status"));
        assertFalse(sentDialogShown());
    }

    @Test
    public void rejectSendsTheTickedReasons() {
        StartActivity activity = openMainScreen(true).get();
        SealDetails details = scanToDetails(activity, "E2003412B802011B");
        details.getView().findViewById(R.id.bt_reject).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        // Submitting with nothing ticked only raises a toast and sends nothing.
        reasons.findViewById(R.id.submit).performClick();
        assertEquals("Select least one value!", ShadowToast.getTextOfLatestToast());

        reasons.findViewById(R.id.check3).performClick();
        reasons.findViewById(R.id.check1).performClick();
        reasons.findViewById(R.id.check2).performClick();
        // The second click on check2 unticks it, so only two reasons reach the comment.
        reasons.findViewById(R.id.check2).performClick();
        reasons.findViewById(R.id.submit).performClick();
        waitForSentDialog();
        assertFalse(reasons.isShowing());
        Map<String, String> row = backend.server.rowsOf("E2003412B802011B").get(0);
        assertEquals("2", row.get("appr_rej_status"));
        // Reject is stored as status 2, and each ticked reason is followed by a comma, the last
        // one included.
        assertEquals("Container number mismatch,Seal broken,", row.get("comment"));
    }
}
