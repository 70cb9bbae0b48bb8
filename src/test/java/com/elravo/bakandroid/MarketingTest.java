/*
 * Drives the Marketing singleton through game events and checks, per log tag, what each analytics
 * SDK would have sent. It also checks that activity stops and restarts open and close ElteNix
 * sessions. Each test resets the singleton, records the clock as t0, launches the activity and
 * clears the log, so only lines written after launch are compared. Session timing is moved with
 * ShadowSystemClock instead of waiting.
 */
package com.elravo.bakandroid;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltenix.core.utils.DeviceUtils;
import com.privolio.extensions.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
// DeviceUtils reads System.currentTimeMillis, which Robolectric ties to its clock (ShadowSystemClock) once instrumented
public class MarketingTest {
    /**
     * Common prefix of every expected GoogleAnalytics line; event builds the event form from it.
     */
    private static final String GA = "send {&tid=YOUR_GA_TRACKING_ID, ";
    private ActivityController<BuildaKingdom> app;
    private long t0;

    @Before
    public void launch() {
        // the singleton outlives an earlier test's activity
        Marketing.mMarketing = null;
        // Taken before launch, so it equals the session start time expected in
        // activityStartsAndStopsDriveSessions, since nothing moves the clock in between.
        t0 = DeviceUtils.getCurrentUnixTime();
        app = TestSupport.launch();
        // Drops launch-time lines so each test compares only the logs its own calls produce.
        ShadowLog.clear();
    }

    private static List<String> logs(String tag) {
        List<String> out = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.add(item.msg);
        return out;
    }

    private static String event(String category, String action, String label) {
        return GA + "&t=event, &ec=" + category + ", &ea=" + action + ", &el=" + label + "}";
    }

    @Test
    public void gameEventsReachTheSdks() {
        Marketing m = Marketing.getInstance();
        m.tutorial_start();
        m.tutorial_step(1);
        m.tutorial_step(2);
        m.tutorial_complete();
        m.inapp_purchase(4.99f, "USD", "T-1", "Gold pack", "gold_100", "coins");
        m.level_up(5, 120, 3);
        m.social_post(1, "castle");
        m.open_window("Shop");
        m.new_app_version("1.2");

        // level_up(5, ...) yields two events: Level Completed with 4, one below the new level,
        // then Level start with 5. The item hit carries the float price widened to double, so
        // 4.99f becomes 4.989999771118164, while the event label keeps two decimals.
        assertEquals(asList(event("Tutorial", "start", "0"), event("Level", "start", "1"),
                event("Tutorial", "Completed", "0"), event("Purchase", "Completed", "4.99"),
                GA + "&t=item, &ti=T-1, &in=Gold pack, &ic=gold_100, &iv=coins, &ip=4.989999771118164, &iq=1, &cu=USD}",
                event("Level", "Completed", "4"), event("Level", "start", "5"),
                "send {&tid=YOUR_GA_TRACKING_ID, &cd=Shop, &t=screenview}"), logs("GoogleAnalytics"));
        assertEquals(asList("tutorial step=1", "tutorial step=2",
                "payment transactionId=T-1 amount=4.99 product=Gold pack currency=USD",
                "levelUp level=5 resources={Gold=120, Real=3}", "socialPost network=Twitter reason=castle"), logs("ElteNix"));
        // Only the tutorial completion and the purchase reach the MAT tag, with revenue as the
        // widened double.
        assertEquals(asList("measureEvent(tutorial_complete)", "measureEvent(purchase,revenue=4.989999771118164,currency=USD)"),
                logs("MAT"));
        // the currency code set by an earlier purchase stays with AppsFlyer
        assertTrue(logs("AppsFlyer").get(0).startsWith("sendTrackingWithEvent(tutorial_complete,,"));
        // Entries 1 and 2 are the currency being set, then the purchase with its price written as
        // 4.99.
        assertEquals(asList("setCurrencyCode(USD)", "sendTrackingWithEvent(purchase,4.99,USD)"),
                logs("AppsFlyer").subList(1, 3));
        // The Facebook purchase shows the exact binary value of 4.99f, 4.9899997711181640625, and
        // the level is sent as a float, 5.0.
        assertEquals(asList("logEvent fb_mobile_tutorial_completion 1.0", "logPurchase 4.9899997711181640625 USD",
                "logEvent fb_mobile_level_achieved 5.0", "setAppVersion 1.2"), logs("Facebook"));
    }

    @Test
    public void unknownCurrencySkipsOnlyFacebookAndUnknownNetworksSendNothing() {
        Marketing m = Marketing.getInstance();
        // XX is not a known currency code: AppsFlyer still receives it, while the Facebook tag is
        // expected to stay empty.
        m.inapp_purchase(0.99f, "XX", "T-2", "Gem pack", "gems_10", "gems");
        // Types 0, 1 and 2 are expected to map to Facebook, Twitter and Vk; 7 matches no network
        // and logs nothing.
        for (int type : new int[] {0, 1, 2, 7}) m.social_connect(type);

        assertEquals(asList("setCurrencyCode(XX)", "sendTrackingWithEvent(purchase,0.99,XX)"), logs("AppsFlyer"));
        // Two lines, the purchase event and its item hit; social_connect adds none here.
        assertEquals(2, logs("GoogleAnalytics").size());
        assertEquals(asList("payment transactionId=T-2 amount=0.99 product=Gem pack currency=XX",
                "socialConnect network=Facebook", "socialConnect network=Twitter", "socialConnect network=Vk"), logs("ElteNix"));
        assertTrue(logs("Facebook").isEmpty());
    }

    @Test
    public void purchasePriceKeepsItsDecimalPointInAnyLocale() {
        Locale locale = Locale.getDefault();
        // German formatting would write 3,30, but the asserts below expect 3.30 for both AppsFlyer
        // and the GoogleAnalytics label.
        Locale.setDefault(Locale.GERMANY);
        try {
            Marketing.getInstance().inapp_purchase(3.3f, "EUR", "T-3", "Wood pack", "wood_50", "wood");
        } finally {
            // The default locale is JVM-wide, so it is restored even if the purchase throws.
            Locale.setDefault(locale);
        }
        // Index 1, because entry 0 is setCurrencyCode.
        assertEquals("sendTrackingWithEvent(purchase,3.30,EUR)", logs("AppsFlyer").get(1));
        assertEquals(event("Purchase", "Completed", "3.30"), logs("GoogleAnalytics").get(0));
    }

    @Test
    public void activityStartsAndStopsDriveSessions() {
        app.pause().stop();
        // Four seconds is inside the ten-second window, so the restart resumes the same session
        // and logs nothing.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        app.restart().resume();
        assertTrue(logs("ElteNix").isEmpty());
        // Level 3 is the level the closed session is expected to report.
        Marketing.getInstance().level_up(3, 0, 0);
        app.pause().stop();
        // Eleven seconds is past the window, so the restart reports the earlier session: start t0,
        // end t0 + 4 at the second stop, and delay 4 from the resumed gap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        app.restart();
        List<String> logs = logs("ElteNix");
        assertEquals("session level=3 GameSessionMetric{startTime=" + t0 + ", startSessionEvent=New, endTime=" + (t0 + 4)
                + ", endSessionEvent=Closed, delay=4}", logs.get(logs.size() - 1));
    }
}
