/*
 * Exercises the Records page of the main screen against the Backend rule's stub server. The first
 * test stores scans through the real API client, from this device and from another one, and checks
 * that the list shows each tag once, most recent first, with only this device's tags. The second
 * test silences the server so the records request hangs, destroys the activity while it is
 * pending, and checks that the progress dialog is gone and that the late failure reaches no page.
 */
package com.syrelin.esealv30.Fragments;

import static com.syrelin.esealv30.Backend.waitFor;
import static com.syrelin.esealv30.Backend.waitForCalls;
import static com.syrelin.esealv30.Fragments.SealScan.MAC;
import static com.syrelin.esealv30.Fragments.SealScan.openMainScreen;
import static com.syrelin.esealv30.Fragments.SealScan.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrelin.esealv30.Backend;
import com.syrelin.esealv30.HttpResponse.ApiClient;
import com.syrelin.esealv30.HttpResponse.UserClient;
import com.syrelin.esealv30.R;
import com.syrelin.esealv30.StartActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RecordPageTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * findViewHolderForAdapterPosition returns null until that row has been laid out, so callers
     * must first wait for the holder to exist.
     */
    private static String tidAt(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id._tag_id)).getText().toString();
    }

    @Test
    public void recordsListThisDevicesLatestSealsNewestFirst() throws Exception {
        UserClient client = ApiClient.getClient().create(UserClient.class);
        // Tag A is scanned twice and C once, with A last, so A is the newest of this device's two
        // distinct tags.
        for (String tid : new String[]{"E2003412B802011A", "E2003412B802011C", "E2003412B802011A"}) {
            client.show_seal_details(tid, "101", "18.95", "72.95", MAC).execute();
        }
        // Scanned from another MAC, so tag D must not appear in this device's list.
        client.show_seal_details("E2003412B802011D", "101", "18.95", "72.95", "AA:BB:CC:DD:EE:99").execute();

        StartActivity activity = openMainScreen(false).get();
        activity.findViewById(R.id.records_tag).performClick();
        waitFor(() -> page(activity) instanceof RecordPage && page(activity).getView() != null);
        RecyclerView list = page(activity).getView().findViewById(R.id.listRecordTag);
        // The rows appear only after the response has arrived and a layout pass has run; waiting
        // for the holder at position 1 covers both.
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("E2003412B802011A", tidAt(list, 0));
        assertEquals("E2003412B802011C", tidAt(list, 1));
    }

    @Test
    public void closingBeforeTheAnswerTakesTheDialogAlongAndDropsTheAnswer() throws Exception {
        ActivityController<StartActivity> controller = openMainScreen(false);
        // Silenced only after the main screen is open, so only the records request hangs.
        backend.silence();
        controller.get().findViewById(R.id.records_tag).performClick();
        waitFor(() -> page(controller.get()) instanceof RecordPage && ((RecordPage) page(controller.get())).progressDialog != null);
        RecordPage records = (RecordPage) page(controller.get());
        // Destroyed while the request is still open and the dialog is still showing.
        controller.pause().stop().destroy();
        assertFalse(records.progressDialog.isShowing());
        // the request fails now, and its answer finds no page
        backend.stop();
        // The test passes only if the failed call's callback runs without throwing, even though
        // its page has been destroyed.
        waitForCalls();
    }
}
