/*
 * Checks the progress dialog NativeLoading shows and hides over the launched activity: its
 * message, how a second show is handled, closing by back key, and a hide sent from another thread
 * right after a show. Each test launches a fresh activity first, and dialogs are found through
 * ShadowDialog.
 */
package com.privolio.extensions.gui.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.elravo.bakandroid.BuildaKingdom;
import com.elravo.bakandroid.R;
import com.privolio.extensions.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NativeLoadingTest {
    private BuildaKingdom a;

    @Before
    public void launch() {
        a = TestSupport.launch().get();
    }

    private static String message(Dialog d) {
        // Reads the text of the dialog's standard android.R.id.message view.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void spinnerShowsItsMessageAndCloses() {
        NativeLoading.showProgressDialog("Saving castle");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof LoadingDialog);
        assertTrue(d.isShowing());
        assertFalse(shadowOf(d).isCancelable());
        assertEquals("Saving castle", message(d));
        NativeLoading.hideProgressDialog();
        assertFalse(d.isShowing());

        // With no argument the message is the app_loading_text string, and a new dialog replaces
        // the closed one.
        NativeLoading.showProgressDialog();
        Dialog d2 = ShadowDialog.getLatestDialog();
        assertNotSame(d, d2);
        assertEquals(a.getString(R.string.app_loading_text), message(d2));
        // A back key press is expected to close the dialog.
        d2.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(d2.isShowing());
    }

    @Test
    public void aSecondShowAddsNoSpinner() {
        NativeLoading.showProgressDialog("First");
        Dialog d = ShadowDialog.getLatestDialog();
        NativeLoading.showProgressDialog("Second");
        NativeLoading.showProgressDialog();
        // While one dialog shows, later calls with or without text neither open another dialog nor
        // change its message.
        assertEquals(d, ShadowDialog.getLatestDialog());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("First", message(d));
        NativeLoading.hideProgressDialog();
        assertFalse(d.isShowing());
    }

    @Test
    public void aHideRightAfterAShowFromTheGameThreadClosesIt() throws Exception {
        // Show and hide both run off the main thread; the test expects the hide to take effect
        // after the show, even if both are still queued for the main looper.
        Thread game = new Thread(() -> {
            NativeLoading.showProgressDialog("Loading map");
            NativeLoading.hideProgressDialog();
        });
        game.start();
        game.join();
        // Runs the queued main-thread work so both calls have been applied before the check.
        TestSupport.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
