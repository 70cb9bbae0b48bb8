/* Stand-in for Google Analytics (Play services) Tracker: logs each hit it sends, with its tracking id and screen name (tag GoogleAnalytics). */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private static final String TAG = "GoogleAnalytics";
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    Tracker(String trackingId) {
        params.put("&tid", trackingId);
    }

    public void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new LinkedHashMap<String, String>(params);
        all.putAll(hit);
        Log.i(TAG, "send " + all);
    }
}
