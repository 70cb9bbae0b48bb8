/* Stand-in for the Facebook SDK 3.x Settings: logs the app version it is given (tag Facebook). */
package com.facebook;

import android.util.Log;

public class Settings {
    public static void setAppVersion(String version) {
        Log.i("Facebook", "setAppVersion " + version);
    }
}
