/* Stand-in for Google Play services' GooglePlayServicesUtil: whether Play services is usable, the names of its errors and the dialog that repairs one. Play services is usable unless a test says otherwise. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

public final class GooglePlayServicesUtil {
    static final String TAG = "PlayServices";
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static int sStatus = ConnectionResult.SUCCESS;

    private GooglePlayServicesUtil() {}

    /** For tests: the status isGooglePlayServicesAvailable answers from now on. */
    public static void setAvailability(int status) {
        sStatus = status;
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        Log.i(TAG, "isGooglePlayServicesAvailable: " + getErrorString(sStatus));
        return sStatus;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    public static String getErrorString(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SUCCESS: return "SUCCESS";
            case ConnectionResult.SERVICE_MISSING: return "SERVICE_MISSING";
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: return "SERVICE_VERSION_UPDATE_REQUIRED";
            case ConnectionResult.SERVICE_DISABLED: return "SERVICE_DISABLED";
            case ConnectionResult.SERVICE_INVALID: return "SERVICE_INVALID";
            case ConnectionResult.SIGN_IN_FAILED: return "SIGN_IN_FAILED";
            default: return "UNKNOWN_ERROR_CODE";
        }
    }

    /**
     * A dialog whose button starts, for requestCode, the screen that repairs the error: the store
     * page of Play services, or its settings when it is disabled. Null for an error no user can
     * repair.
     */
    public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode) {
        Log.i(TAG, "getErrorDialog: " + getErrorString(errorCode) + " request " + requestCode);
        if (!isUserRecoverableError(errorCode)) return null;
        final Intent fix = errorCode == ConnectionResult.SERVICE_DISABLED
                ? new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + GMS_PACKAGE))
                : new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GMS_PACKAGE));
        String action = errorCode == ConnectionResult.SERVICE_MISSING ? "Get"
                : errorCode == ConnectionResult.SERVICE_DISABLED ? "Enable" : "Update";
        return new AlertDialog.Builder(activity)
                .setTitle(action + " Google Play services")
                .setMessage("This app needs Google Play services (" + getErrorString(errorCode) + ").")
                .setPositiveButton(action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(fix, requestCode);
                    }
                })
                .create();
    }
}
