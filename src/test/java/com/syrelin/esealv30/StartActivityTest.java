/*
 * Checks the main screen shell: header buttons swap the page in frame_view and mark the chosen
 * button, and back pops pages before closing. It also checks that the reader is opened behind an
 * init spinner and freed on destroy. Most tests reach the screen through SealScan.openMainScreen,
 * which logs in and waits for the scan page. The last test builds the activity by hand and holds
 * back the reader init task, so the screen is destroyed while that task is pending.
 */
package com.syrelin.esealv30;

import static com.syrelin.esealv30.Backend.waitFor;
import static com.syrelin.esealv30.Fragments.SealScan.openMainScreen;
import static com.syrelin.esealv30.Fragments.SealScan.page;
import static com.syrelin.esealv30.Fragments.SealScan.placeTag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.TextView;

import com.syrelin.esealv30.Fragments.RecordPage;
import com.syrelin.esealv30.Fragments.SupportPage;
import com.syrelin.esealv30.Fragments.TagScan;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Rule
    public Backend backend = new Backend();

    /** The chosen header button is blue1 behind white, the others blue2 behind blue_text. */
    private static void assertChosen(StartActivity activity, int chosen) {
        // Checks all three header buttons; the background must be a ColorDrawable for its colour
        // to be read.
        for (int id : new int[]{R.id.scan_tag, R.id.records_tag, R.id.support}) {
            Button button = activity.findViewById(id);
            assertEquals(activity.getColor(id == chosen ? R.color.blue1 : R.color.blue2), ((ColorDrawable) button.getBackground()).getColor());
            assertEquals(activity.getColor(id == chosen ? R.color.white : R.color.blue_text), button.getCurrentTextColor());
        }
    }

    @Test
    public void headerButtonsSwapPagesAndBackPopsThemThenCloses() {
        StartActivity activity = openMainScreen(false).get();
        assertChosen(activity, R.id.scan_tag);
        activity.findViewById(R.id.records_tag).performClick();
        waitFor(() -> page(activity) instanceof RecordPage);
        assertChosen(activity, R.id.records_tag);

        // The first back pops the records page and reselects Scan; only the second back finishes
        // the activity.
        activity.onBackPressed();
        waitFor(() -> page(activity) instanceof TagScan);
        assertChosen(activity, R.id.scan_tag);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void supportOpensItsPage() {
        StartActivity activity = openMainScreen(false).get();
        activity.findViewById(R.id.support).performClick();
        waitFor(() -> page(activity) instanceof SupportPage);
        assertChosen(activity, R.id.support);
        // The support page's root view is itself a TextView.
        assertTrue(((TextView) page(activity).getView()).getText().toString().startsWith("Support"));
    }

    @Test
    public void readerIsOpenedWithSpinnerAndFreedOnDestroy() {
        // Placing a tag first lets inventorySingleTag return a tag once the reader is open.
        placeTag("E2003412B802011A");
        ActivityController<StartActivity> controller = openMainScreen(false);
        boolean spinnerShown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            spinnerShown |= dialog instanceof ProgressDialog && "init...".contentEquals(shadowOf((ProgressDialog) dialog).getMessage());
        }
        assertTrue(spinnerShown);
        waitFor(() -> controller.get().mReader.inventorySingleTag() != null);
        controller.pause().stop().destroy();
        // After destroy the reader gives no tag, yet the field still holds the reader object.
        assertNull(controller.get().mReader.inventorySingleTag());
        assertNotNull(controller.get().mReader);
    }

    @Test
    public void destroyedWhileReaderInitRunsTakesTheSpinnerAlong() {
        List<Runnable> init = new ArrayList<>();
        // The captured executor stores the init task instead of running it, so destroy happens
        // while the spinner is up. Running the task and idling the main looper afterwards lets the
        // late finish run against the destroyed activity.
        ShadowPausedAsyncTask.overrideExecutor(init::add);
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).create();
        Dialog spinner = ShadowDialog.getLatestDialog();
        controller.destroy();
        assertFalse(spinner.isShowing());
        init.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
