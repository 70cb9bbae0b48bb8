/*
 * Connects a Cocos2d-x game to Google Play in-app billing through IabHelper, using a single shared
 * instance. The game adds product ids, loads their details and starts purchases, and each request
 * runs on the Android UI thread. IabHelper listeners store the latest result, inventory or
 * purchase in fields, then queue native callbacks on the GL thread. Setup must succeed before
 * products are queried or a purchase starts. A successful purchase is consumed right away, and
 * only after consumption is the receipt sent to native code.
 */
package com.privolio.extensions.network.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.privolio.extensions.ExtensionsManager;
import com.privolio.extensions.appinfo.ApplicationInfo;
import com.privolio.extensions.network.billing.gplay.v3.IabHelper;
import com.privolio.extensions.network.billing.gplay.v3.IabResult;
import com.privolio.extensions.network.billing.gplay.v3.Inventory;
import com.privolio.extensions.network.billing.gplay.v3.Purchase;
import com.privolio.extensions.network.billing.gplay.v3.SkuDetails;

import java.util.ArrayList;
import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Lifecycle hooks come from BillingInterface, and the billingXxx methods at the end of the class
 * are the entry points the game calls.
 */
public class BillingManager extends BillingInterface {

    /**
     * Product ids to query. It can change only while no inventory query is running, because the
     * inventory listener walks it after the query ends.
     */
    private ArrayList<String>               mSkuList;
    private String                          mProductId;
    private String                          mAppId;
    /**
     * Set just before queryInventoryAsync and cleared on the GL thread once the result has been
     * sent. While it is set, products cannot be added or cleared, and further queries are dropped
     * without any callback.
     */
    private boolean                         mQueryInfoInProgress = false;
    private boolean                         mSetupSuccess = false;
    private boolean                         mDebugLog = false;
    /**
     * Set by the listeners just before they queue GL-thread runnables. Each runnable reads
     * whatever value these fields hold when it runs, not the value from the moment it was queued.
     */
    private Purchase                        mLastPurchase = null;
    private IabResult                       mLastResult = null;
    private Inventory                       mLastInventory = null;
    private Context                         mContext;
    private IabHelper                       mHelper;

    private final int BILL_LOG_ERROR = 1;
    private final int BILL_LOG_DEBUG = 2;
    /**
     * Errors are always written to the log. Debug messages, and any unknown errType, appear only
     * when mDebugLog is true.
     */
    private void billLog(int errType, String msg) {
        switch(errType) {
            case BILL_LOG_ERROR:
                Log.e(GPLAY_BILLING_MODULE_NAME, msg);
                break;
            case BILL_LOG_DEBUG:
            default:
                if (mDebugLog) {
                    Log.i(GPLAY_BILLING_MODULE_NAME, msg);
                }
                break;
        }
    }

    /**
     * mContext must be a Cocos2dxActivity. Every native callback is sent through this view's
     * queueEvent, so it runs on the GL thread.
     */
    public Cocos2dxGLSurfaceView getMainGLView() {
        return ((Cocos2dxActivity)mContext).getMainGLView();
    }

    /**
     * shutdown does not unregister the module. It is removed from ExtensionsManager here, and only
     * if the unregister flag was set, for example by billingRelease.
     */
    public void onDestroy() {
        shutdown();

        if (getUnregister()) {
            ExtensionsManager em = ExtensionsManager.sharedInstance();
            if (em != null) {
                em.unregisterModule(GPLAY_BILLING_MODULE_NAME);
            }
        }
    }

    /**
     * BillingManager constructor
     * @param 	context
     *            Context object
     */
    public BillingManager(Context context){
        mContext = context;
        mHelper = null;
        mProductId = null;
        mAppId = null;
        // Publishes this instance as the singleton. getInstance's wait loop polls this field, so
        // the loop can end before initialize has finished.
        mBilling = this;
    }

    /**
     * Initialize module.
     */
    @Override
    public void initialize(){
        billLog(BILL_LOG_DEBUG, "Creating IAB helper.");
        mSkuList = new ArrayList<String>();
        mQueryInfoInProgress = false;
        // Setup is asynchronous. mSetupSuccess stays false until mIabSetupFinishedListener reports
        // success.
        mHelper = new IabHelper(mContext, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        if (com.privolio.extensions.appinfo.ApplicationInfo.getAppIsDebugging()){
            mHelper.enableDebugLogging(true);
        }
        mSetupSuccess = false;
        // An exception thrown here is only printed, and the module is still registered below.
        // isBillingAvailable then stays false until a later setup works.
        try {
            mHelper.startSetup(mIabSetupFinishedListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // register module
        ExtensionsManager em = ExtensionsManager.sharedInstance();
        if (em!= null) {
            em.registerModule(GPLAY_BILLING_MODULE_NAME, mBilling);
        }
    }

    /**
     * Release module.
     */
    @Override
	public void shutdown(){
        // Resetting mBilling to null means the next getInstance call builds and initializes a new
        // manager. mSkuList becomes null, so product methods must not be called until initialize
        // runs again.
        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;
        mProductId = null;
        mAppId = null;
        mBilling = null;
        if (mSkuList != null) {
            mSkuList.clear();
        }
        mSkuList = null;
        mSetupSuccess = false;
        mQueryInfoInProgress = false;
	}

    /**
     * Initialization status flag.
     */
    public boolean isBillingAvailable(){
        // True only when a helper exists and setup reported success. makePurchase checks this
        // before starting a purchase.
        return (mHelper == null) ? false : mSetupSuccess;
    }

    /**
     * Set billing application id.
     * @param   appId
     *          Set billing application id.
     */
    public void setAppId(String appId){
        mAppId = appId;
    }

    @Override
    public void addProductId(String productId)
	{
        // While a query is running, ids are silently ignored so the list the inventory listener
        // walks stays unchanged. Null ids are ignored too.
        if (!mQueryInfoInProgress) {
            if (productId != null) {
                mSkuList.add(productId);
            }
        }
    }

    private void queryProductsInternal() {
        // If a query is already running, this returns with no callback. The pending query's result
        // serves the caller.
        if (!mQueryInfoInProgress) {
            try {
                mQueryInfoInProgress = true;
                mHelper.queryInventoryAsync(true, mSkuList, mGotInventoryListener);
            } catch (final Exception ex) {
                ex.printStackTrace();
                // A synchronous failure clears nothing, so mQueryInfoInProgress stays true after
                // this fail callback.
                getMainGLView().queueEvent(new Runnable(){
                    @Override
                    public void run() {
                        nativeBillingOnRequestProductsFail(ex.getMessage());
                    }
                });
            }
        }
    }

    /**
     * This method sends request to Google for IAP product information.
     */
	@Override
	public void loadProducts(){
        // Each early exit reports a failure to native code and does not touch
        // mQueryInfoInProgress.
        if (mSkuList.isEmpty()) {
            billLog(BILL_LOG_ERROR, "SKU list is empty");
            getMainGLView().queueEvent(new Runnable(){
                @Override
                public void run() {
                    nativeBillingOnRequestProductsFail("SKU list is empty");
                }
            });
            return;
        }

        if (mHelper == null) {
            billLog(BILL_LOG_ERROR, "Billing module is not inited");
            getMainGLView().queueEvent(new Runnable(){
                @Override
                public void run() {
                    nativeBillingOnRequestProductsFail("Billing module is not inited");
                }
            });
            return;
        }

        // If setup has not succeeded yet, it is retried. When that retry succeeds asynchronously,
        // the setup listener sees a non-empty list and starts the query itself. An
        // IllegalStateException from startSetup is taken to mean the helper is already set up.
        if (!mSetupSuccess) {
            try {
                mHelper.startSetup(mIabSetupFinishedListener);
            }
            catch (IllegalStateException e) {
                mSetupSuccess = true;
            }
        }

        // Only the already-set-up path queries directly here. Otherwise the setup listener does
        // it.
        if (mSetupSuccess) {
            // Initialization succeeded. Can query products.
            billLog(BILL_LOG_DEBUG, "Setup successful. Querying inventory.");
            queryProductsInternal();
        }
	}

    /**
     * Sets the product id for which a purchase is needed.
     */
	@Override
	public void setProductId(String productId){
        mProductId = productId;
	}

    /**
     * This method purchases the product represented by the current value
     * mProductId.
     */
	@Override
	public void makePurchase(){
        // Failures are reported on the GL thread. A missing id is reported with an empty product
        // id.
        if (mProductId == null) {
            getMainGLView().queueEvent(new Runnable(){
                @Override
                public void run() {
                    nativeBillingOnFailed("", "Empty prod id");
                }
            });
            return;
        }

        if (!isBillingAvailable()) {
            getMainGLView().queueEvent(new Runnable(){
                @Override
                public void run() {
                    nativeBillingOnFailed(mProductId, "Billing module is not inited");
                }
            });
            return;
        }

        try {
            billLog(BILL_LOG_DEBUG, "Launching purchase flow for Product: " + mProductId);
            // mContext must be an Activity. RC_REQUEST is the code that later lets
            // handleActivityResult recognise the reply. Exceptions are only printed, with no
            // native callback.
            mHelper.launchPurchaseFlow((Activity) mContext, mProductId, RC_REQUEST, mPurchaseFinishedListener);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public void onPause(){
	}

	@Override
	public void onResume(){
	}

	@Override
	public void onStart(){
	}

	@Override
	public void onStop(){
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
        billLog(BILL_LOG_DEBUG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Purchase results come back through the activity, and the helper handles only replies to
        // its own request. Once shutdown has run, mHelper is null and results are dropped.
        if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {
            billLog(BILL_LOG_DEBUG, "onActivityResult handled by IABHelper.");
        }
	}

	@Override
    public void onSaveInstanceState(Bundle savedState){
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    // Listener that's called when IAB setup completes
    private IabHelper.OnIabSetupFinishedListener mIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            billLog(BILL_LOG_DEBUG, "Setup finished.");
            mLastResult = result;

            // The failure callback is sent only when products were requested, which keeps the game
            // quiet if it never asked for products.
            if (!result.isSuccess()) {
                billLog(BILL_LOG_ERROR, "Problem setting up in-app billing: " + result);
                mSetupSuccess = false;
                getMainGLView().queueEvent(new Runnable(){
                    @Override
                    public void run() {
                        if (!mSkuList.isEmpty()) {
                            nativeBillingOnRequestProductsFail(mLastResult.getMessage());
                        }
                    }
                });
                return;
            }
            mSetupSuccess = true;

            // Queries products as soon as setup succeeds, provided ids were added before that
            // happened.
            if (!mSkuList.isEmpty()) {
                // Initialization succeeded. Can query products.
                Log.d(GPLAY_BILLING_MODULE_NAME, "Setup successful. Querying inventory.");
                queryProductsInternal();
            }
        }
    };

    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // The result and inventory are stored in fields because the GL-thread runnable below
            // reads them later.
            mLastInventory = inventory;
            mLastResult = result;

            getMainGLView().queueEvent(new Runnable(){
                @Override
                public void run() {
                    billLog(BILL_LOG_DEBUG, "Query inventory finished.");

                    // Is it a failure?
                    if (mLastResult.isFailure()) {
                        billLog(BILL_LOG_ERROR, "Failed to query inventory: " + mLastResult);
                        nativeBillingOnRequestProductsFail(mLastResult.getMessage());
                        // The flag is cleared on the GL thread only after the callback, so native
                        // code cannot add products during its own fail handler.
                        mQueryInfoInProgress = false;
                        return;
                    }

                    billLog(BILL_LOG_DEBUG, "Query inventory was successful.");

                    // Each requested id gets its own success or fail callback, in list order. Then
                    // one overall success follows. For example, with ids a and b where only a is
                    // found, native code receives success for a, fail for b, then request success.
                    for (String skuId: mSkuList) {
                        SkuDetails sku = mLastInventory.getSkuDetails(skuId);
                        if (sku != null) {
                            nativeBillingOnGotProductSuccess(
                                    skuId, sku.getTitle(),
                                    sku.getDescription(),
                                    sku.getPriceAmount(),
                                    sku.getCurrency(),
                                    sku.getPrice());
                        } else {
                            nativeBillingOnGotProductFail(skuId);
                        }
                    }
                    nativeBillingOnRequestProductsSuccess();

                    billLog(BILL_LOG_DEBUG, "Initial inventory query finished; enabling main UI.");
                    mQueryInfoInProgress = false;
                }
            });
        }
    };

    /**
     * Runs after the purchase flow's activity result has been handled through onActivityResult.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(final IabResult result, final Purchase info) {
            billLog(BILL_LOG_DEBUG, "Purchase finished: " + result + ", purchase: " + info);
            mLastPurchase = info;
            mLastResult = result;

            if (result.isFailure()) {
                // A failure that carries a purchase is reported with that purchase's sku. A
                // failure without one is reported as a cancel, using the last id set through
                // setProductId.
                if (info != null) {
                    getMainGLView().queueEvent(new Runnable(){
                        @Override
                        public void run() {
                            nativeBillingOnFailed(mLastPurchase.getSku(), mLastResult.toString());
                        }
                    });
                } else {
                    getMainGLView().queueEvent(new Runnable(){
                        @Override
                        public void run() {
                            nativeBillingOnCanceled(mProductId);
                        }
                    });
                }
                return;
            }

            billLog(BILL_LOG_DEBUG, "Purchase successful.");
            // Every successful purchase is consumed at once, so each product can be bought again.
            // Success reaches native code only after consumption.
            mHelper.consumeAsync(info, mConsumeFinishedListener);
        }
    };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            billLog(BILL_LOG_DEBUG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            mLastPurchase = purchase;
            mLastResult = result;

            // On success the receipt fields are sent to native code. On failure the sku comes from
            // the purchase passed to this listener.
            if (result.isSuccess()) {
                getMainGLView().queueEvent(new Runnable(){
                    @Override
                    public void run() {
                        String orderId = mLastPurchase.getOrderId();
                        String sku = mLastPurchase.getSku();
                        String token = mLastPurchase.getToken();
                        String signature = mLastPurchase.getSignature();
                        String dataStr = mLastPurchase.getOriginalJson();
                        // getPurchaseTime is in milliseconds and is sent as whole seconds; 1234567
                        // ms becomes 1234 s.
                        int purchaseTime = (int)(mLastPurchase.getPurchaseTime() / 1000);
                        billLog(BILL_LOG_DEBUG, "OrderId: " + orderId);
                        billLog(BILL_LOG_DEBUG, "Token: " + token);
                        billLog(BILL_LOG_DEBUG, "Signature: " + signature);
                        billLog(BILL_LOG_DEBUG, "Purchase time: " + purchaseTime);

                        nativeBillingOnSuccessReceipt(orderId, sku, token, dataStr, signature, purchaseTime);
                    }
                });
            }
            else {
                getMainGLView().queueEvent(new Runnable(){
                    @Override
                    public void run() {
                        nativeBillingOnFailed(mLastPurchase.getSku(), mLastResult.toString());
                    }
                });
            }
            billLog(BILL_LOG_DEBUG, "End consumption flow.");
        }
    };

    /**
     * Request code passed to launchPurchaseFlow and matched in onActivityResult.
     */
    static final int RC_REQUEST = 10001;

    public static final int RESPONSE_CODE_SUCCESS = 0;

    public static final int BILLING_API_VERSION = 3;

    public static final String PURCHASE_TYPE_INAPP = "inapp";

    public static final String RESPONSE_CODE = "RESPONSE_CODE";

	public static final String SKU_KEY_ITEM_LIST = "ITEM_ID_LIST";

	public static final String SKU_KEY_DETAILS_LIST = "DETAILS_LIST";

    private static final String GPLAY_BILLING_MODULE_NAME = "GPlayBillingModule";

    /**
     * Set by the constructor and cleared by shutdown. Read without synchronization from the caller
     * thread in getInstance.
     */
    private static BillingManager mBilling = null;

    /**
     * Creates the manager on the UI thread, then polls every 20 ms up to 100 times, which is about
     * two seconds. It returns null if the instance has not appeared by then, if the wait is
     * interrupted, or if there is no activity.
     */
    public static BillingManager getInstance() {
        if (mBilling == null) {
            // ExtensionsManager's shared instance is an Activity, and it is also used as the
            // billing Context.
            Activity activity = ExtensionsManager.sharedInstance();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        BillingInterface billing = new BillingManager(ExtensionsManager.sharedInstance());
                        billing.initialize();
                    }
                });

                int waitCount = 100;
                while (mBilling == null) {
                    try {
                        Thread.sleep(20);
                        waitCount--;
                        if (waitCount == 0) {
                            break;
                        }
                    } catch (InterruptedException ex) {
                        break;
                    }
                }
            }
        }
        return mBilling;
    }

    public boolean billingIsDebugLog() {
        return mDebugLog;
    }

	/**
	 * Null ids are ignored, so a set app id is never cleared through this method.
	 */
	public void billingSetAppId(String appId){
		if (appId != null) {
			setAppId(appId);
		}
	}

    /**
     * Clearing is skipped while a query is running, for the same reason addProductId skips adds.
     */
    public void billingClearProducts(){
        if (!mQueryInfoInProgress) {
            mSkuList.clear();
        }
    }

	/**
	 * Runs on the caller's thread, unlike loadProducts and makePurchase, which are moved to the UI
	 * thread.
	 */
	public void billingAddProduct(String productId){
		addProductId(productId);
	}

	/**
	 * loadProducts goes through getInstance, so a released manager is rebuilt first. All results
	 * arrive later as native callbacks.
	 */
	public void billingLoadProducts(){
        Activity activity = ExtensionsManager.sharedInstance();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    BillingManager billing = BillingManager.getInstance();
                    if (billing != null) {
                        billing.loadProducts();
                    }
                }
            });
        }
	}

	/**
	 * The id is stored on this instance before the UI-thread runnable calls makePurchase on
	 * getInstance's instance. That instance is normally this one, because mBilling is a single
	 * static slot.
	 */
	public void billingMakePurchase(String strId){
		if (strId != null) {
			setProductId(strId);
            Activity activity = ExtensionsManager.sharedInstance();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        BillingManager billing = BillingManager.getInstance();
                        if (billing != null) {
                            billing.makePurchase();
                        }
                    }
                });
            }
		}
	}

    /**
     * Sets the unregister flag before shutdown, so a later onDestroy also removes the module from
     * ExtensionsManager.
     */
    public void billingRelease(){
        Activity activity = ExtensionsManager.sharedInstance();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    BillingManager billing = BillingManager.getInstance();
                    if (billing != null) {
                        billing.setUnregister(true);
                        billing.shutdown();
                    }
                }
            });
        }

    }
}
