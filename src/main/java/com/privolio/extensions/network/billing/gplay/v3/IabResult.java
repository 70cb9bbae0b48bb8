package com.privolio.extensions.network.billing.gplay.v3;

import com.privolio.extensions.network.billing.BillingManager;

/**
 * Outcome of an in-app billing operation: the store's response code (0 is success; negative codes
 * are the helper's own) and a message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == BillingManager.RESPONSE_CODE_SUCCESS; }
    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
