/*
 * Tests GCManager's sign-in, score and achievement submission and screens through GoogleApiClient
 * as it behaves in these tests. Each submission is written to the "PlayServices" log, which sent()
 * reads back in order. GoogleApiClient's static sign-in refusal flag decides whether sign-in
 * succeeds, so it is reset after every test.
 */
package com.privolio.extensions.network.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.common.api.GoogleApiClient;
import com.privolio.extensions.ExtensionsManager;
import com.privolio.extensions.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GCManagerTest {

    @After
    public void tearDown() {
        // The refusal flag is static, so it is turned off again for the next test.
        GoogleApiClient.setRefuseSignIn(false);
    }

    /**
     * Collects the "PlayServices" log lines that start with the prefix, in the order they were
     * logged.
     */
    private static List<String> sent(String prefix) {
        List<String> out = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayServices")) {
            if (item.msg.startsWith(prefix)) out.add(item.msg);
        }
        return out;
    }

    /**
     * Launches the app, asks for sign-in and idles so the sign-in callbacks run before the manager
     * is returned.
     */
    private static GCManager signedIn() {
        TestSupport.launch();
        GCManager gc = GCManager.getInstance();
        gc.authenticateLocalPlayer();
        TestSupport.idle();
        return gc;
    }

    @Test
    public void signInThenScoresAndScreens() {
        GCManager gc = signedIn();
        ExtensionsManager activity = ExtensionsManager.sharedInstance();

        assertTrue(TestSupport.nativeCalls().contains("GCManager.nativeOnGCAuthorized()"));
        assertTrue(gc.isSignedIn());
        assertEquals("Player One", gc.getPlayerName());
        assertEquals("g04711000001", gc.getPlayerId());
        // A successful sign-in also greets the player by name in a toast.
        assertEquals("Hello Player One", ShadowToast.getTextOfLatestToast());

        gc.updateLeaderboard("lb_gold", 1200);
        // Exactly one score submission is logged, with the board id and score.
        assertEquals(List.of("Leaderboards.submitScore(lb_gold,1200)"), sent("Leaderboards."));

        ShadowActivity shadow = shadowOf(activity);
        gc.showAchievements();
        ShadowActivity.IntentForResult shown = shadow.getNextStartedActivityForResult();
        // Achievements are opened with request code 10002 and leaderboards with 5001; the
        // leaderboard intent carries the submitted scores by board id.
        assertEquals(10002, shown.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shown.intent.getAction());
        gc.onShowLeaderboardsRequested();
        shown = shadow.getNextStartedActivityForResult();
        assertEquals(5001, shown.requestCode);
        assertEquals(1200L, shown.intent.getBundleExtra("scores").getLong("lb_gold"));
    }

    @Test
    public void achievementSendsNothingBelowOneSetsProgressBelowHundredAndUnlocksFromHundred() {
        GCManager gc = signedIn();
        // A count of 0 and an empty achievement id both send nothing.
        gc.updateAchievement("ach_castle", 0);
        gc.updateAchievement("", 50);
        assertEquals(List.of(), sent("Achievements."));

        gc.updateAchievement("ach_keep", 30);
        gc.updateAchievement("ach_keep", 60);
        gc.showAchievements();
        // The steps bundle holds the last value set, 60, not the sum of the two updates.
        assertEquals(60, shadowOf(ExtensionsManager.sharedInstance()).getNextStartedActivityForResult()
                .intent.getBundleExtra("steps").getInt("ach_keep"));

        gc.updateAchievement("ach_castle", 40);
        gc.updateAchievement("ach_castle", 100);
        // Below 100 only the steps are set; at 100 the achievement is unlocked and then its steps
        // are set, in that order.
        assertEquals(List.of("Achievements.setSteps(ach_keep,30)", "Achievements.setSteps(ach_keep,60)",
                "Achievements.setSteps(ach_castle,40)", "Achievements.unlock(ach_castle)",
                "Achievements.setSteps(ach_castle,100)"), sent("Achievements."));
    }

    @Test
    public void refusedSignInTellsNativeAndLeavesPlayerEmpty() {
        // Makes the next sign-in fail.
        GoogleApiClient.setRefuseSignIn(true);
        GCManager gc = signedIn();

        assertTrue(TestSupport.nativeCalls().contains("GCManager.nativeOnGCNotAuthorized()"));
        assertFalse(TestSupport.nativeCalls().contains("GCManager.nativeOnGCAuthorized()"));
        assertFalse(gc.isSignedIn());
        assertTrue(gc.hasSignInError());
        // With no signed-in player, name and id are empty strings rather than null.
        assertEquals("", gc.getPlayerName());
        assertEquals("", gc.getPlayerId());

        gc.updateLeaderboard("lb_gold", 1200);
        // Scores are not sent while signed out.
        assertEquals(List.of(), sent("Leaderboards."));
        gc.showAchievements();
        // Instead of opening achievements, a signed-out request shows an alert asking the player
        // to sign in.
        assertEquals("Please sign in to view achievements.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        gc.showAlert("Keep lost", "The north keep has fallen.");
        // showAlert shows an AlertDialog with the given message.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("The north keep has fallen.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
