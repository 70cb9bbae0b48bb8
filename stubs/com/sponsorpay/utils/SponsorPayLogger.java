/* Stand-in for the SponsorPay SDK's SponsorPayLogger: the SDK's log (tag SponsorPay), written only while logging is enabled. */
package com.sponsorpay.utils;

import android.util.Log;

public class SponsorPayLogger {
    private static boolean sEnabled = false;

    public static boolean enableLogging(boolean enabled) {
        sEnabled = enabled;
        return sEnabled;
    }

    public static void d(String msg) {
        if (sEnabled) Log.d("SponsorPay", msg);
    }
}
