/* Stand-in for the Flurry analytics SDK's FlurryAgent: logs its setup (tag Flurry). */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
    private static final String TAG = "Flurry";
    private static boolean logEnabled = true;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init(" + apiKey + ",logEnabled=" + logEnabled + ")");
    }
}
