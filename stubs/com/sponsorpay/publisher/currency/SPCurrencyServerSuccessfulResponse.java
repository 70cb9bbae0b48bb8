/* Stand-in for the SponsorPay SDK's SPCurrencyServerSuccessfulResponse: a type only (the virtual currency server is not asked here). */
package com.sponsorpay.publisher.currency;

public class SPCurrencyServerSuccessfulResponse {
}
