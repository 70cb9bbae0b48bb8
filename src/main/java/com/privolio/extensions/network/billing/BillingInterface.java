/*
 * Defines the contract for billing modules. Subclasses take product IDs, load product details and
 * start a purchase, then report results to native code through these static native callbacks.
 */
package com.privolio.extensions.network.billing;

import com.privolio.extensions.ExtensionsModule;

public abstract class BillingInterface extends ExtensionsModule 
{
	public abstract void addProductId(String productID);
	public abstract void setProductId(String productID);
	
	public abstract void loadProducts();
	public abstract void makePurchase();
	
	public static native void nativeBillingOnRequestProductsSuccess();
	public static native void nativeBillingOnRequestProductsFail(String msg);
	
	/**
	 * The reported price is a float together with a currency code and a symbol.
	 */
	public static native void nativeBillingOnGotProductSuccess(String id, String name, String description, float price, String currencyCode, String symbol);
	public static native void nativeBillingOnGotProductFail(String id);
	
	/**
	 * Passes the purchase receipt fields to native code, separately from nativeBillingOnSuccess.
	 */
	public static native void nativeBillingOnSuccessReceipt(String productId, String signature, String packageName, String purchaseToken, String orderId, int purchaseState);
	public static native void nativeBillingOnSuccess(String productId, String id, int quantity);
	public static native void nativeBillingOnFailed(String result, String id);
	
	public static native void nativeBillingOnProcess(String msg);
	public static native void nativeBillingOnCanceled(String msg);

}
