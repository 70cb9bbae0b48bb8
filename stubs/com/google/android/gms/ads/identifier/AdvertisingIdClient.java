/* Stand-in for Google Play services' AdvertisingIdClient: the device's advertising id (made once, then kept) when Play services is available; otherwise it throws as the real one does (repairable or not). Logs each request (tag AdvertisingIdClient). */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.UUID;

/**
 * Unlike Play services, this stub does not throw IllegalStateException when it is called on the
 * main thread.
 */
public class AdvertisingIdClient {
    private static final String TAG = "AdvertisingIdClient";

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        Log.i(TAG, "getAdvertisingIdInfo(" + status + ")");
        if (GooglePlayServicesUtil.isUserRecoverableError(status))
            throw new GooglePlayServicesRepairableException(status, "Google Play services not available", null);
        if (status != ConnectionResult.SUCCESS) throw new GooglePlayServicesNotAvailableException(status);
        SharedPreferences prefs = context.getSharedPreferences("adid_settings", Context.MODE_PRIVATE);
        String id = prefs.getString("adid_key", null);
        if (id == null) {
            // The id is a random UUID kept in this app's own preferences, so it belongs to one
            // app, unlike the device-wide id that Play services gives.
            id = UUID.randomUUID().toString();
            prefs.edit().putString("adid_key", id).apply();
        }
        return new Info(id, prefs.getBoolean("enable_limit_ad_tracking", false));
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
