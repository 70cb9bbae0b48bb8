/*
 * Exercises FyberManager against the SponsorPayPublisher library as set up for these tests:
 * initialising, opening the offer wall and playing videos through activities started for a result,
 * and mapping those results onto native calls. Offer wall and video results come back to
 * ExtensionsManager.onActivityResult, and the request code tells the two apart. Whether offers are
 * available is static in SponsorPayPublisher, so it is reset after each test.
 */
package com.privolio.extensions.network.advertisements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.privolio.extensions.ExtensionsManager;
import com.privolio.extensions.TestSupport;
import com.sponsorpay.publisher.SponsorPayPublisher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FyberManagerTest {

    @After
    public void tearDown() {
        // Restores offer availability so a test that turned it off does not affect the next.
        SponsorPayPublisher.setOffersAvailable(true);
    }

    @Test
    public void offerWallAndVideoOffer() {
        TestSupport.launch();
        ExtensionsManager activity = ExtensionsManager.sharedInstance();
        ShadowActivity shadow = shadowOf(activity);
        FyberManager fyber = FyberManager.getInstance();

        fyber.fyberInit("app1", "user7", "tok");
        boolean started = false;
        // Looks through the SponsorPay log for the start line, which records the three arguments
        // in order and what the start call returned.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SponsorPay")) {
            started |= item.msg.equals("start(app1,user7,tok) -> app1-user7");
        }
        assertTrue(started);

        fyber.fyberShowOfferwall("gems", "a", "b", "c");
        ShadowActivity.IntentForResult wall = shadow.getNextStartedActivityForResult();
        // The offer wall is started with request code 873549 and the video with 873548; the same
        // code routes a result back to the matching callback.
        assertEquals(873549, wall.requestCode);
        assertEquals("gems", wall.intent.getStringExtra("CURRENCY_NAME"));
        assertEquals("a", wall.intent.getStringExtra("pub1"));
        assertEquals("c", wall.intent.getStringExtra("pub3"));
        // Hands an OK result back to the activity with the offer wall's request code, which
        // triggers the completion call.
        shadow.receiveResult(wall.intent, Activity.RESULT_OK, null);
        assertTrue(TestSupport.nativeCalls().contains("FyberManager.nativeFyberOnOfferwallComplete()"));

        fyber.fyberRequestVideo("gems", "a", "b", "c");
        // The request result reaches native code through the main looper.
        TestSupport.idle();
        assertTrue(TestSupport.nativeCalls().contains("FyberManager.nativeFyberOnRequestComplete(true)"));
        fyber.fyberPlayVideo();
        ShadowActivity.IntentForResult video = shadow.getNextStartedActivityForResult();
        assertEquals(873548, video.requestCode);
        assertEquals("app1", video.intent.getStringExtra("APP_ID"));

        // With no offers available, the request reports false and playing afterwards starts no
        // activity.
        SponsorPayPublisher.setOffersAvailable(false);
        fyber.fyberRequestVideo("gems", "a", "b", "c");
        TestSupport.idle();
        assertTrue(TestSupport.nativeCalls().contains("FyberManager.nativeFyberOnRequestComplete(false)"));
        fyber.fyberPlayVideo();
        TestSupport.idle();
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void videoResultsMapToNativeCalls() {
        TestSupport.launch();
        ExtensionsManager activity = ExtensionsManager.sharedInstance();
        // The video statuses map as follows: CLOSE_FINISHED gives complete, CLOSE_ABORTED gives
        // fail(true) and ERROR gives fail(false).
        for (String status : new String[] {"CLOSE_FINISHED", "CLOSE_ABORTED", "ERROR"}) {
            activity.onActivityResult(873548, Activity.RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", status));
        }
        // A cancelled result with no data is also reported as fail(true).
        activity.onActivityResult(873548, Activity.RESULT_CANCELED, null);

        List<String> video = new ArrayList<String>();
        // Only the video calls are kept, since other native calls are recorded too.
        for (String call : TestSupport.nativeCalls()) {
            if (call.startsWith("FyberManager.nativeFyberOnVideo")) video.add(call);
        }
        assertEquals(List.of("FyberManager.nativeFyberOnVideoComplete()", "FyberManager.nativeFyberOnVideoFail(true)",
                "FyberManager.nativeFyberOnVideoFail(false)", "FyberManager.nativeFyberOnVideoFail(true)"), video);
    }
}
