/*
 * Robolectric tests of the TamperSeal screen. Each test goes through submit(), which types a seal
 * number and presses the tampered button. The test then checks the latest toast, whether the
 * activity is finishing, and what the Backend rule's server recorded in its tampered map. The
 * rule's refuse() and silence() set how the server answers before a submit.
 */
package com.syrelin.esealv30;

import static com.syrelin.esealv30.Backend.waitFor;
import static com.syrelin.esealv30.Backend.waitForCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TamperSealTest {

    @Rule
    public Backend backend = new Backend();

    /** The screen of the last submit(). */
    private ActivityController<TamperSeal> controller;

    /**
     * setup() takes the activity through create, start and resume, so the views exist before the
     * text is set. The controller is kept so a test can drive the lifecycle further after the
     * click.
     */
    private TamperSeal submit(String sealNumber) {
        controller = Robolectric.buildActivity(TamperSeal.class).setup();
        TamperSeal activity = controller.get();
        ((EditText) activity.findViewById(R.id.seal_no)).setText(sealNumber);
        activity.findViewById(R.id.btn_submit_tampered).performClick();
        return activity;
    }

    @Test
    public void tamperedSealIsSentWithPrefixAndScreenCloses() {
        TamperSeal activity = submit("1234567");
        // The send completes after the click returns, so the test waits for the screen to finish.
        // Only after that are the toast and the recorded seal checked.
        waitFor(activity::isFinishing);
        assertEquals("Data Sent Successfully!", ShadowToast.getTextOfLatestToast());
        // The server keys the tampered map by sealno, so the app must send the typed number with
        // the IDTS prefix. For example, 1234567 is stored as IDTS1234567, with the comment
        // Tampered.
        assertEquals("Tampered", backend.server.tampered.get("IDTS1234567"));
    }

    @Test
    public void errorStatusIsReportedAndScreenStays() throws Exception {
        backend.refuse();
        TamperSeal activity = submit("1234567");
        // The refusal shows up only as this toast, so the test waits for its exact text, including
        // the space before the exclamation mark.
        waitFor(() -> "Some Error Occurred !Try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closingWhileSendingTakesTheDialogAlong() throws Exception {
        backend.silence();
        submit("1234567");
        // The activity is destroyed while the request is still unanswered. The dialog must already
        // be dismissed when destroy returns.
        controller.pause().stop().destroy();
        assertFalse(controller.get().progressDialog.isShowing());
        // stop() and waitForCalls() come after the check, so the silenced request is still pending
        // while the screen is destroyed.
        backend.stop();
        waitForCalls();
    }

    @Test
    public void shortSealNumberIsRefusedAndCancelCloses() {
        // Six digits is one short of the seven that succeed above. The screen must refuse it with
        // a toast before any request, so nothing reaches the tampered map.
        TamperSeal activity = submit("123456");
        assertEquals("Please enter valid inputs", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(backend.server.tampered.isEmpty());
        activity.findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
