/*
 * Runs VkontakteManager against a local SocialServer that records each VK method call as "method
 * {params}" in SocialServer.vk.received. The server's failMethod makes a named method fail.
 * Posting without a session opens a login dialog, and the tests answer it by giving the dialog's
 * WebViewClient the redirect URL carrying a token or an error. The manager then saves the session
 * to SharedPreferences, joins two groups, posts and reports through native callbacks. Because the
 * work finishes off the main thread, the helpers poll the native log and the server record against
 * exact counts.
 */
package com.privolio.extensions.network.social.vk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elravo.socialstub.SocialServer;
import com.perm.kate.api.Auth;
import com.privolio.extensions.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VkontakteManagerTest {
    private static final String AUTHORIZED = "VkontakteManager.nativeVkOnAuthorized()";
    private static final String NOT_AUTHORIZED = "VkontakteManager.nativeVkOnNotAuthorized()";
    private static final String POSTED = "VkontakteManager.nativeVkOnPostMessageSuccess()";
    private static final String PICTURE_POSTED = "VkontakteManager.nativeVkOnPostPictureSuccess()";
    private static final String FAILED = "VkontakteManager.nativeVkOnPostFailed()";
    private Activity activity;
    private VkontakteManager vk;

    @Before
    public void setUp() throws Exception {
        // The server's record and failMethod outlive a test, so they are reset before each one.
        SocialServer.start();
        SocialServer.vk.received.clear();
        SocialServer.vk.failMethod = null;
        activity = TestSupport.launch().get();
        vk = VkontakteManager.getInstance(true);
        vk.vkontakteInit("12345");
        TestSupport.idle();
    }

    @After
    public void tearDown() {
        // getInstance(false) does not create an instance, so shutdown runs only if the test has
        // not already released it.
        if (VkontakteManager.getInstance(false) != null) VkontakteManager.getInstance(false).shutdown();
        SocialServer.stop();
    }

    @Test
    public void logsInPostsMessageAndPicture() throws Exception {
        vk.vkontakteSetupOGApi("http://og.test", "og.php", "bak", "castle", "grow", "level", 0, 1, 2);
        vk.vkontaktePostMessage("Castle", "http://example.test/c.png", "My castle", "http://example.test/c", "name", "grew to level 5");
        TestSupport.idle();
        WebView web = loginPage();
        // The login page is the standard VK authorize URL for app id 12345.
        assertEquals(Auth.getUrl("12345", Auth.getSettings()), shadowOf(web).getLastLoadedUrl());

        // A non-redirect authorize step first, which must not end the login.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://oauth.vk.com/authorize?step=2");
        // the redirect seen as a page start, as the dialog's web client also gets it
        shadowOf(web).getWebViewClient().onPageStarted(web, Auth.redirect_url + "#access_token=tok1&expires_in=0&user_id=42", null);
        // The posted message, together with the two groups.join calls, must both arrive before the
        // checks run.
        awaitNative(POSTED, 1);
        awaitReceived("groups.join", 2);
        // The session lands in the "Vk:Settings" preferences with the token and user id taken from
        // the redirect fragment.
        SharedPreferences prefs = activity.getSharedPreferences("Vk:Settings", 0);
        assertEquals("tok1", prefs.getString("access_token", null));
        assertEquals(42, prefs.getLong("user_id", 0));
        assertTrue(TestSupport.nativeCalls().contains(AUTHORIZED));
        assertFalse(TestSupport.nativeCalls().contains(NOT_AUTHORIZED));
        List<String> got = received();
        // The wall text is caption + " : " + description. The link is the attachment, and the
        // picture URL is not sent.
        assertTrue(got.toString(), got.contains("wall.post {owner_id=42, message=My castle : grew to level 5, attachments=http://example.test/c}"));
        assertTrue(got.contains("groups.join {group_id=19290941}"));
        assertTrue(got.contains("groups.join {group_id=49906253}"));
        assertTrue(vk.vkontakteIsAuthorized());

        SocialServer.vk.received.clear();
        byte[] pixels = new byte[16];
        // 16 bytes are the 2 × 2 pixels at 4 bytes each, with values 0, 16, 32 and so on.
        for (int i = 0; i < 16; i++) pixels[i] = (byte) (i * 16);
        vk.vkontaktePostPicture("0", "Look", 2, 2, pixels, 16);
        TestSupport.idle();
        awaitNative(PICTURE_POSTED, 1);
        got = received();
        // A picture takes exactly four calls: get the upload server, upload, save the wall photo
        // with the uploaded value (the upload line minus "upload "), then a wall post attaching
        // photo42_N.
        assertEquals(got.toString(), 4, got.size());
        assertEquals("photos.getWallUploadServer {uid=42}", got.get(0));
        assertTrue(got.get(1), got.get(1).startsWith("upload "));
        assertTrue(got.get(2), got.get(2).startsWith("photos.saveWallPhoto {server=1, photo=" + got.get(1).substring(7) + ", hash="));
        assertTrue(got.get(3), got.get(3).matches("wall\\.post \\{owner_id=42, message=Look, attachments=photo42_\\d+\\}"));
        assertFalse(TestSupport.nativeCalls().contains(FAILED));
        // Posting a picture does not add another message-success callback.
        assertEquals(1, Collections.frequency(TestSupport.nativeCalls(), POSTED));
    }

    @Test
    public void errorRedirectAndMethodErrorAreReported() throws Exception {
        vk.vkontaktePostMessage("Castle", null, "My castle", "http://example.test/c", null, "grew");
        TestSupport.idle();
        WebView web = loginPage();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Auth.redirect_url + "#error=access_denied");
        // An error redirect reports not-authorized synchronously, with no wait needed.
        assertTrue(TestSupport.nativeCalls().contains(NOT_AUTHORIZED));
        assertFalse(vk.vkontakteIsAuthorized());

        // Only wall.post fails. Login still succeeds and both group joins still go out, while the
        // post reports FAILED.
        SocialServer.vk.failMethod = "wall.post";
        vk.vkontaktePostMessage("Castle", null, "My castle", "http://example.test/c", null, "grew");
        TestSupport.idle();
        web = loginPage();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Auth.redirect_url + "#access_token=tok2&expires_in=0&user_id=7");
        awaitNative(FAILED, 1);
        awaitReceived("groups.join", 2);
        assertTrue(TestSupport.nativeCalls().contains(AUTHORIZED));
        assertFalse(TestSupport.nativeCalls().contains(POSTED));
    }

    @Test
    public void sessionIsSavedRestoredByInitAndClearedByLogout() {
        VkontakteSession session = new VkontakteSession();
        session.accessToken = "tok3";
        session.userId = 99;
        // The session is written before release, so the next init can find it.
        session.save(activity);
        vk.vkontakteRelease();
        TestSupport.idle();
        // After release, getInstance(false) gives null.
        assertEquals(null, VkontakteManager.getInstance(false));

        vk = VkontakteManager.getInstance(true);
        // A new instance is unauthorized until init restores the saved session.
        assertFalse(vk.vkontakteIsAuthorized());
        vk.vkontakteInit("12345");
        TestSupport.idle();
        assertTrue(vk.vkontakteIsAuthorized());

        vk.logout();
        VkontakteSession restored = new VkontakteSession();
        restored.accessToken = "x";
        // restore(null) leaves the fields as they were.
        restored.restore(null);
        assertEquals("x", restored.accessToken);
        restored.restore(activity);
        // After logout, restoring from storage gives an empty token and user id 0.
        assertEquals("", restored.accessToken);
        assertEquals(0, restored.userId);
        assertFalse(vk.vkontakteIsAuthorized());
    }

    private WebView loginPage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails early if the login dialog is not open.
        assertTrue(dialog.isShowing());
        return find(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first search returning the first WebView found, or null.
     */
    private static WebView find(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    private static List<String> received() {
        // Copies under the list's lock so the caller can iterate while the server adds to it.
        synchronized (SocialServer.vk.received) {
            return new ArrayList<String>(SocialServer.vk.received);
        }
    }

    private static void awaitNative(String call, int times) throws InterruptedException {
        // Waits up to 200 × 50 ms, then asserts the exact count, so extra calls fail as well as
        // missing ones.
        for (int i = 0; i < 200 && Collections.frequency(TestSupport.nativeCalls(), call) < times; i++) Thread.sleep(50);
        assertEquals(TestSupport.nativeCalls().toString(), times, Collections.frequency(TestSupport.nativeCalls(), call));
    }

    private static void awaitReceived(String method, int times) throws InterruptedException {
        for (int i = 0; i < 200 && count(method) < times; i++) Thread.sleep(50);
        assertEquals(received().toString(), times, count(method));
    }

    private static int count(String method) {
        int n = 0;
        // The trailing space stops a method name from also matching longer names that start with
        // it.
        for (String r : received()) if (r.startsWith(method + " ")) n++;
        return n;
    }
}
