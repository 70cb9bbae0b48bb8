/* Stand-in for the MobileAppTracking (MAT) SDK's MobileAppTracker: one instance made by init; logs what it measures and is told (tag MAT). */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
    private static final String TAG = "MAT";
    private static MobileAppTracker instance;
    private final String advertiserId;

    private MobileAppTracker(String advertiserId) {
        this.advertiserId = advertiserId;
    }

    /**
     * In this stub, conversionKey is ignored and every measure and set call below only writes a
     * log line. The real SDK sends what it measures to MAT's servers.
     */
    public static MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        instance = new MobileAppTracker(advertiserId);
        Log.i(TAG, "init(" + context.getPackageName() + "," + advertiserId + ")");
        return instance;
    }

    public static MobileAppTracker getInstance() {
        return instance;
    }

    public void setReferralSources(Activity activity) {
        Log.i(TAG, "setReferralSources(" + activity.getCallingPackage() + ")");
    }

    public void measureSession() {
        Log.i(TAG, "measureSession(" + advertiserId + ")");
    }

    public void measureEvent(String eventName) {
        Log.i(TAG, "measureEvent(" + eventName + ")");
    }

    public void measureEvent(MATEvent event) {
        Log.i(TAG, "measureEvent(" + event + ")");
    }

    public void setGoogleAdvertisingId(String adId, boolean isLATEnabled) {
        Log.i(TAG, "setGoogleAdvertisingId(" + adId + "," + isLATEnabled + ")");
    }

    public void setAndroidId(String androidId) {
        Log.i(TAG, "setAndroidId(" + androidId + ")");
    }
}
