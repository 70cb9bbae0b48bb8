package com.eltenix.core.logic;

import android.util.Log;

import com.eltenix.core.data.metrics.simple.GameSessionMetric;

/**
 * Takes every ElteNix event and metric. No analytics server is set up here, so each one is handed
 * to the log (tag ElteNix) with its values.
 */
public class SDKClient {
    public static final String TAG = "ElteNix";
    private static SDKClient instance;

    public static synchronized SDKClient getInstance() {
        if (instance == null) instance = new SDKClient();
        return instance;
    }

    /**
     * @param name   event name
     * @param values the event's values, as text
     */
    public void addEvent(final String name, final String values) {
        Log.i(TAG, name + " " + values);
    }

    /**
     * @param level  the level the session ended at
     * @param metric the finished session
     */
    public void addMetric(final int level, final GameSessionMetric metric) {
        Log.i(TAG, "session level=" + level + " " + metric);
    }
}
