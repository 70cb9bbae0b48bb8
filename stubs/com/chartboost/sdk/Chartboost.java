/* Stand-in for the Chartboost ad SDK: logs the start and each lifecycle call (tag Chartboost); it shows no ads, so back is never consumed. */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
    private static final String TAG = "Chartboost";

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Log.i(TAG, "startWithAppId(" + activity.getLocalClassName() + "," + appId + ")");
    }

    public static void onStart(Activity activity) {
        Log.i(TAG, "onStart(" + activity.getLocalClassName() + ")");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume(" + activity.getLocalClassName() + ")");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause(" + activity.getLocalClassName() + ")");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop(" + activity.getLocalClassName() + ")");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy(" + activity.getLocalClassName() + ")");
    }

    public static boolean onBackPressed() {
        Log.i(TAG, "onBackPressed()");
        return false;
    }
}
