/*
 * Launches the main activity under Robolectric and checks what a launch sets up, and which later
 * intents and configuration changes are passed on to native code. The checks go through
 * reflection, the activity's resource lookups and the lines TestSupport.nativeCalls collects under
 * the log tag native. Each test starts its own activity with TestSupport.launch, which registers
 * the billing service before setup.
 */
package com.elravo.bakandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;

import com.privolio.extensions.ExtensionsManager;
import com.privolio.extensions.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class BuildaKingdomTest {

    @Test
    public void launchRegistersModulesResourcesAndNativePaths() throws Exception {
        ActivityController<BuildaKingdom> app = TestSupport.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("bak://castle/7")));
        BuildaKingdom activity = app.get();

        // The module map is private, so it is read by reflection. Comparing the key sets as
        // TreeSets ignores map order but still fails if any module is added or dropped.
        Field modules = ExtensionsManager.class.getDeclaredField("mModulesMap");
        modules.setAccessible(true);
        assertEquals(new TreeSet<String>(java.util.Arrays.asList("FBModule", "FyberModule", "GCModule",
                "LocalNotificationModule", "VideoLayerModule")),
                new TreeSet<String>(((Map<String, ?>) modules.get(activity)).keySet()));
        assertEquals(Integer.valueOf(R.drawable.icon), activity.getResource("AppIcon"));
        assertEquals(Integer.valueOf(R.string.app_loading_text), activity.getResource("AppLoading"));
        assertEquals(Integer.valueOf(R.string.facebook_error_text), activity.getResource("AppError"));
        assertEquals(Integer.valueOf(R.string.facebook_app_req_internet), activity.getResource("AppInetReq"));
        assertEquals(Integer.valueOf(R.drawable.close), activity.getResource("CloseBtnIcon"));

        // The expected writable paths come in a fixed order, comma-joined with no spaces: data
        // dir, files dir, cache dir, then the package's data and obb folders under external
        // storage.
        String ext = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertTrue(TestSupport.nativeCalls().contains("ExtensionsManager.nativeSetWritablePaths("
                + activity.getApplicationInfo().dataDir + "," + activity.getFilesDir().getAbsolutePath() + ","
                + activity.getCacheDir().getAbsolutePath() + "," + ext + "/Android/data/com.elravo.bakandroid,"
                + ext + "/Android/obb/com.elravo.bakandroid)"));
        // A value of 1 under assets_in_mem is expected right after launch; the default -1 would
        // mean the key was never written.
        assertEquals(1, activity.getPreferences(Context.MODE_PRIVATE).getInt("assets_in_mem", -1));
        // The URI of the launching ACTION_VIEW intent is expected to arrive unchanged.
        assertTrue(TestSupport.nativeCalls().contains("ExtensionsManager.nativeHandleOpenUrl(bak://castle/7)"));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterIntentsAndConfigurationChangesReachNativeCode() {
        ActivityController<BuildaKingdom> app = TestSupport.launch();
        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("bak://gift")));
        // Only the ACTION_VIEW intent is expected to reach native code; the ACTION_SEND one is
        // checked below by searching the whole call list for its URI.
        app.newIntent(new Intent(Intent.ACTION_SEND, Uri.parse("bak://ignored")));
        // A copy of the current configuration with only the orientation changed, so the change
        // applied is just to landscape.
        Configuration landscape = new Configuration(app.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        app.configurationChange(landscape);
        assertTrue(TestSupport.nativeCalls().contains("ExtensionsManager.nativeHandleOpenUrl(bak://gift)"));
        assertFalse(TestSupport.nativeCalls().toString().contains("ignored"));
        assertTrue(TestSupport.nativeCalls().contains("ExtensionsManager.nativeConfigurationChanged()"));
    }
}
