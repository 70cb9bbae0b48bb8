/*
 * Checks UrlOpenHelper.openUrl: a web address opens in a WebViewWindow dialog, and a market link
 * opens the store app only when some app handles that exact link, otherwise it also goes to the
 * web view. The shadow WebView only records the URL it was given, so the test calls the page
 * callbacks of its WebViewClient by hand. It then checks the loading spinner, the web view's
 * visibility, the native calls and the render mode lines logged under "Cocos2dx".
 */
package com.privolio.extensions.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elravo.bakandroid.BuildaKingdom;
import com.privolio.extensions.TestSupport;
import com.privolio.extensions.gui.loading.LoadingDialog;
import com.privolio.extensions.gui.webview.WebViewWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UrlOpenHelperTest {
    private BuildaKingdom a;

    @Before
    public void launch() {
        a = TestSupport.launch().get();
        // Resuming first means the pause on page start is a real switch and gets logged; the log
        // is cleared afterwards so only this test's lines are read.
        NativeHelper.resumeApplication();
        ShadowLog.clear();
    }

    /**
     * Searches the view tree depth first and returns the first WebView found, or null when there
     * is none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }

    private static String lastNative() {
        List<String> calls = TestSupport.nativeCalls();
        // Expects at least one call to have been recorded; an empty list throws.
        return calls.get(calls.size() - 1);
    }

    private static String lastRenderMode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Cocos2dx");
        // The message of the latest "Cocos2dx" log line; it fails if nothing was logged.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void pageOpensInTheWebViewWindowPausingUntilClosed() {
        String url = "https://example.test/news";
        UrlOpenHelper.openUrl(url);
        WebViewWindow window = (WebViewWindow) ShadowDialog.getLatestDialog();
        assertTrue(window.isShowing());
        WebView web = findWebView(window.getWindow().getDecorView());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Starting the page notifies native code, pauses rendering and shows a spinner while the
        // page itself is hidden.
        client.onPageStarted(web, url, null);
        TestSupport.idle();
        assertEquals("WebViewWindow.nativeOpenUrlOnOpen()", lastNative());
        assertEquals("render mode 0", lastRenderMode());
        LoadingDialog spinner = (LoadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        assertEquals(View.INVISIBLE, web.getVisibility());

        // Finishing the page dismisses the spinner and makes the web view visible.
        client.onPageFinished(web, url);
        assertFalse(spinner.isShowing());
        assertEquals(View.VISIBLE, web.getVisibility());

        // Closing the window notifies native code and resumes rendering, both seen after the
        // looper runs.
        window.cancel();
        TestSupport.idle();
        assertFalse(window.isShowing());
        assertEquals("WebViewWindow.nativeOpenUrlOnClose()", lastNative());
        assertEquals("render mode 1", lastRenderMode());
    }

    @Test
    public void storeLinksGoToTheStoreAppOrElseToTheWebView() {
        // With activity checks on, starting an intent that no app resolves would throw, so the
        // "id=y" case below shows that openUrl falls back to the web view instead of starting it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=x"));
        // Only the "id=x" link is registered; "id=y" has no handler.
        TestSupport.addStoreApp(store);
        shadowOf(a).clearNextStartedActivities();

        UrlOpenHelper.openUrl("market://details?id=x");
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(store.getData(), started.getData());

        UrlOpenHelper.openUrl("market://details?id=y");
        WebViewWindow window = (WebViewWindow) ShadowDialog.getLatestDialog();
        assertTrue(window.isShowing());
        assertEquals("market://details?id=y", shadowOf(findWebView(window.getWindow().getDecorView())).getLastLoadedUrl());
        // Closes the window so it does not stay open after the test.
        window.cancel();
    }
}
