/*
 * Tests BillingManager's product loading, purchase flow and release against the billing service
 * that TestSupport binds, or a replacement bound by a test. Setup and queries run in the
 * background and hand their results to the main thread, so awaitNative polls the looper until the
 * expected native call appears. Purchases go out as an intent sender request and come back through
 * the activity's onActivityResult. BillingManager is a static instance, so each test shuts it down
 * afterwards.
 */
package com.privolio.extensions.network.billing;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StoreStandIn;
import com.elravo.bakandroid.BuildaKingdom;
import com.privolio.extensions.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /**
     * The bind intent for the billing service; tests remove its resolution, or bind it to their
     * own service, to change what setup finds.
     */
    private static final Intent BIND = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");

    private ActivityController<BuildaKingdom> app;
    private BillingManager billing;

    @Before
    public void setUp() {
        app = TestSupport.launch();
        // Prices are given in micro units: 990000 is reported as 0.99 and formatted as $0.99.
        TestSupport.store.addProduct("gold_100", "100 Gold", "A bag of gold", 990000, "USD");
        TestSupport.store.addProduct("gems_50", "50 Gems", "A pouch of gems", 1990000, "EUR");
    }

    @After
    public void tearDown() {
        // The manager is a static instance: drop it so the next test builds its own.
        BillingManager.getInstance().shutdown();
    }

    /**
     * Keeps only the billing calls, in order, out of all recorded native calls.
     */
    private static List<String> billingCalls() {
        List<String> calls = new ArrayList<String>();
        for (String call : TestSupport.nativeCalls()) {
            if (call.startsWith("BillingInterface.")) calls.add(call);
        }
        return calls;
    }

    /** Lets the helper's background work finish and runs what it handed to the main thread. */
    private static void awaitNative(String prefix) throws InterruptedException {
        // Tries up to 300 times with 10 ms sleeps, about three seconds, idling the main looper
        // each round, and fails with the calls seen so far if none matches the prefix.
        for (int i = 0; i < 300; i++) {
            TestSupport.idle();
            for (String call : billingCalls()) if (call.startsWith(prefix)) return;
            Thread.sleep(10);
        }
        fail("no " + prefix + " in " + billingCalls());
    }

    @Test
    public void loadsProductsAddedBeforeSetupThenReleases() throws Exception {
        billing = BillingManager.getInstance();
        billing.billingSetAppId("bak");
        billing.billingAddProduct("gold_100");
        billing.billingAddProduct("gems_50");
        // An unknown product is added alongside the two the store knows.
        billing.billingAddProduct("no_such_item");
        billing.billingLoadProducts();
        // Billing is not yet available right after these calls, yet the load asked for before
        // setup finished still completes later.
        assertFalse(billing.isBillingAvailable());

        awaitNative("BillingInterface.nativeBillingOnRequestProducts");
        // Each product is reported in the order it was added, the unknown one as a failure,
        // followed by one overall success.
        assertEquals(asList(
                "BillingInterface.nativeBillingOnGotProductSuccess(gold_100,100 Gold,A bag of gold,0.99,USD,$0.99)",
                "BillingInterface.nativeBillingOnGotProductSuccess(gems_50,50 Gems,A pouch of gems,1.99,EUR,€1.99)",
                "BillingInterface.nativeBillingOnGotProductFail(no_such_item)",
                "BillingInterface.nativeBillingOnRequestProductsSuccess()"), billingCalls());

        billing.billingRelease();
        // Releasing drops the static instance, so getInstance builds a new manager.
        assertNotSame(billing, BillingManager.getInstance());
    }

    @Test
    public void withoutBillingServiceSetupFailsAndLoadReportsIt() {
        // With no service resolving the bind intent, setup fails and the load reports it straight
        // away, without idling.
        shadowOf(app.get().getPackageManager()).removeResolveInfosForIntent(BIND, "com.android.vending");
        billing = BillingManager.getInstance();
        billing.billingAddProduct("gold_100");
        billing.billingLoadProducts();
        assertEquals(asList("BillingInterface.nativeBillingOnRequestProductsFail(Billing service unavailable on device.)"),
                billingCalls());
    }

    @Test
    public void emptyListNoProductIdAndUnknownProductAreReported() {
        billing = BillingManager.getInstance();
        // Lets setup finish before the calls below.
        TestSupport.idle();
        // With no product added, the load reports an empty SKU list; a purchase with no id fails
        // with an empty id, and an unknown id is reported as canceled.
        billing.billingLoadProducts();
        billing.makePurchase();
        billing.billingMakePurchase("no_such_item");
        assertEquals(asList(
                "BillingInterface.nativeBillingOnRequestProductsFail(SKU list is empty)",
                "BillingInterface.nativeBillingOnFailed(,Empty prod id)",
                "BillingInterface.nativeBillingOnCanceled(no_such_item)"), billingCalls());
        // None of these calls started a purchase flow.
        assertNull(shadowOf(app.get()).getLastIntentSenderRequest());
    }

    @Test
    public void unpaidPurchaseFromTheStoreIsCanceled() {
        billing = BillingManager.getInstance();
        TestSupport.idle();
        billing.billingMakePurchase("gold_100");
        ShadowActivity.IntentSenderRequest request = shadowOf(app.get()).getLastIntentSenderRequest();
        // The purchase flow is started with request code 10001, which the result below must match.
        assertEquals(10001, request.requestCode);

        // Show the store's buy screen and hand its answer back, as the system would.
        request.send();
        Intent shown = shadowOf(app.get().getApplication()).getNextStartedActivity();
        // Creates the buy screen from the intent the request started, then passes that screen's
        // result code and data to the activity.
        Activity screen = Robolectric.buildActivity(StoreStandIn.BuyScreen.class, shown).create().get();
        app.get().onActivityResult(request.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The result from this store's buy screen is reported as a cancel for the product.
        assertEquals(asList("BillingInterface.nativeBillingOnCanceled(gold_100)"), billingCalls());
    }

    @Test
    public void paidPurchaseIsConsumedThenReceipted() throws Exception {
        // Test only: a store that has taken payment for the purchase with token tok-1.
        StoreStandIn paying = new StoreStandIn() {{ owned.add("tok-1"); }};
        paying.addProduct("gold_100", "100 Gold", "A bag of gold", 990000, "USD");
        // The bind intent now connects to the paying store instead of the default one.
        shadowOf(app.get().getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                BIND, new ComponentName("com.android.vending", "PayingStore"), paying);
        billing = BillingManager.getInstance();
        // Setup must finish against the paying store before the purchase is made.
        TestSupport.idle();
        billing.billingMakePurchase("gold_100");

        String json = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.elravo.bakandroid\",\"productId\":\"gold_100\","
                + "\"purchaseTime\":1500000000123,\"purchaseState\":0,\"purchaseToken\":\"tok-1\"}";
        // A successful result (response code 0) carrying the purchase JSON and its signature.
        app.get().onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", "sig"));
        awaitNative("BillingInterface.nativeBillingOnSuccessReceipt");
        // The receipt carries the order id, product id, token, raw JSON, signature and purchase
        // time in seconds: 1500000000123 ms becomes 1500000000.
        assertEquals(asList("BillingInterface.nativeBillingOnSuccessReceipt(GPA.1,gold_100,tok-1," + json + ",sig,1500000000)"),
                billingCalls());
    }
}
