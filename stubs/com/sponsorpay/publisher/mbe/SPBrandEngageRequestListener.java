/* Stand-in for the SponsorPay SDK's SPBrandEngageRequestListener: hears of the video offer a request found, with the Intent that shows it, that none was found, or of an error. */
package com.sponsorpay.publisher.mbe;

import android.content.Intent;

public interface SPBrandEngageRequestListener {
    void onSPBrandEngageOffersAvailable(Intent spBrandEngageActivity);

    void onSPBrandEngageOffersNotAvailable();

    void onSPBrandEngageError(String errorMessage);
}
