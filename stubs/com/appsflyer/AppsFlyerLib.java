/* Stand-in for the AppsFlyer SDK's AppsFlyerLib: keeps the key and currency it is given and logs each tracking call (tag AppsFlyer). */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static String devKey;
    private static String currencyCode = "USD";

    public static void setAppsFlyerKey(String key) {
        devKey = key;
        Log.i(TAG, "setAppsFlyerKey(" + key + ")");
    }

    public static void setCurrencyCode(String code) {
        currencyCode = code;
        Log.i(TAG, "setCurrencyCode(" + code + ")");
    }

    public static void sendTracking(Context context) {
        Log.i(TAG, "sendTracking(" + context.getPackageName() + "," + devKey + ")");
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        Log.i(TAG, "sendTrackingWithEvent(" + eventName + "," + eventValue + "," + currencyCode + ")");
    }
}
