/*
 * Exercises SessionTracker directly: nested startSession and endSession calls, and the ten-second
 * window in which a new start resumes the last session. It also covers the queue of ended
 * sessions, which the next later start reports under the ElteNix log tag. Time moves only through
 * advance, and metric builds each expected line with start and end as offsets from t0.
 */
package com.eltenix.core.logic.session;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eltenix.core.utils.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// DeviceUtils reads System.currentTimeMillis, which Robolectric ties to its clock (ShadowSystemClock) once instrumented
public class SessionTrackerTest {
    private final SessionTracker tracker = new SessionTracker();
    /**
     * Read when the test instance is built, before any call moves the clock, so the offsets in
     * metric are measured from it.
     */
    private final long t0 = DeviceUtils.getCurrentUnixTime();

    private static void advance(long seconds) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
    }

    private static List<String> metrics() {
        List<String> out = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ElteNix")) out.add(item.msg);
        return out;
    }

    private String metric(int level, long start, long end, long delay) {
        return "session level=" + level + " GameSessionMetric{startTime=" + (t0 + start) + ", startSessionEvent=New, endTime="
                + (t0 + end) + ", endSessionEvent=Closed, delay=" + delay + "}";
    }

    @Test
    public void onlyTheOutermostEndQueuesTheSession() {
        tracker.startSession(1);
        SessionData session = tracker.getCurrentSession();
        tracker.startSession(1);
        assertSame(session, tracker.getCurrentSession());
        advance(5);
        // Inner end: nesting drops from two starts to one, so the same session stays current.
        tracker.endSession(2);
        assertSame(session, tracker.getCurrentSession());
        advance(5);
        tracker.endSession(3);
        assertNull(tracker.getCurrentSession());
        // Eleven seconds is past the window, so the next start reports the session with start 0,
        // end 10 at the outer end, delay 0 and level 3.
        advance(11);
        tracker.startSession(3);
        assertEquals(asList(metric(3, 0, 10, 0)), metrics());
    }

    @Test
    public void aStartWithinTenSecondsResumesTheLastSession() {
        tracker.startSession(1);
        SessionData session = tracker.getCurrentSession();
        tracker.endSession(1);
        advance(10);
        // Exactly ten seconds still counts as inside the window, so the old session resumes and
        // nothing is reported.
        tracker.startSession(1);
        assertSame(session, tracker.getCurrentSession());
        assertTrue(metrics().isEmpty());
        tracker.endSession(2);
        advance(11);
        tracker.startSession(2);
        assertNotSame(session, tracker.getCurrentSession());
        // The resumed session keeps start 0, ends at 10 with the second end, and records the
        // resumed gap, 10, as its delay.
        assertEquals(asList(metric(2, 0, 10, 10)), metrics());
    }

    @Test
    public void pendingSessionsAreReportedOnceAndInOrder() {
        tracker.startSession(1);
        tracker.endSession(1);
        advance(20);
        tracker.startSession(2);
        advance(1);
        tracker.endSession(2);
        advance(20);
        tracker.startSession(3);
        // The doubled start and end calls nest and unwind, producing one session, not two.
        tracker.startSession(3);
        tracker.endSession(3);
        tracker.endSession(3);
        advance(20);
        tracker.startSession(3);
        // Each session appears once, in the order ended: starts 0, 20 and 41 with ends 0, 21 and
        // 41.
        assertEquals(asList(metric(1, 0, 0, 0), metric(2, 20, 21, 0), metric(3, 41, 41, 0)), metrics());
    }

    @Test
    public void anEndAfterADepthResetStillQueuesTheSession() {
        tracker.startSession(1);
        tracker.startSession(1);
        // After the reset, one end is enough to close and queue the session, although two starts
        // were made.
        tracker.resetNestingDepth();
        advance(5);
        tracker.endSession(2);
        assertNull(tracker.getCurrentSession());
        advance(11);
        tracker.startSession(2);
        assertEquals(asList(metric(2, 0, 5, 0)), metrics());
    }
}
