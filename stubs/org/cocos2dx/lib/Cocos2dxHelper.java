/*
 * Stand-in for the cocos2d-x engine's helper: only the app's main APK expansion file
 * (main.<versionCode>.<package>.obb in the obb folder), as a ZipResourceFile.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.IOException;

public class Cocos2dxHelper {
    private static final String TAG = "Cocos2dx";

    /** Null when there is no activity, no expansion file or it cannot be read. */
    public static ZipResourceFile getXApkFile() {
        Context context = Cocos2dxActivity.getContext();
        File dir = context == null ? null : context.getObbDir();
        if (dir == null) return null;
        try {
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            File obb = new File(dir, "main." + versionCode + "." + context.getPackageName() + ".obb");
            Log.i(TAG, "expansion file " + obb + (obb.isFile() ? "" : ": none"));
            return obb.isFile() ? new ZipResourceFile(obb.getPath()) : null;
        } catch (PackageManager.NameNotFoundException | IOException e) {
            Log.w(TAG, "expansion file unreadable", e);
            return null;
        }
    }
}
