/* Stand-in for the SponsorPay SDK's SPCredentials: the app and user a start was made for, under its credentials token. */
package com.sponsorpay.credentials;

public class SPCredentials {
    private final String mToken;
    private final String mAppId;
    private final String mUserId;

    public SPCredentials(String token, String appId, String userId) {
        mToken = token;
        mAppId = appId;
        mUserId = userId;
    }

    public String getCredentialsToken() {
        return mToken;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getUserId() {
        return mUserId;
    }
}
