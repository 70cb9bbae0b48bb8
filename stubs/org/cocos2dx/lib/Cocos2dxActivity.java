/*
 * Stand-in for the cocos2d-x engine's activity (the engine is not rebuilt): its content is a
 * RelativeLayout holding the GL view stand-in.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;

public class Cocos2dxActivity extends Activity {
    private RelativeLayout mLayout;
    private Cocos2dxGLSurfaceView mGLView;
    private static Context sContext;

    /** The running activity, for Cocos2dxHelper. */
    public static Context getContext() {
        return sContext;
    }

    /** Prepares the engine's helpers for this activity, before its native library is loaded. */
    protected void initializePlatform() {
        sContext = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = new RelativeLayout(this);
        mGLView = new Cocos2dxGLSurfaceView(this);
        mLayout.addView(mGLView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setContentView(mLayout);
    }

    public Cocos2dxGLSurfaceView getMainGLView() {
        return mGLView;
    }

    public RelativeLayout getMainLayout() {
        return mLayout;
    }
}
