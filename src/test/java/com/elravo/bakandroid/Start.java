package com.elravo.bakandroid;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import com.privolio.extensions.TestSupport;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the main activity in Robolectric, its host here, through create, start, resume,
 * a back press, pause, stop and destroy, printing the app's log (with the native stand-in's lines).
 */
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void run() {
            ShadowLog.stream = System.out;
            // The host's clock, which ElteNix reads, starts at the epoch: set it to now.
            SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bak://start"));
            ActivityController<BuildaKingdom> app = TestSupport.launch(intent);
            app.get().onBackPressed();
            app.pause().stop().destroy();
        }
    }
}
