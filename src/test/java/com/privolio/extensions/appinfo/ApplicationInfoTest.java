/*
 * Checks that ApplicationInfo answers from the installed package info at each call, so edits to
 * the mutable package entry made after launch show up right away.
 */
package com.privolio.extensions.appinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.elravo.bakandroid.BuildaKingdom;
import com.privolio.extensions.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationInfoTest {

    @Test
    public void answersFromThePackageWithTheVersionTrimmed() {
        BuildaKingdom a = TestSupport.launch().get();
        PackageInfo info = shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName());
        assertEquals("Build a Kingdom", ApplicationInfo.getAppNameString());
        assertFalse(ApplicationInfo.getAppIsDebugging());

        // 2.3.1 beta is expected to be cut to major and minor, 2.3; a version already in that form
        // stays unchanged.
        info.versionName = "2.3.1 beta";
        info.versionCode = 231;
        // Setting FLAG_DEBUGGABLE on the package flips getAppIsDebugging from false to true.
        info.applicationInfo.flags |= android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals("2.3", ApplicationInfo.getAppVersionString());
        assertEquals(231, ApplicationInfo.getAppVersionCode());
        assertTrue(ApplicationInfo.getAppIsDebugging());
        info.versionName = "2.3";
        assertEquals("2.3", ApplicationInfo.getAppVersionString());
    }
}
