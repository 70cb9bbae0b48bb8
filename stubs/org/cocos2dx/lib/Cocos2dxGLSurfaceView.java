/*
 * Stand-in for the cocos2d-x GL view: a plain View (GLSurfaceView has no GL thread under
 * Robolectric). Queued events run at once, in the order they are queued.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
    public static final int RENDERMODE_WHEN_DIRTY = 0;
    public static final int RENDERMODE_CONTINUOUSLY = 1;
    private int mRenderMode = RENDERMODE_CONTINUOUSLY;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusable(true);
    }

    public void queueEvent(Runnable r) {
        r.run();
    }

    public void onPause() {
        Log.i("Cocos2dx", "GL view paused");
    }

    public void onResume() {
        Log.i("Cocos2dx", "GL view resumed");
    }

    public void setRenderMode(int renderMode) {
        mRenderMode = renderMode;
        Log.i("Cocos2dx", "render mode " + renderMode);
    }

    public int getRenderMode() {
        return mRenderMode;
    }
}
