/* Stand-in for the SponsorPay SDK's SponsorPay entry point: start() keeps the app and user credentials under a token; before any start the current credentials hold no token. */
package com.sponsorpay;

import android.app.Activity;

import com.sponsorpay.credentials.SPCredentials;
import com.sponsorpay.utils.SponsorPayLogger;

import java.util.HashMap;
import java.util.Map;

public class SponsorPay {
    private static final Map<String, SPCredentials> sStarted = new HashMap<String, SPCredentials>();
    private static SPCredentials sCurrent = new SPCredentials(null, null, null);

    public static String start(String appId, String userId, String securityToken, Activity activity) {
        String token = appId + "-" + userId;
        SponsorPayLogger.d("start(" + appId + "," + userId + "," + securityToken + ") -> " + token);
        sCurrent = new SPCredentials(token, appId, userId);
        sStarted.put(token, sCurrent);
        return token;
    }

    public static SPCredentials getCurrentCredentials() {
        return sCurrent;
    }

    /** The credentials started under token, or null. */
    public static SPCredentials getCredentials(String token) {
        return token == null ? null : sStarted.get(token);
    }
}
