/*
 * Tests ICManager, which starts FzService with game settings, adds an FzView overlay to the main
 * layout, and shows or hides support pages while pausing and resuming the GL view.
 * getInstance(true) creates the manager when needed, while getInstance(false) only returns an
 * existing one and gives null once it has been released. The player level and support id are saved
 * in shared preferences, so they survive a release and are sent again on the next icInit.
 */
package com.privolio.extensions.network.insightcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.elravo.bakandroid.BuildaKingdom;
import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.common.Settings;
import com.elravo.fzmobile.fzview.FzView;
import com.elravo.fzmobile.service.FzService;
import com.elravo.fzmobile.service.GameValuesProvider;
import com.privolio.extensions.TestSupport;
import com.privolio.extensions.appinfo.ApplicationInfo;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ICManagerTest {

    @After
    public void release() {
        // Shuts down any manager a test left behind, without creating a new one.
        ICManager ic = ICManager.getInstance(false);
        if (ic != null) ic.shutdown();
    }

    /**
     * Every "FzMobile" log message, in order.
     */
    private static List<String> fzLog() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FzMobile")) lines.add(item.msg);
        return lines;
    }

    /** The values FzService was last started with. */
    private static GameValuesProvider startedSettings(BuildaKingdom a) {
        GameValuesProvider last = null;
        // Drains the queue of started services and keeps the settings from the last one carrying
        // "KEY_SETTINGS"; it returns null if none does.
        for (Intent i; (i = shadowOf(a).getNextStartedService()) != null; )
            if (i.hasExtra("KEY_SETTINGS"))
                last = ((Settings) i.getSerializableExtra("KEY_SETTINGS")).getValuesProvider();
        return last;
    }

    @Test
    public void showsSupportPageAndBackHidesIt() {
        BuildaKingdom a = TestSupport.launch().get();
        ICManager ic = ICManager.getInstance(true);
        ic.icInit("key", "secret");

        GameValuesProvider values = startedSettings(a);
        assertEquals("key", values.getConsumerKey());
        assertEquals("secret", values.getConsumerSecret());
        assertEquals(ApplicationInfo.getAppVersionString(), values.getGameVersion());
        // Before any level is set, the level passed to the service is "1".
        assertEquals("1", values.getPlayerLevel());
        // The overlay icInit added is the last child of the main layout.
        FzView fz = (FzView) a.getMainLayout().getChildAt(a.getMainLayout().getChildCount() - 1);
        // Registering "ICModule" again is refused, which shows icInit already registered it.
        assertFalse("ICModule registered", a.registerModule("ICModule", null));

        // Index 2 selects PAGE_SUPPORT_NEW; showing it notifies native code and switches the GL
        // view to render only when dirty.
        assertTrue(ic.icShowFz(2));
        TestSupport.idle();
        assertTrue(fzLog().contains("showFunzay(PAGE_SUPPORT_NEW)"));
        assertTrue(fz.isShown());
        assertTrue(TestSupport.nativeCalls().contains("ICManager.nativeICOnShow()"));
        assertTrue(TestSupport.nativeCalls().contains("WebViewWindow.nativeOpenUrlOnOpen()"));
        assertEquals(Cocos2dxGLSurfaceView.RENDERMODE_WHEN_DIRTY, a.getMainGLView().getRenderMode());

        // The back key is handled while the overlay is open: it hides the overlay once, restores
        // continuous rendering and gives focus back to the GL view.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        TestSupport.idle();
        assertFalse(fz.isShown());
        assertEquals(1, Collections.frequency(TestSupport.nativeCalls(), "ICManager.nativeICOnHide()"));
        assertTrue(TestSupport.nativeCalls().contains("WebViewWindow.nativeOpenUrlOnClose()"));
        assertEquals(Cocos2dxGLSurfaceView.RENDERMODE_CONTINUOUSLY, a.getMainGLView().getRenderMode());
        assertTrue(a.getMainGLView().isFocused());
    }

    @Test
    public void pageIndexOutOfRangeFallsBackToEmptyPage() {
        TestSupport.launch();
        ICManager ic = ICManager.getInstance(true);
        // Before icInit there is no overlay, so nothing is shown.
        assertFalse("no overlay before icInit", ic.icShowFz(2));

        // Index 6 maps to PAGE_PROFILE, while -1 and, below, 9 fall back to PAGE_EMPTY.
        assertEquals(Constants.Location.PAGE_PROFILE, ic.getLocationByIndex(6));
        assertEquals(Constants.Location.PAGE_EMPTY, ic.getLocationByIndex(-1));
        ic.icInit("key", "secret");
        assertTrue(ic.icShowFz(9));
        assertTrue(fzLog().contains("showFunzay(PAGE_EMPTY)"));
    }

    @Test
    public void levelAndSupportIdComeBackAfterRelease() {
        BuildaKingdom a = TestSupport.launch().get();
        ICManager ic = ICManager.getInstance(true);
        ic.icInit("key", "secret");
        ic.icSetPlayerLevel(12);
        ic.icSetSupportId("S-77");
        assertTrue(fzLog().contains("setPlayerLevel(12)"));
        assertTrue(fzLog().contains("setSupportId(S-77)"));
        // Both values are also saved in preferences, which is where they come back from after the
        // release below.
        SharedPreferences prefs = a.getSharedPreferences(ICManager.IC_PREFS_NAME, 0);
        assertEquals(12, prefs.getInt(ICManager.IC_PREF_CURRENT_LEVEL, 0));
        assertEquals("S-77", prefs.getString("support_id", ""));

        // Releasing clears the static instance and stops FzService; onDestroy then unbinds one
        // service connection.
        ic.icRelease();
        assertNull(ICManager.getInstance(false));
        assertEquals(FzService.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());
        ic.onDestroy();
        assertEquals(1, shadowOf(a.getApplication()).getUnboundServiceConnections().size());
        // Cleared so the checks below see only what the new icInit logs.
        ShadowLog.clear();

        ICManager.getInstance(true).icInit("key", "secret");
        int overlays = 0;
        for (int i = 0; i < a.getMainLayout().getChildCount(); i++)
            if (a.getMainLayout().getChildAt(i) instanceof FzView) overlays++;
        // A second icInit on a new manager still leaves exactly one overlay in the layout.
        assertEquals(1, overlays);
        // The saved level 12 is read back from preferences, passed to the service and sent again,
        // together with the saved support id.
        assertEquals("12", startedSettings(a).getPlayerLevel());
        assertTrue(fzLog().contains("setPlayerLevel(12)"));
        assertTrue(fzLog().contains("setSupportId(S-77)"));
    }
}
