/*
 * Checks that a session ended before ElteNix.init is called again is still reported when the next
 * session starts.
 */
package com.eltenix.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.eltenix.core.utils.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// DeviceUtils reads System.currentTimeMillis, which Robolectric ties to its clock (ShadowSystemClock) once instrumented
public class ElteNixTest {

    @Test
    public void aSessionQueuedAtTheLastStopIsReportedAtTheNextLaunch() {
        Context app = RuntimeEnvironment.getApplication();
        ElteNix.init(app, "app", "secret");
        long t0 = DeviceUtils.getCurrentUnixTime();
        ElteNix.startSession();
        // The level given here, 2, is the level the reported session carries.
        ElteNix.levelUp(2, new HashMap<String, Integer>());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        ElteNix.endSession();

        // A second init stands for a new launch; the session queued by endSession must survive it.
        ElteNix.init(app, "app", "secret");
        // Sixty seconds is beyond the resume window, so startSession reports the queued session
        // with start t0, end t0 + 30 and delay 0.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        ElteNix.startSession();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ElteNix");
        assertEquals("session level=2 GameSessionMetric{startTime=" + t0 + ", startSessionEvent=New, endTime=" + (t0 + 30)
                + ", endSessionEvent=Closed, delay=0}", logs.get(logs.size() - 1).msg);
    }
}
