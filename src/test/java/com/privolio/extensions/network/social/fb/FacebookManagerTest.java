/*
 * Tests the Facebook manager singleton under Robolectric by calling its public methods and
 * checking two records. One is the callbacks it makes to native code, read as strings from
 * TestSupport.nativeCalls(). The other is the Graph posts and friends kept in the static
 * Request.POSTS and Request.FRIENDS lists. Each test starts from no active session and empty
 * lists, then polls the main looper until the expected callbacks have arrived. Publishing is
 * queued: every message ends in exactly one SUCCESS or FAILED callback before the next one goes
 * out.
 */
package com.privolio.extensions.network.social.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.facebook.Request;
import com.facebook.Session;
import com.privolio.extensions.TestSupport;
import com.privolio.extensions.network.social.SNMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest {
    /**
     * Exact native-log entries. Authorization is reported once per test, before any post result.
     */
    private static final String AUTHORIZED = "FacebookManager.nativeFbOnAuthorized()";
    private static final String SUCCESS = "FacebookManager.nativeFbOnPostSuccess()";
    private static final String FAILED = "FacebookManager.nativeFbOnPostFailed()";

    private FacebookManager fb;

    /**
     * Resetting the session and both static lists before TestSupport.launch() keeps one test's
     * login and posts out of the next test. The app id "123" shows up later as app_id in
     * apprequests, and the namespace "kingdom" becomes the OG path prefix "me/kingdom:".
     */
    @Before
    public void launch() {
        // The SDK's requests run inline; their answers still come back through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Session.setActiveSession(null);
        Request.POSTS.clear();
        Request.FRIENDS.clear();
        TestSupport.launch();
        fb = FacebookManager.getInstance();
        // The app id passed here is the one checked later as the invite's app_id.
        fb.facebookInit("123", "kingdom");
        fb.facebookSetupOGApi("og.example.test/obj");
    }

    /** Runs the main looper until native code has had n Facebook calls (work may finish on a background thread). */
    private static List<String> awaitFb(int n) throws InterruptedException {
        // The list is rebuilt from the whole native log on every pass, so it is cumulative rather
        // than only new calls.
        List<String> calls = new ArrayList<String>();
        // Gives up after 500 passes of about 10 ms each and returns a shorter list, so the
        // caller's assertEquals shows what did arrive.
        for (int i = 0; i < 500; i++) {
            TestSupport.idle();
            calls.clear();
            for (String call : TestSupport.nativeCalls())
                if (call.startsWith("FacebookManager.")) calls.add(call);
            if (calls.size() >= n) break;
            Thread.sleep(10);
        }
        return calls;
    }

    /**
     * Graph paths in the order they were posted.
     */
    private static List<String> paths() {
        List<String> paths = new ArrayList<String>();
        for (Request.Post post : Request.POSTS) paths.add(post.path);
        return paths;
    }

    @Test
    public void gameLogsInPublishesInvitesAndReleases() throws Exception {
        assertFalse(fb.facebookIsAuthorized());
        assertNull(fb.facebookGetAccessToken());
        fb.facebookLogin();
        // Login completes synchronously here, so a token is available right away.
        assertTrue(fb.facebookIsAuthorized());
        String token = fb.facebookGetAccessToken();
        assertNotNull(token);

        fb.facebookPublish(true, "http://pic", "Caption", "http://link", "Name", "Descr", "Trophy", "42", "Earn");
        // One publish with hasPost true and an object type sends two requests, me/feed and the OG
        // action, and each gives SUCCESS.
        assertEquals(Arrays.asList(AUTHORIZED, SUCCESS, SUCCESS), awaitFb(3));
        // 16 bytes is 2 × 2 pixels at 4 bytes each. The upload goes to me/photos with the caption
        // as message.
        fb.facebookPublishPicture("group", "My castle", 2, 2, new byte[16], 16);
        assertEquals(Arrays.asList(AUTHORIZED, SUCCESS, SUCCESS, SUCCESS), awaitFb(4));

        assertEquals(Arrays.asList("me/feed", "me/kingdom:earn", "me/photos"), paths());
        Request.Post feed = Request.POSTS.get(0), og = Request.POSTS.get(1), photo = Request.POSTS.get(2);
        assertEquals("http://link", feed.params.getString("link"));
        assertEquals("Descr", feed.params.getString("description"));
        assertEquals("Caption", feed.params.getString("caption"));
        assertEquals("Name", feed.params.getString("name"));
        assertEquals("http://og.example.test/obj?id=42&type=Trophy&locale=" + Locale.getDefault().getLanguage(),
                og.params.getString("trophy"));
        // The OG post carries the same access token the session reported.
        assertEquals(token, og.params.getString("access_token"));
        assertEquals("My castle", photo.params.getString("message"));
        assertTrue(photo.params.getByteArray("picture").length > 0);

        fb.inviteFriends("Join me", "Build with me", "7,8");
        // The positive button sends an apprequests post with the app id.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals("apprequests", paths().get(3));
        assertEquals("123", Request.POSTS.get(3).params.getString("app_id"));
        fb.inviteFriends("Join me", "Build with me", "7,8");
        // The negative button posts nothing and reports a cancel instead.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        List<String> calls = awaitFb(6);
        // Entries 4 and 5 of the log are the two invite results, in click order.
        assertEquals(Arrays.asList("FacebookManager.nativeFbOnInviteDone()", "FacebookManager.nativeFbOnInviteCancel()"),
                calls.subList(4, calls.size()));
        assertEquals(4, Request.POSTS.size());

        fb.facebookRelease();
        assertTrue(fb.getUnregister());
    }

    @Test
    public void publishesGoOutInOrderWithOpenGraphOnlyForAnObjectType() throws Exception {
        fb.facebookPublish(true, "http://pic/1", "First", "http://link/1", "One", "d1", "Trophy", "7", "Earn");
        fb.facebookPublish(true, "http://pic/2", "Second", "http://link/2", "Two", "d2", "", "", "");

        assertEquals(Arrays.asList(AUTHORIZED, SUCCESS, SUCCESS, SUCCESS), awaitFb(4));
        assertEquals(Arrays.asList("me/feed", "me/kingdom:earn", "me/feed"), paths());
        assertEquals("http://link/1", Request.POSTS.get(0).params.getString("link"));
        assertEquals("http://link/2", Request.POSTS.get(2).params.getString("link"));
    }

    @Test
    public void aFailedPostStillMovesTheQueueOn() throws Exception {
        // An object type and id but an empty action: this message reports FAILED and records no
        // post.
        FacebookMessage noAction = new FacebookMessage("");
        noAction.setOpengraph("Trophy");
        noAction.setOpengraphData("7");
        noAction.setOpengraphAction("");
        fb.addMessage(noAction);
        // With hasPost false only the OG action is sent. Its SUCCESS after the earlier FAILED
        // shows the queue moved on.
        fb.facebookPublish(false, null, null, null, null, null, "Trophy", "8", "Earn");

        assertEquals(Arrays.asList(AUTHORIZED, FAILED, SUCCESS), awaitFb(3));
        assertEquals(Arrays.asList("me/kingdom:earn"), paths());
        assertTrue(Request.POSTS.get(0).params.getString("trophy").contains("id=8&"));
    }

    @Test
    public void aPhotoHandsTheQueueOnAndAGraphErrorIsAFailure() throws Exception {
        // A bitmap photo, a text post with an empty object type, and a publish with only nulls and
        // empty strings are queued in that order.
        FacebookMessage photo = new FacebookMessage("My castle");
        photo.setAction(SNMessage.Action.Photo);
        photo.setBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        fb.addMessage(photo);
        FacebookMessage text = new FacebookMessage("Built a keep");
        text.setHasPost(true);
        text.setOpengraph("");
        fb.addMessage(text);
        fb.facebookPublish(true, null, null, null, null, null, "", "", ""); // nothing to post

        // The photo and feed each give SUCCESS. The empty publish ends in FAILED with no path
        // recorded.
        assertEquals(Arrays.asList(AUTHORIZED, SUCCESS, SUCCESS, FAILED), awaitFb(4));
        assertEquals(Arrays.asList("me/photos", "me/feed"), paths());
        assertEquals("Built a keep", Request.POSTS.get(1).params.getString("message"));
    }

    @Test
    public void friendsListMarksOnlyTheLastFriend() throws Exception {
        fb.requestFriendsList();
        // With an empty friends list there is only the authorization callback and no add calls.
        assertEquals(Arrays.asList(AUTHORIZED), awaitFb(1));

        Request.addFriend("1", "Ann Arc", "http://fb/1", "female", "Arc", "Ann", "http://pic/1");
        Request.addFriend("2", "Bob Bell", "http://fb/2", null, "Bell", "Bob", "http://pic/2");
        Request.addFriend("3", "Cy Cole", "http://fb/3", "male", "Cole", "Cy", "http://pic/3");
        // A second request does not report authorization again. Each friend becomes one call, a
        // null gender appears as an empty field, and the final argument is 1 only for the last
        // entry.
        fb.requestFriendsList();
        assertEquals(Arrays.asList(AUTHORIZED,
                "FacebookManager.nativeFbAddToFriendsList(1,Ann Arc,http://fb/1,female,Arc,Ann,http://pic/1,0)",
                "FacebookManager.nativeFbAddToFriendsList(2,Bob Bell,http://fb/2,,Bell,Bob,http://pic/2,0)",
                "FacebookManager.nativeFbAddToFriendsList(3,Cy Cole,http://fb/3,male,Cole,Cy,http://pic/3,1)"),
                awaitFb(4));
    }
}
