/*
 * Stand-in for the store app's in-app billing v3 service: holds products, answers billing support
 * for in-app products, product details from what it holds, a buy intent and consumes. It takes no
 * payment: its buy screen always answers "user cancelled". Logs what it is given with tag
 * "StoreStandIn".
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class StoreStandIn extends IInAppBillingService.Stub {
    static final String TAG = "StoreStandIn";
    static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4,
            DEVELOPER_ERROR = 5, ITEM_NOT_OWNED = 8;

    private final Map<String, String> products = new LinkedHashMap<String, String>(); // sku -> details JSON
    /** Tokens of purchases owned and not yet consumed. */
    protected final Set<String> owned = new HashSet<String>();

    public void addProduct(String sku, String title, String description, long priceMicros, String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        Currency currency = Currency.getInstance(currencyCode);
        format.setCurrency(currency);
        format.setMinimumFractionDigits(currency.getDefaultFractionDigits());
        format.setMaximumFractionDigits(currency.getDefaultFractionDigits());
        try {
            products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
                    .put("price", format.format(priceMicros / 1000000.0)).put("price_amount_micros", priceMicros)
                    .put("price_currency_code", currencyCode).put("title", title).put("description", description).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        Log.i(TAG, "isBillingSupported(" + apiVersion + "," + packageName + "," + type + ")");
        // Any type other than "inapp" gets BILLING_UNAVAILABLE here, whereas the store also
        // supports subscriptions ("subs").
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        Log.i(TAG, "getSkuDetails(" + apiVersion + "," + packageName + "," + type + "," + skus + ")");
        Bundle answer = new Bundle();
        if (skus == null) {
            answer.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
            return answer;
        }
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skus) {
            if (products.containsKey(sku)) details.add(products.get(sku));
        }
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Log.i(TAG, "getBuyIntent(" + apiVersion + "," + packageName + "," + sku + "," + type + "," + developerPayload + ")");
        Bundle answer = new Bundle();
        if (!products.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
            return answer;
        }
        // BuyScreen is an activity of the app's own process, while the store's buy intent opens a
        // screen of the store app.
        Intent screen = new Intent(ActivityThread.currentApplication(), BuyScreen.class).putExtra("sku", sku);
        answer.putInt("RESPONSE_CODE", OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        Log.i(TAG, "consumePurchase(" + apiVersion + "," + packageName + "," + purchaseToken + ")");
        return owned.remove(purchaseToken) ? OK : ITEM_NOT_OWNED;
    }

    /** The store's buy screen. The stand-in takes no payment, so it answers "user cancelled". */
    public static class BuyScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.i(TAG, "buy screen for " + getIntent().getStringExtra("sku") + ": no payment taken");
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", USER_CANCELED));
            finish();
        }
    }
}
