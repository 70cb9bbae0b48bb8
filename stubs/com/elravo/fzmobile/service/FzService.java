/*
 * Stand-in for the overlay SDK's (fzmobile) service: started with the game's Settings under
 * KEY_SETTINGS, keeps them for the overlay's pages, and is bindable. Its server is not rebuilt.
 */
package com.elravo.fzmobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.elravo.fzmobile.common.Settings;

public class FzService extends Service {
    public static final String KEY_SETTINGS = "KEY_SETTINGS";
    private static final String TAG = "FzMobile";
    private static volatile Settings sSettings;
    private final IBinder mBinder = new FzServiceInterface.Stub() {};

    /** The settings the service was last started with, null before. */
    public static Settings getSettings() {
        return sSettings;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Settings settings = intent == null ? null : (Settings) intent.getSerializableExtra(KEY_SETTINGS);
        if (settings != null) {
            sSettings = settings;
            GameValuesProvider v = settings.getValuesProvider();
            Log.i(TAG, "FzService started: key " + v.getConsumerKey() + ", version " + v.getGameVersion()
                    + ", level " + v.getPlayerLevel() + ", host " + v.getHost());
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "FzService bound");
        return mBinder;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "FzService stopped");
        sSettings = null;
        super.onDestroy();
    }
}
