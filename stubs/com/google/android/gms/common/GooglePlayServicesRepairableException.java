/* Stand-in for Google Play services' GooglePlayServicesRepairableException: Play services can be repaired by the user; the status code says how. */
package com.google.android.gms.common;

import android.content.Intent;

public class GooglePlayServicesRepairableException extends Exception {
    private final int mStatusCode;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String msg, Intent intent) {
        super(msg);
        mStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return mStatusCode;
    }
}
