/* Stand-in for the SponsorPay SDK's SPCurrencyServerListener: a type only (the virtual currency server is not asked here). */
package com.sponsorpay.publisher.currency;

public interface SPCurrencyServerListener {
}
