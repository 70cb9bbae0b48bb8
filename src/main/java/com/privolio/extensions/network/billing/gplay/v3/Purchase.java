/*
 * Parses the purchase JSON that the buy screen returns and keeps it, with the signature, exactly
 * as given; IabHelper builds one in handleActivityResult and reads the product id and token from
 * it when consuming.
 */
package com.privolio.extensions.network.billing.gplay.v3;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store reports it: its JSON data and the store's signature of that data. */
public class Purchase {
    private final String mOrderId;
    private final String mSku;
    private final long mPurchaseTime;
    private final String mToken;
    private final String mOriginalJson;
    private final String mSignature;

    public Purchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        mOrderId = o.optString("orderId");
        // productId is the only required field, and its absence throws JSONException; the other
        // fields default to empty text or 0.
        mSku = o.getString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        // token is tried first, then purchaseToken, then empty text.
        mToken = o.optString("token", o.optString("purchaseToken"));
        mOriginalJson = json;
        mSignature = signature;
    }

    public String getOrderId() { return mOrderId; }
    public String getSku() { return mSku; }
    /** Milliseconds since the epoch. */
    public long getPurchaseTime() { return mPurchaseTime; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }

    @Override
    public String toString() {
        return "Purchase: " + mOriginalJson;
    }
}
