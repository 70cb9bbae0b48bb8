/*
 * Holds a Google advertising ID and its limit-ad-tracking flag as a plain mutable value;
 * IdfaGetter fills it through the two-argument constructor. The no-argument constructor leaves the
 * ID null and the flag false until the setters run.
 */
package com.privolio.extensions.device.IdfaHelper;

public class GoogleAdvertisingInfo {

    private String advertisingId = null;
    private boolean limitAdTrackingEnabled = false;

    public GoogleAdvertisingInfo() { }

    public GoogleAdvertisingInfo(String argAdvertisingId,
                                 boolean argLimitAdTrackingEnabled) {
        advertisingId = argAdvertisingId;
        limitAdTrackingEnabled = argLimitAdTrackingEnabled;
    }

    public void setAdvertisingId(String advId) {
        advertisingId = advId;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setLimitAdTrackingEnabled(boolean bLimitAdTrackingEnabled) {
        limitAdTrackingEnabled = bLimitAdTrackingEnabled;
    }

    public boolean getLimitAdTrackingEnabled() {
        return limitAdTrackingEnabled;
    }
}
