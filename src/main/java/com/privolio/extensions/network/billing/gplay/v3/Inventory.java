package com.privolio.extensions.network.billing.gplay.v3;

import java.util.HashMap;
import java.util.Map;

/** Product details returned by an inventory query, by product id. */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

    /** Null when the store does not know the product. */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }
}
