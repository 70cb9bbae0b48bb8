/*
 * Owns one GoogleApiClient for the games sign-in and is driven by its activity: setup must run
 * first to build the client, onStart and onStop follow the activity's lifecycle, and
 * onActivityResult forwards the games screens' results. A sign-in starts through
 * beginUserInitiatedSignIn, which also arms a connect at each later onStart; reconnectClient also
 * connects. onConnected and onConnectionFailed report each outcome to the listener and clear or
 * record the failure reason.
 */
package com.privolio.extensions.network.gamecenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Keeps the Play Games sign-in for GCManager: builds the GoogleApiClient in setup(), signs in when
 * the user asks, keeps the session across onStop/onStart once the user has signed in, and tells
 * the listener how each sign-in ended.
 */
public class GCHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public interface GCHelperListener {
        void onSignInFailed();
        void onSignInSucceeded();
    }

    /** Why the last sign-in failed: the service's error code. */
    public static class SignInFailureReason {
        private final int mServiceErrorCode;

        public SignInFailureReason(int serviceErrorCode) {
            mServiceErrorCode = serviceErrorCode;
        }

        @Override
        public String toString() {
            return "SignInFailureReason(serviceErrorCode:" + mServiceErrorCode + ")";
        }
    }

    /** Result code of the games screens when the session must be made again. */
    static final int RESULT_RECONNECT_REQUIRED = 10001;

    private Activity mActivity;
    private final int mRequestedClients;
    private GoogleApiClient mClient = null;
    private GCHelperListener mListener = null;
    private boolean mDebugLog = false;
    private String mTag = "GCHelper";
    // Set once the user asks to sign in; the session is then made again at every onStart.
    private boolean mConnectOnStart = false;
    private SignInFailureReason mSignInFailureReason = null;

    public GCHelper(Activity activity, int clients) {
        mActivity = activity;
        mRequestedClients = clients;
    }

    public void enableDebugLog(boolean enabled, String tag) {
        mDebugLog = enabled;
        mTag = tag;
    }

    private void debugLog(String msg) {
        if (mDebugLog) Log.d(mTag, "GCHelper: " + msg);
    }

    public void setup(GCHelperListener listener) {
        debugLog("setup, clients " + mRequestedClients);
        mListener = listener;
        // The client is built but not connected; the helper is both its connection and its failure
        // callback.
        mClient = new GoogleApiClient.Builder(mActivity, this, this).build();
    }

    public GoogleApiClient getApiClient() {
        return mClient;
    }

    public boolean isSignedIn() {
        return mClient != null && mClient.isConnected();
    }

    public void onStart(Activity activity) {
        // Replaced at each start, so dialogs from makeSimpleDialog use the current activity.
        mActivity = activity;
        debugLog("onStart, connect on start: " + mConnectOnStart);
        // Connects only after the user asked to sign in and no failure has cleared the flag since.
        if (mConnectOnStart && mClient != null && !mClient.isConnected()) {
            mClient.connect();
        }
    }

    public void onStop() {
        debugLog("onStop");
        if (isSignedIn()) mClient.disconnect();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        debugLog("onActivityResult " + requestCode + " " + resultCode);
        // Only the reconnect-required result (10001) is acted on; any other result is ignored
        // apart from the debug log.
        if (resultCode == RESULT_RECONNECT_REQUIRED) reconnectClient();
    }

    public void beginUserInitiatedSignIn() {
        if (mClient == null) {
            Log.e(mTag, "GCHelper: sign-in asked before setup");
            return;
        }
        // An already connected client counts as success at once, reported synchronously to the
        // listener.
        if (mClient.isConnected()) {
            debugLog("already signed in");
            notifyListener(true);
            return;
        }
        debugLog("beginUserInitiatedSignIn");
        // Armed before connecting, so if the activity stops before the outcome arrives, the next
        // onStart connects again.
        mConnectOnStart = true;
        mSignInFailureReason = null;
        mClient.connect();
    }

    public void reconnectClient() {
        if (mClient == null) return;
        debugLog("reconnectClient");
        // Connects even when mConnectOnStart is false, and leaves that flag as it is.
        if (mClient.isConnected()) mClient.disconnect();
        mClient.connect();
    }

    public boolean hasSignInError() {
        return mSignInFailureReason != null;
    }

    public SignInFailureReason getSignInError() {
        return mSignInFailureReason;
    }

    /**
     * Built on the activity last given to the constructor or onStart and not shown here; the OK
     * button only dismisses.
     */
    public Dialog makeSimpleDialog(String text) {
        return new AlertDialog.Builder(mActivity).setMessage(text)
                .setNeutralButton(android.R.string.ok, null).create();
    }

    public Dialog makeSimpleDialog(String title, String text) {
        return new AlertDialog.Builder(mActivity).setTitle(title).setMessage(text)
                .setNeutralButton(android.R.string.ok, null).create();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        debugLog("onConnected");
        mSignInFailureReason = null;
        notifyListener(true);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        debugLog("onConnectionFailed " + result.getErrorCode());
        // A failed sign-in is not tried again at the next start; the user has to ask again.
        mConnectOnStart = false;
        // Kept until a new user-initiated sign-in or a successful connect clears it.
        mSignInFailureReason = new SignInFailureReason(result.getErrorCode());
        notifyListener(false);
    }

    private void notifyListener(boolean success) {
        // With a null listener, outcomes are only recorded in mSignInFailureReason.
        if (mListener == null) return;
        if (success) mListener.onSignInSucceeded();
        else mListener.onSignInFailed();
    }
}
