package com.privolio.extensions.network.billing.gplay.v3;

import org.json.JSONException;
import org.json.JSONObject;

/** A product as the store describes it in one entry of its details list (JSON). */
public class SkuDetails {
    private final String mSku;
    private final String mTitle;
    private final String mDescription;
    private final String mPrice;
    private final long mPriceMicros;
    private final String mCurrency;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.getString("productId");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        mPrice = o.optString("price");
        mPriceMicros = o.optLong("price_amount_micros");
        mCurrency = o.optString("price_currency_code");
    }

    public String getSku() { return mSku; }
    public String getTitle() { return mTitle; }
    public String getDescription() { return mDescription; }
    /** The price formatted for display, with its currency sign. */
    public String getPrice() { return mPrice; }
    public float getPriceAmount() { return mPriceMicros / 1000000f; }
    /** ISO 4217 currency code. */
    public String getCurrency() { return mCurrency; }
}
