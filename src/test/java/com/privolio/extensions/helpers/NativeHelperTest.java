/*
 * Drives NativeHelper's static entry points (alerts, the text viewer, store rating, gallery
 * saving, pausing, resuming and closing) against a launched BuildaKingdom activity. Results are
 * read back through Robolectric shadows, the list of native calls that TestSupport records, and
 * "Cocos2dx" log lines that report render mode switches. NativeHelper keeps alert and pause state
 * between calls, so every test starts from launch(), which clears that state before the test body
 * runs.
 */
package com.privolio.extensions.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.TextView;

import com.elravo.bakandroid.BuildaKingdom;
import com.elravo.bakandroid.R;
import com.privolio.extensions.ExtensionsManager;
import com.privolio.extensions.TestSupport;
import com.privolio.extensions.gui.loading.LoadingDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeHelperTest {
    /**
     * Gives each test a fresh directory that is deleted afterwards; it holds the file the text
     * viewer reads.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The launched activity; tests use it to look up started activities, its content resolver, its
     * preferences and its finishing state.
     */
    private BuildaKingdom a;

    @Before
    public void launch() {
        a = TestSupport.launch().get();
        // Alert and pause state is static in NativeHelper, so any alert or pause left by an
        // earlier test is cleared before this one runs.
        NativeHelper.nativeCancelAlert();
        NativeHelper.resumeApplication();
        // Cleared after resuming, so any render mode line logged by resumeApplication above is not
        // counted by renderModes().
        ShadowLog.clear();
    }

    /**
     * Returns the most recent recorded native call, or null when none has been recorded yet.
     */
    private static String lastNative() {
        List<String> calls = TestSupport.nativeCalls();
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    /** The render modes the GL view stand-in was given, in order. */
    private static String renderModes() {
        // Joins the suffixes of matching log lines in order; substring(12) drops the 12 characters
        // of "render mode ", so "render mode 0" followed by "render mode 1" gives "01".
        StringBuilder modes = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dx"))
            if (item.msg.startsWith("render mode ")) modes.append(item.msg.substring(12));
        return modes.toString();
    }

    @Test
    public void alertShowsItsButtonsAndEachDismissesItWithItsIndex() {
        // The button text given to nativeCreateAlert fills slot 0, so added buttons get the
        // indexes 1, 2 and 3.
        NativeHelper.nativeCreateAlert("Castle", "Upgrade now?", "Yes");
        assertEquals(1, NativeHelper.nativeAddAlertButton("No"));
        assertEquals(2, NativeHelper.nativeAddAlertButton("Later"));
        // A fourth button still gets index 3, but only the first three slots are checked on the
        // dialog below.
        assertEquals(3, NativeHelper.nativeAddAlertButton("Extra"));
        // Slots 0, 1 and 2 map in order to the positive, negative and neutral buttons.
        int[] which = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
        String[] texts = {"Yes", "No", "Later"};
        // The same alert is shown three times and a different button is clicked each time, which
        // checks that the alert can be shown again after a click and that each click reports its
        // own slot index.
        for (int i = 0; i < 3; i++) {
            NativeHelper.nativeShowAlert();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(d.isShowing());
            assertEquals("Castle", shadowOf(d).getTitle().toString());
            assertEquals("Upgrade now?", shadowOf(d).getMessage().toString());
            for (int b = 0; b < 3; b++) assertEquals(texts[b], d.getButton(which[b]).getText().toString());
            d.getButton(which[i]).performClick();
            // Lets the work the click posted to the main thread run before the dismissal and the
            // native call are checked.
            TestSupport.idle();
            assertFalse(d.isShowing());
            assertEquals("NativeHelper.nativeAlertBtnClicked(" + i + ")", lastNative());
        }
        // Clears the static alert so it does not carry into the next test.
        NativeHelper.nativeCancelAlert();
    }

    @Test
    public void alertSlotsStartAgainAfterCancelAndSkipEmptyTitles() {
        NativeHelper.nativeCreateAlert("Castle", "Upgrade now?", "Yes");
        NativeHelper.nativeCancelAlert();
        // After a cancel the slots start again, and an empty button text in nativeCreateAlert
        // takes no slot, so slot 0 is still free.
        NativeHelper.nativeCreateAlert("Gift", "A gift!", "");
        // An empty title is refused with -1 and uses up no slot, so "Take" below gets 0.
        assertEquals(-1, NativeHelper.nativeAddAlertButton(""));
        assertEquals(0, NativeHelper.nativeAddAlertButton("Take"));
        NativeHelper.nativeShowAlert();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Take", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        NativeHelper.nativeCancelAlert();
        assertFalse(d.isShowing());
    }

    @Test
    public void alertWithoutButtonsShowsTheLoadingDialogUntilCancelled() {
        // With no button in any slot, showing the alert opens a LoadingDialog that displays the
        // message instead of an AlertDialog.
        NativeHelper.nativeCreateAlert("Castle", "Saving castle", "");
        NativeHelper.nativeShowAlert();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof LoadingDialog);
        assertTrue(d.isShowing());
        assertEquals("Saving castle", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        NativeHelper.nativeCancelAlert();
        // The dismissal is checked only after the main looper has run.
        TestSupport.idle();
        assertFalse(d.isShowing());
    }

    @Test
    public void textViewShowsTheFileAndItsButtonClosesItAndResumes() throws Exception {
        File f = tmp.newFile("rules.txt");
        // Two lines with no trailing newline; the viewer ends each line with a space and a
        // newline, so "Build\nDefend" is shown as "Build \nDefend \n".
        Files.write(f.toPath(), "Build\nDefend".getBytes("UTF-8"));
        // Runs AsyncTask work on the calling thread, so the file has been read before the dialog
        // is checked.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Pausing first lets the test see the accept button resume rendering; "01" at the end is
        // this pause followed by that resume.
        NativeHelper.pauseApplication();
        NativeHelper.openFileInTextView(f.getAbsolutePath(), "OK");
        TestSupport.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Build \nDefend \n", ((TextView) d.findViewById(R.id.textView)).getText().toString());
        Button btn = (Button) d.findViewById(R.id.acceptBtn);
        assertEquals("OK", btn.getText().toString());

        btn.performClick();
        TestSupport.idle();
        assertFalse(d.isShowing());
        List<String> calls = TestSupport.nativeCalls();
        // The last two native calls, in order: the close notice comes before the text view button
        // notice.
        assertEquals(java.util.Arrays.asList("WebViewWindow.nativeOpenUrlOnClose()", "NativeHelper.nativeTextViewBtnClicked()"),
                calls.subList(calls.size() - 2, calls.size()));
        assertEquals("01", renderModes());
    }

    @Test
    public void textViewOfAMissingFileShowsWhyWithTheDefaultButton() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A relative path that doesn't exist and an empty button text, which falls back to
        // "Accept".
        NativeHelper.openFileInTextView("no_such_rules.txt", "");
        TestSupport.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        String text = ((TextView) d.findViewById(R.id.textView)).getText().toString();
        assertTrue(text, text.startsWith("Can`t read file: no_such_rules.txt\n"));
        // Some reason follows the fixed prefix; its exact wording is not checked.
        assertTrue(text, text.length() > "Can`t read file: no_such_rules.txt\n".length());
        assertEquals("Accept", ((Button) d.findViewById(R.id.acceptBtn)).getText().toString());
        // Closes the dialog so it does not stay open after the test.
        d.cancel();
    }

    @Test
    public void rateAppOpensTheStorePageOnlyWhenSomeAppHandlesIt() {
        shadowOf(a).clearNextStartedActivities();
        NativeHelper.rateApp();
        // With no app registered to handle the store link, rateApp starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.elravo.bakandroid"));
        // Registers an app for this exact market URI, so the second rateApp call can start it.
        TestSupport.addStoreApp(store);
        NativeHelper.rateApp();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(store.getData(), started.getData());
    }

    @Test
    public void saveImageToGalleryInsertsThePictureUnderItsTitle() throws Exception {
        ShadowContentResolver resolver = shadowOf(a.getContentResolver());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The first row a test inserts is number 1.
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), jpeg);
        // Sixteen bytes, all 0xff, for a 2 by 2 picture; the last argument below passes the same
        // length.
        byte[] pixels = new byte[16];
        java.util.Arrays.fill(pixels, (byte) 0xff);
        NativeHelper.saveImageToGallery("My castle", 2, 2, pixels, 16);
        // Saving finishes on the main looper, so the resolver is checked only after idling.
        TestSupport.idle();

        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        // Exactly one row is inserted, into external images, under the given title as display
        // name, and no row is deleted afterwards.
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals("My castle", inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertTrue(resolver.getDeleteStatements().isEmpty());
        // Decodes the bytes written to the registered stream, which proves a readable 2 by 2 image
        // was stored.
        java.awt.image.BufferedImage picture = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        assertEquals(2, picture.getWidth());
        assertEquals(2, picture.getHeight());
    }

    @Test
    public void pauseAndResumeSwitchRenderModeOnce() {
        NativeHelper.pauseApplication();
        // A second pause logs nothing more, so the log holds a single "0"; likewise the second
        // resume adds only one "1".
        NativeHelper.pauseApplication();
        assertEquals("0", renderModes());
        NativeHelper.resumeApplication();
        NativeHelper.resumeApplication();
        assertEquals("01", renderModes());
    }

    @Test
    public void closeApplicationGoesHomeFinalizesFinishesAndEndsTheProcess() throws Exception {
        shadowOf(a).clearNextStartedActivities();
        // System.exit is turned into an exception so that the test JVM lives on.
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed, so the rest of the test runs normally.
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkPermission(Permission perm, Object context) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            NativeHelper.closeApplication();
            // Reached only if closeApplication returns without calling System.exit.
            fail("System.exit was not called");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so that later code in the same JVM is not blocked by this
            // manager.
            System.setSecurityManager(null);
        }

        // Before exiting, closeApplication started the home screen, saved the screen orientation
        // preference, unregistered the screen receiver, cleared the two maps, finished the
        // activity and killed the process; each is checked in turn.
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(a.getPreferences(Context.MODE_PRIVATE).contains("app_screen_orientation"));
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            assertFalse(w.broadcastReceiver.getClass().getName().endsWith("$ScreenReceiver"));
        for (String map : new String[] {"mModulesMap", "mResourceMap"}) {
            // The maps are fields declared on ExtensionsManager, so they are read by reflection on
            // that class and checked on the activity.
            Field f = ExtensionsManager.class.getDeclaredField(map);
            f.setAccessible(true);
            assertNull(f.get(a));
        }
        assertTrue(a.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
