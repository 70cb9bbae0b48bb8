/*
 * Runs TwitterManager against a local SocialServer, which logs each API call it serves under the
 * tag "TwitterApi". When the manager needs a login it opens a dialog holding a WebView on the
 * authorize URL. The tests find that view and feed its WebViewClient the callback URL, as a
 * browser would after approval or denial. Results come back as TwitterManager native callbacks
 * read from TestSupport.nativeCalls(), with the manager's own threads doing the work. The server
 * has to start before init, and release has to run before it stops.
 */
package com.privolio.extensions.network.social.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elravo.socialstub.SocialServer;
import com.privolio.extensions.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TwitterManagerTest {
    private TwitterManager tw;

    @Before
    public void setUp() throws Exception {
        SocialServer.start();
        TestSupport.launch();
        tw = init();
    }

    /**
     * Idling after release lets queued main-thread work finish before the server goes away.
     */
    @After
    public void tearDown() {
        tw.twitterRelease();
        TestSupport.idle();
        SocialServer.stop();
    }

    private static TwitterManager init() {
        // getInstance(true) creates the singleton, and idling lets init's main-thread work
        // complete before the test uses it.
        TwitterManager tw = TwitterManager.getInstance(true);
        tw.twitterInit("consumer-key", "consumer-secret");
        TestSupport.idle();
        return tw;
    }

    /** Waits for the manager's worker threads until native code has heard `count` TwitterManager lines. */
    private static List<String> awaitNative(int count) throws InterruptedException {
        List<String> calls = new ArrayList<String>();
        // Polls every 20 ms for up to 500 rounds. It returns the cumulative list, which may be
        // shorter than count if time runs out.
        for (int i = 0; i < 500 && calls.size() < count; i++) {
            Thread.sleep(20);
            TestSupport.idle();
            calls.clear();
            for (String call : TestSupport.nativeCalls()) if (call.startsWith("TwitterManager.")) calls.add(call);
        }
        return calls;
    }

    private static List<String> served() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TwitterApi")) {
            // Raw request lines starting with "GET " or "POST " are dropped, keeping summaries
            // such as "statuses/update: text".
            if (!item.msg.startsWith("GET ") && !item.msg.startsWith("POST ")) lines.add(item.msg);
        }
        return lines;
    }

    /** Waits for the login dialog and gives its web view, opened on the authorize URL. */
    private static WebView awaitLogin(Dialog before) throws InterruptedException {
        // Waits until a dialog other than `before` is the latest one, so an older login dialog is
        // not picked up.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == before; i++) {
            Thread.sleep(20);
            TestSupport.idle();
        }
        View view = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Descends by the last child at each level. A leaf that is not a WebView fails with
        // ClassCastException.
        while (!(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            view = group.getChildAt(group.getChildCount() - 1);
        }
        return (WebView) view;
    }

    private static void approve(WebView web) {
        // Takes the request token from the authorize URL the view loaded and answers with the
        // callback URL. The verifier is "v-" plus that token.
        String token = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("oauth_token");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                OAuthHelper.OAUTH_CALLBACK_URL + "?oauth_token=" + token + "&oauth_verifier=v-" + token);
    }

    @Test
    public void authorisesThenPostsPicturesAndFollows() throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        tw.twitterPostMessage("Built a castle", "http://example.test/c", " today");
        WebView web = awaitLogin(before);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(OAuthHelper.AUTHORIZE_URL + "?oauth_token=req"));
        approve(web);
        assertEquals("[TwitterManager.nativeTwOnAuthorized(), TwitterManager.nativeTwOnPostMessageSuccess()]",
                awaitNative(2).toString());
        assertEquals("[statuses/update: Built a castle today http://example.test/c]", served().toString());
        String name = tw.twitterGetScreenName();
        // The screen name comes from the server as "player" followed by digits.
        assertTrue(name, name.matches("player\\d+"));
        assertTrue(tw.twitterIsAuthorized());

        // Every later call must run without a new login dialog, which the check at the end
        // confirms.
        Dialog login = ShadowDialog.getLatestDialog();
        tw.twitterPostMessage("Second", "http://example.test/d", "");
        awaitNative(3);
        tw.twitterRelease();
        TestSupport.idle();
        // Re-creating the manager after release still finds the stored token and screen name.
        tw = init();
        assertTrue(tw.twitterIsAuthorized());
        assertEquals(name, tw.twitterGetScreenName());
        // The photo text is "Look " because of the trailing space TwitterMessage adds for photos.
        // That is why the served line has two spaces before "media".
        tw.twitterPostPicture("Look", 2, 2, new byte[16], 16);
        awaitNative(4);
        // The leading "@" is gone by the time the follow reaches the server.
        tw.twitterFollowingUser("@castle_news");
        List<String> calls = awaitNative(5);

        assertEquals(login, ShadowDialog.getLatestDialog());
        assertEquals("[TwitterManager.nativeTwOnPostMessageSuccess(), TwitterManager.nativeTwOnPostPictureSuccess(), "
                + "TwitterManager.nativeTwOnPostMessageSuccess()]", calls.subList(2, 5).toString());
        List<String> served = served();
        assertEquals("statuses/update: Second http://example.test/d", served.get(1));
        assertTrue(served.get(2), served.get(2).matches("statuses/update_with_media: Look  media [1-9]\\d* bytes"));
        assertEquals("friendships/create: castle_news", served.get(3));
    }

    @Test
    public void denialBackKeyAndStoppedServerReportNotAuthorized() throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        tw.twitterPostMessage("Built a castle", "http://example.test/c", "");
        WebView web = awaitLogin(before);
        // A callback carrying denied instead of a verifier reports not-authorized.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, OAuthHelper.OAUTH_CALLBACK_URL + "?denied=x");
        assertEquals("[TwitterManager.nativeTwOnNotAuthorized()]", awaitNative(1).toString());

        before = ShadowDialog.getLatestDialog();
        tw.twitterPostMessage("Built a castle", "http://example.test/c", "");
        awaitLogin(before);
        // Closing the login dialog with Back is the second not-authorized case.
        ShadowDialog.getLatestDialog().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, awaitNative(2).size());

        // With the server down, the third post also ends in not-authorized. No API summary is
        // logged during the whole test.
        SocialServer.stop();
        tw.twitterPostMessage("Built a castle", "http://example.test/c", "");
        assertEquals("[TwitterManager.nativeTwOnNotAuthorized(), TwitterManager.nativeTwOnNotAuthorized(), "
                + "TwitterManager.nativeTwOnNotAuthorized()]", awaitNative(3).toString());
        assertTrue(served().isEmpty());
        assertTrue(!tw.twitterIsAuthorized());
    }
}
