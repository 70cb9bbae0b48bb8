/*
 * Drives the store's in-app billing service for this app's in-app products. startSetup binds the
 * service and asks whether in-app billing is supported; only after that answers success do
 * queryInventoryAsync, launchPurchaseFlow and consumeAsync run, and each throws
 * IllegalStateException before then. Query and consume call the service on a new thread and return
 * through post, which runs the listener on the main looper and drops it once dispose has run. A
 * purchase spans two calls: launchPurchaseFlow stores a request code and listener, and the
 * activity must pass its onActivityResult arguments to handleActivityResult, which matches and
 * clears them.
 */
package com.privolio.extensions.network.billing.gplay.v3;

import static com.privolio.extensions.network.billing.BillingManager.BILLING_API_VERSION;
import static com.privolio.extensions.network.billing.BillingManager.PURCHASE_TYPE_INAPP;
import static com.privolio.extensions.network.billing.BillingManager.RESPONSE_CODE;
import static com.privolio.extensions.network.billing.BillingManager.RESPONSE_CODE_SUCCESS;
import static com.privolio.extensions.network.billing.BillingManager.SKU_KEY_DETAILS_LIST;
import static com.privolio.extensions.network.billing.BillingManager.SKU_KEY_ITEM_LIST;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (version 3) for in-app products: setup binds the
 * service, then product details are queried, purchases are launched through the store's buy intent
 * and consumed. Listeners are called on the main thread.
 */
public class IabHelper {

    /**
     * Told once per setup outcome; when startSetup is called again during one binding, only the
     * listener of the last call hears it.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * inv keeps the details parsed before any failure, so on a failed result it can be partly
     * filled.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * info is non-null only when result is a success; every failure path passes null.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * The purchase handed back is the one given to consumeAsync, so the caller can tell which
     * consume finished.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    // The store's response codes used here, and the helper's own (negative) ones.
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    static final String STORE_PACKAGE = "com.android.vending";
    /**
     * Keys of the store's replies: the buy intent sits in getBuyIntent's bundle, the purchase JSON
     * and its signature in the buy screen's result intent.
     */
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    // The store answers at most this many products per details request.
    static final int SKU_DETAILS_BATCH = 20;

    private static final String TAG = "IabHelper";

    private final Context mContext;
    /**
     * Bound to the main looper, so post delivers results on the main thread whichever thread calls
     * it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Set only after isBillingSupported answered success; checkSetupDone reads it, and startSetup
     * refuses to run again while it is true.
     */
    private boolean mSetupDone = false;
    /**
     * Set by dispose and cleared by startSetup; post reads it on the main thread to drop results
     * that arrive late.
     */
    private boolean mDisposed = false;
    /**
     * Worker threads copy this reference before they start, so each keeps the service it began
     * with even if the field changes meanwhile.
     */
    private IInAppBillingService mService;
    /**
     * Non-null from the bind call until unbind; it is also the handle that unbindService needs.
     */
    private ServiceConnection mServiceConn;
    private OnIabSetupFinishedListener mSetupListener;
    /**
     * Request code of the last launched purchase; handleActivityResult answers only results
     * carrying it while a purchase listener is stored.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /** The key would serve a signature check; none is made here. */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the store's billing service and checks that it supports in-app products; the listener
     * hears the outcome. Throws IllegalStateException once set up. While a binding is still under
     * way, a new call only replaces the listener that will hear it.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        // Clearing the flag lets results posted after a new setup reach their listeners again.
        mDisposed = false;
        mSetupListener = listener;
        if (mServiceConn != null) return;

        logDebug("Starting in-app billing setup.");
        // The package is set explicitly because recent Android releases reject implicit intents
        // passed to bindService.
        Intent intent = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
        // Checked before binding so a device without the store app reports code 3 at once instead
        // of trying a bind.
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            finishSetup(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            return;
        }
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                logDebug("Billing service connected.");
                // Service connection callbacks run on the main thread, so the support check below
                // is made there.
                mService = IInAppBillingService.Stub.asInterface(binder);
                try {
                    int response = mService.isBillingSupported(BILLING_API_VERSION, mContext.getPackageName(), PURCHASE_TYPE_INAPP);
                    if (response != RESPONSE_CODE_SUCCESS) {
                        // The store's nonzero code is passed on unchanged, and finishSetup then
                        // unbinds.
                        finishSetup(new IabResult(response, "Billing v3 is not supported for in-app products."));
                        return;
                    }
                    // Set before finishSetup so a listener that starts a query from its callback
                    // passes checkSetupDone.
                    mSetupDone = true;
                    finishSetup(new IabResult(RESPONSE_CODE_SUCCESS, "Setup successful."));
                } catch (RemoteException e) {
                    finishSetup(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Only the reference is dropped; the connection stays registered, so a reconnect
                // runs onServiceConnected again and sets mService afresh, with no setup listener
                // left to tell.
                mService = null;
            }
        };
        // A false return means no connection will come, so the connection object is dropped and
        // the failure reported directly.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            finishSetup(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service could not be bound."));
        }
    }

    private void finishSetup(IabResult result) {
        // Unbinding on failure clears mServiceConn, so a later startSetup makes a fresh binding
        // instead of returning early as if one were under way.
        if (result.isFailure()) {
            logError("Setup failed: " + result);
            unbind();
        }
        // Cleared before the call, so each outcome reaches its listener once and a listener that
        // calls startSetup again can register a new one.
        OnIabSetupFinishedListener listener = mSetupListener;
        mSetupListener = null;
        if (listener != null) listener.onIabSetupFinished(result);
    }

    private void unbind() {
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
    }

    /** Unbinds the service; results of operations still running are dropped. */
    public void dispose() {
        logDebug("Disposing.");
        // Results of worker threads still running are not stopped; mDisposed below makes post drop
        // them.
        unbind();
        mSetupDone = false;
        mDisposed = true;
        mSetupListener = null;
        // A buy screen still open then finds no listener, and handleActivityResult returns false
        // for its result.
        mPurchaseListener = null;
    }

    /** Queries the details of the given products on a background thread. */
    public void queryInventoryAsync(final boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        final IInAppBillingService service = mService;
        // The caller's list is copied before the thread reads it; a null list queries nothing and
        // yields an empty inventory.
        final List<String> skus = moreSkus == null ? new ArrayList<String>() : new ArrayList<String>(moreSkus);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                // With querySkuDetails false the store is not asked and success comes back with an
                // empty inventory.
                final IabResult result = querySkuDetails ? querySkuDetails(service, skus, inv)
                        : new IabResult(RESPONSE_CODE_SUCCESS, "Inventory refresh successful.");
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(result, inv);
                    }
                });
            }
        }).start();
    }

    private IabResult querySkuDetails(IInAppBillingService service, List<String> skus, Inventory inv) {
        try {
            // Example: 45 products go out as three requests of 20, 20 and 5; the first failing
            // request ends the query, keeping details already added.
            for (int i = 0; i < skus.size(); i += SKU_DETAILS_BATCH) {
                Bundle query = new Bundle();
                // The sublist is copied because the Bundle takes an ArrayList.
                query.putStringArrayList(SKU_KEY_ITEM_LIST, new ArrayList<String>(skus.subList(i, Math.min(i + SKU_DETAILS_BATCH, skus.size()))));
                Bundle answer = service.getSkuDetails(BILLING_API_VERSION, mContext.getPackageName(), PURCHASE_TYPE_INAPP, query);
                int response = responseCode(answer);
                if (response != RESPONSE_CODE_SUCCESS) {
                    return new IabResult(response, "Error querying product details.");
                }
                ArrayList<String> details = answer.getStringArrayList(SKU_KEY_DETAILS_LIST);
                if (details == null) {
                    return new IabResult(IABHELPER_BAD_RESPONSE, "Product details answer has no details list.");
                }
                for (String json : details) {
                    logDebug("Got product details: " + json);
                    // Entries are keyed by product id, so a repeated id keeps the later entry.
                    inv.addSkuDetails(new SkuDetails(json));
                }
            }
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while querying product details.");
        } catch (JSONException e) {
            // A malformed entry, or one with no productId, fails the whole query.
            return new IabResult(IABHELPER_BAD_RESPONSE, "Bad product details JSON: " + e.getMessage());
        }
        return new IabResult(RESPONSE_CODE_SUCCESS, "Inventory refresh successful.");
    }

    /**
     * Starts the store's buy screen for the product; its result comes back through
     * handleActivityResult with the same request code.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        checkSetupDone("launchPurchaseFlow");
        logDebug("Buying " + sku);
        try {
            // The last argument is the developer payload, sent empty.
            Bundle answer = mService.getBuyIntent(BILLING_API_VERSION, mContext.getPackageName(), sku, PURCHASE_TYPE_INAPP, "");
            int response = responseCode(answer);
            if (response != RESPONSE_CODE_SUCCESS) {
                // Failures in this method call the listener directly on the caller's thread rather
                // than through post, so dispose does not suppress them.
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
                return;
            }
            PendingIntent buyIntent = answer.getParcelable(RESPONSE_BUY_INTENT);
            // Stored before the screen starts, since its result can only be matched to them later
            // in handleActivityResult.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The empty Intent and zero flags are fill-in values; the screen's result arrives at
            // the activity's onActivityResult.
            act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // mRequestCode keeps its value, but handleActivityResult also requires a stored
            // listener, so nothing is routed here.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send the buy intent."), null);
        } catch (RemoteException e) {
            // getBuyIntent throws before anything is stored, so nothing needs clearing.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while launching the purchase."), null);
        }
    }

    /**
     * Takes the buy screen's result: true when requestCode is the running purchase flow's, whose
     * listener then hears the outcome.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or with no pending flow, are left for the caller to
        // handle.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so each flow is answered once even if the listener
        // starts a new purchase.
        mPurchaseListener = null;

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No data in the purchase result."), null);
            return true;
        }
        // Missing extras, or a missing response code among them, count as success.
        int response = responseCode(data.getExtras());
        // RESULT_OK with success yields the purchase; RESULT_OK with a store error passes that
        // code on; RESULT_CANCELED gives -1005 whatever the store said; any other result code
        // gives -1006.
        if (resultCode == Activity.RESULT_OK && response == RESPONSE_CODE_SUCCESS) {
            String json = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            if (json == null || signature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Purchase data or signature missing."), null);
                return true;
            }
            try {
                // Throws JSONException for unparseable data or a missing productId.
                Purchase purchase = new Purchase(json, signature);
                logDebug("Purchase successful: " + json);
                listener.onIabPurchaseFinished(new IabResult(RESPONSE_CODE_SUCCESS, "Success"), purchase);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase JSON: " + e.getMessage()), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled (response " + response + ")."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase result " + resultCode + "."), null);
        }
        return true;
    }

    /** Consumes the purchase at the store on a background thread so it can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        final IInAppBillingService service = mService;
        final String packageName = mContext.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // The token comes from the purchase JSON's token or purchaseToken field.
                    int response = service.consumePurchase(BILLING_API_VERSION, packageName, purchase.getToken());
                    // Any nonzero store code becomes a failure result whose message names the
                    // product.
                    result = new IabResult(response, (response == RESPONSE_CODE_SUCCESS ? "Consumed " : "Error consuming ") + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while consuming " + purchase.getSku());
                }
                final IabResult done = result;
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, done);
                    }
                });
            }
        }).start();
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /** Runs a result on the main thread unless the helper was disposed meanwhile. */
    private void post(final Runnable result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Read when the result runs on the main thread, so a dispose between the worker
                // finishing and this run still drops it.
                if (!mDisposed) result.run();
            }
        });
    }

    /** The store leaves the response code out when it is success; it may send it as int or long. */
    private static int responseCode(Bundle b) {
        // A null Bundle also counts as success.
        Object code = b == null ? null : b.get(RESPONSE_CODE);
        // Number covers both Integer and Long; any other type throws ClassCastException.
        return code == null ? RESPONSE_CODE_SUCCESS : ((Number) code).intValue();
    }

    /**
     * Debug messages appear only after enableDebugLogging(true); logError writes regardless.
     */
    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }

    private void logError(String msg) {
        Log.e(TAG, msg);
    }
}
