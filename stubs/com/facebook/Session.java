/*
 * Stand-in for the Facebook SDK 3.x Session: opening signs in at once with a new random access
 * token, kept in the app's preferences so a later session starts as CREATED_TOKEN_LOADED, and
 * reports the new state to the callback it was opened with (tag Facebook).
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.List;

public class Session {
    private static final String TAG = "Facebook";
    private static Session active;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private List<String> permissions;
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Session build() {
            return new Session(context);
        }
    }

    private final SharedPreferences cache;
    private SessionState state;
    private String token;

    Session(Context context) {
        cache = context.getSharedPreferences("com.facebook.Session", Context.MODE_PRIVATE);
        token = cache.getString("token", null);
        state = token != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
    }

    public static Session getActiveSession() {
        return active;
    }

    public static void setActiveSession(Session session) {
        Log.i(TAG, "setActiveSession " + (session == null ? null : session.state));
        active = session;
    }

    /** Opens a new active session when a token is cached or login UI is allowed; null otherwise. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        if (session.state != SessionState.CREATED_TOKEN_LOADED && !allowLoginUI)
            return null;
        setActiveSession(session);
        session.open(null, callback);
        return session;
    }

    public void openForPublish(OpenRequest request) {
        open(request.permissions, request.callback);
    }

    private void open(List<String> permissions, StatusCallback callback) {
        Log.i(TAG, "open from " + state + " with permissions " + permissions);
        if (token == null) {
            token = new BigInteger(160, new SecureRandom()).toString(36);
            cache.edit().putString("token", token).apply();
        }
        state = SessionState.OPENED;
        if (callback != null)
            callback.call(this, state, null);
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public SessionState getState() {
        return state;
    }

    public String getAccessToken() {
        return token;
    }
}
