/* Stand-in for the SponsorPay SDK's SPBrandEngageRequestListener: hears of the video offer a request found, with the Intent that shows it. */
package com.sponsorpay.publisher.mbe;

import android.content.Intent;

public interface SPBrandEngageRequestListener {
    void onSPBrandEngageOffersAvailable(Intent spBrandEngageActivity);
}
