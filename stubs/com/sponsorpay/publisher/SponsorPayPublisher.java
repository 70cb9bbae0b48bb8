/* Stand-in for the SponsorPay SDK's SponsorPayPublisher: the intents of the offer wall and of a video offer for the started app and user. A video offer is found unless a test says otherwise. */
package com.sponsorpay.publisher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.credentials.SPCredentials;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;
import com.sponsorpay.utils.SponsorPayLogger;

import java.util.HashMap;

public class SponsorPayPublisher {
    private static final String OFFER_WALL_ACTION = "com.sponsorpay.publisher.OFFER_WALL";
    private static final String BRAND_ENGAGE_ACTION = "com.sponsorpay.publisher.mbe.BRAND_ENGAGE";
    private static boolean sOffersAvailable = true;

    /** For tests: whether a video request finds an offer from now on. */
    public static void setOffersAvailable(boolean available) {
        sOffersAvailable = available;
    }

    private static Intent offerIntent(String action, SPCredentials credentials, String currencyName, HashMap<String, String> customParams) {
        Intent intent = new Intent(action)
                .putExtra("APP_ID", credentials.getAppId())
                .putExtra("USER_ID", credentials.getUserId())
                .putExtra("CURRENCY_NAME", currencyName);
        for (String key : customParams.keySet()) intent.putExtra(key, customParams.get(key));
        return intent;
    }

    public static Intent getIntentForOfferWallActivity(Context context, boolean shouldStayOpen, String currencyName, HashMap<String, String> customParams) {
        SponsorPayLogger.d("getIntentForOfferWallActivity(" + shouldStayOpen + "," + currencyName + "," + customParams + ")");
        return offerIntent(OFFER_WALL_ACTION, SponsorPay.getCurrentCredentials(), currencyName, customParams)
                .putExtra("SHOULD_STAY_OPEN", shouldStayOpen);
    }

    /**
     * False for a token no start made; otherwise true, and the listener hears of the video offer,
     * or that there is none, on the main thread.
     */
    public static boolean getIntentForMBEActivity(String credentialsToken, Activity activity, final SPBrandEngageRequestListener listener,
                                                  String currencyName, HashMap<String, String> parameters, SPCurrencyServerListener vcsListener) {
        SponsorPayLogger.d("getIntentForMBEActivity(" + credentialsToken + "," + currencyName + "," + parameters + ")");
        SPCredentials credentials = SponsorPay.getCredentials(credentialsToken);
        if (credentials == null) return false;
        final Intent offer = offerIntent(BRAND_ENGAGE_ACTION, credentials, currencyName, parameters);
        final boolean available = sOffersAvailable;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (available) {
                    listener.onSPBrandEngageOffersAvailable(offer);
                } else {
                    listener.onSPBrandEngageOffersNotAvailable();
                }
            }
        });
        return true;
    }
}
