/*
 * Tests VideoLayerView's splash playback inside the BuildaKingdom activity launched under
 * Robolectric. Before each test the shadow media player is set so that every video lasts 1000 ms.
 * The play helper then starts a video the way native code does and fires the surface callbacks by
 * hand. Each test moves the main looper's clock and counts end notices in
 * TestSupport.nativeCalls(). The counts are cumulative within a test, so each assert carries the
 * ends of the earlier plays.
 */
package com.privolio.extensions.nodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.elravo.bakandroid.BuildaKingdom;
import com.privolio.extensions.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VideoLayerViewTest {
    /**
     * The nativeCalls() entry for each end notice; ends() counts how often it appears.
     */
    private static final String END = "VideoLayerView.nativeNotifyVideoPlaybackEnd()";
    private BuildaKingdom a;
    private VideoLayerView video;

    @Before
    public void launch() {
        // The device's player stand-in: every video lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
        a = TestSupport.launch().get();
        video = VideoLayerView.getInstance();
    }

    /** Plays as native code asks, with the surface made as the device makes it. */
    private void play(String file, boolean canSkip) {
        play(file, canSkip, 0);
    }

    private void play(String file, boolean canSkip, int delay) {
        // The fake holder does not invoke its callbacks itself, so play calls surfaceDestroyed and
        // surfaceCreated on every registered callback.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(video)).getFakeSurfaceHolder();
        // a view taken out of the layout has lost its surface
        if (video.getParent() == null) for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceDestroyed(holder);
        video.playSplashVideo(file, canSkip, delay);
        // The surface is created only after playSplashVideo, which has put the view back into the
        // layout, as the parent check after the first play shows.
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
        TestSupport.idle();
    }

    private int ends() {
        return Collections.frequency(TestSupport.nativeCalls(), END);
    }

    @Test
    public void splashPlaysToItsEndOverTheHiddenGame() {
        play("intro.mp4", false);
        assertTrue(video.isPlaying());
        assertSame(a.getMainLayout(), video.getParent());
        assertEquals(View.INVISIBLE, a.getMainGLView().getVisibility());

        // One second reaches the end. The end notice fires once, the view leaves the layout, and
        // the GL view is shown again and takes focus.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, ends());
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, a.getMainGLView().getVisibility());
        assertTrue(a.getMainGLView().isFocused());
    }

    @Test
    public void aDelayedVideoStartsAfterItsDelayWithItsOwnFile() throws Exception {
        play("outro.mp4", false); // missing: ends at once, its name left behind
        // Trace: outro gave end 1; intro waits 500 ms, so it is not playing yet and the count
        // stays 1. After the sleep it plays intro, not the leftover outro name, and its end makes
        // 2.
        play("intro.mp4", false, 500);
        assertFalse(video.isPlaying());
        assertEquals(1, ends());
        Thread.sleep(700); // the delay runs on a real Timer
        TestSupport.idle();
        assertTrue(video.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(2, ends());
    }

    @Test
    public void touchOrBackSkipsOnlyASkippableVideo() {
        play("intro.mp4", false);
        video.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // A non-skippable video ignores both the touch and the back key.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(video.isPlaying());
        assertEquals(0, ends());
        // This lets the first video end, giving 1, so the back-key skip below makes 2 and the
        // touch skip makes 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        play("intro.mp4", true);
        // onKeyDown returns true because the back key was consumed by the skip.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(video.isPlaying());
        assertEquals(2, ends());

        play("intro.mp4", true);
        video.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(video.isPlaying());
        assertEquals(3, ends());
    }

    @Test
    public void videoMissingFromAssetsComesFromTheExpansionFileElseEndsAtOnce() throws Exception {
        play("outro.mp4", false);
        assertEquals(1, ends());
        assertNull(video.getParent());

        ShadowEnvironment.addExternalDir("sdcard");
        // Expansion files are named main.<version>.<package>.obb; this one is version 1.
        File obb = new File(a.getObbDir(), "main.1.com.elravo.bakandroid.obb");
        byte[] data = "mp4".getBytes("UTF-8");
        ZipEntry entry = new ZipEntry("assets/outro.mp4");
        // ZipOutputStream needs the size and CRC of a STORED entry before its data, and the
        // ZipResourceFile here hands out only stored entries.
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        CRC32 crc = new CRC32();
        crc.update(data);
        entry.setCrc(crc.getValue());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(entry);
            zip.write(data);
        }
        // credits.mp4 is neither in the assets nor in the obb, so it ends at once and the count
        // becomes 2.
        play("credits.mp4", false); // in neither
        assertEquals(2, ends());
        // outro.mp4 is now found at assets/outro.mp4 inside the obb, so it plays.
        play("outro.mp4", false);
        assertTrue(video.isPlaying());
    }
}
