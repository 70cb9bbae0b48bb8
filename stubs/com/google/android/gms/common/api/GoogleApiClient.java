/* Stand-in for Google Play services' GoogleApiClient: the sign-in session of the games service. connect() signs in the stand-in player and reports on the main thread, unless a test makes sign-in refuse. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Player;

public class GoogleApiClient {
    static final String TAG = "PlayServices";
    private static boolean sRefuseSignIn = false;
    // The one account the stand-in service knows.
    private static final String PLAYER_NAME = "Player One";
    private static final String PLAYER_ID = "g04711000001";

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final ConnectionCallbacks mCallbacks;
        private final OnConnectionFailedListener mFailedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            mCallbacks = callbacks;
            mFailedListener = failedListener;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mCallbacks, mFailedListener);
        }
    }

    /** For tests: whether sign-in is refused from now on. */
    public static void setRefuseSignIn(boolean refuse) {
        sRefuseSignIn = refuse;
    }

    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private Player mPlayer = null;

    private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        mCallbacks = callbacks;
        mFailedListener = failedListener;
    }

    public void connect() {
        Log.i(TAG, "GoogleApiClient.connect()");
        final boolean refuse = sRefuseSignIn;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (refuse) {
                    Log.i(TAG, "GoogleApiClient: sign-in refused");
                    mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_FAILED));
                } else {
                    mPlayer = new Player(PLAYER_NAME, PLAYER_ID);
                    Log.i(TAG, "GoogleApiClient: signed in " + mPlayer.getPlayerId());
                    mCallbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        Log.i(TAG, "GoogleApiClient.disconnect()");
        mPlayer = null;
    }

    public boolean isConnected() {
        return mPlayer != null;
    }

    /** The signed-in player, for the games API; null when not connected. */
    public Player getSignedInPlayer() {
        return mPlayer;
    }
}
