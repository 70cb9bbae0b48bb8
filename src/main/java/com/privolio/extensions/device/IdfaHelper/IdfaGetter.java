/*
 * Reads the device's Google Play advertising ID through AdvertisingIdClient in two forms.
 * getIdfaStr returns just the ID string and falls back to ANDROID_ID from secure settings when
 * Play services fail or are absent. getGoogleAdvertisingInfo wraps the ID and the
 * limit-ad-tracking flag in a GoogleAdvertisingInfo, and returns null when any of the three caught
 * errors occurs. In both methods a repairable Play services error shows Google's error dialog on
 * the given context, which must then be an Activity, and leaves the result null.
 */
package com.privolio.extensions.device.IdfaHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

public class IdfaGetter
{
    private static final String TAG = "IdfaGetter";

    public static String getIdfaStr (Context context)
    {
        // Stays null if the repairable-error branch is taken.
        String IdfaStr = null;
        try {
            IdfaStr = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        }
        catch (IOException e) {
            Log.i(TAG, "getIdfaString IOException. taking ANDROID_ID as idfa");
            // The fallback is a different identifier, so callers cannot tell from the returned
            // string whether they got the advertising ID or ANDROID_ID.
            IdfaStr = Settings.Secure.getString(context.getContentResolver(),
                                                Settings.Secure.ANDROID_ID);
        }
        catch (GooglePlayServicesNotAvailableException e) {
            Log.i(TAG, "getIdfaString GooglePlayServicesNotAvailableException. " +
                  "taking ANDROID_ID as idfa");
            IdfaStr = Settings.Secure.getString(context.getContentResolver(),
                                                Settings.Secure.ANDROID_ID);
        }
        catch (final GooglePlayServicesRepairableException e) {
            // Repairable errors get no fallback: Google's error dialog for the status code is
            // shown instead, the user may cancel it, and null is returned.
            final int nErrCode = e.getConnectionStatusCode();
            // The cast throws ClassCastException unless the context passed in is an Activity.
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                                                    nErrCode,
                                                    (Activity)context,
                                                    9);
            dialog.setCancelable(true);
            dialog.show ();
            Log.i(TAG, "getIdfaString GooglePlayServicesRepairableException. ErrCode = " + Integer.toString(nErrCode));
        }
        return IdfaStr;
    }

    public static GoogleAdvertisingInfo getGoogleAdvertisingInfo (Context context)
    {
        // Null is returned on every caught error, so callers must check it before reading fields;
        // unlike getIdfaStr there is no ANDROID_ID fallback.
        GoogleAdvertisingInfo googleAdvertisingInfo = null;

        try {
            // The ID and the tracking flag come from one Info object, so both describe the same
            // lookup.
            final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

            googleAdvertisingInfo =
                new GoogleAdvertisingInfo(adInfo.getId(),
                                          adInfo.isLimitAdTrackingEnabled());
        }
        catch (IOException e) {
            Log.i(TAG, "GoogleAdvertisingInfo IOException");
        }
        catch (GooglePlayServicesNotAvailableException e) {
            Log.i(TAG, "GoogleAdvertisingInfo GooglePlayServicesNotAvailableException");
        }
        catch (final GooglePlayServicesRepairableException e) {
            // Same dialog handling as in getIdfaStr, so the context must again be an Activity.
            final int nErrCode = e.getConnectionStatusCode();
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                                                    nErrCode,
                                                    (Activity)context,
                                                    9);
            dialog.setCancelable(true);
            dialog.show ();
            Log.i(TAG, "GoogleAdvertisingInfo GooglePlayServicesRepairableException. ErrCode = " + Integer.toString(nErrCode));
        }
        return googleAdvertisingInfo;
    }
}
