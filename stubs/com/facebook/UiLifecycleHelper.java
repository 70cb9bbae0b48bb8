/*
 * Stand-in for the Facebook SDK 3.x UiLifecycleHelper: onCreate makes a session active when none
 * is (one with a cached token starts as CREATED_TOKEN_LOADED); the other calls are logged (tag Facebook).
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class UiLifecycleHelper {
    private static final String TAG = "Facebook";
    private final Activity activity;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "UiLifecycleHelper.onCreate " + savedInstanceState);
        if (Session.getActiveSession() == null)
            Session.setActiveSession(new Session(activity));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "UiLifecycleHelper.onActivityResult " + requestCode + " " + resultCode + " " + data);
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "UiLifecycleHelper.onSaveInstanceState " + outState);
    }
}
