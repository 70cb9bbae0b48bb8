/*
 * Sets device state through Robolectric shadows and JVM defaults, then checks that DeviceInfo's
 * static getters report it: identity, locale, network, advertising id, CPU, memory, battery and
 * screen orientation. JVM-wide values and the Play services availability are saved and restored in
 * finally, so later tests see the defaults. Battery state arrives only through
 * ACTION_BATTERY_CHANGED broadcasts, which battery sends and then delivers by idling the main
 * looper.
 */
package com.privolio.extensions.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.provider.Settings;

import com.elravo.bakandroid.BuildaKingdom;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.privolio.extensions.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void answersTheGameFromTheDevice() throws Exception {
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        // Launched before the settings change, so the getters below are expected to read the
        // values at call time.
        BuildaKingdom a = TestSupport.launch().get();
        try {
            Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1d2f00c0ffee42");
            ShadowBuild.setManufacturer("Elravo");
            ShadowBuild.setModel("K1");
            Locale.setDefault(new Locale("fr", "CA"));
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));

            // Expected id: SHA-1 of the ANDROID_ID bytes as Latin-1, written as 40 lowercase hex
            // digits, with leading zeros kept by %040x.
            byte[] sha = MessageDigest.getInstance("SHA-1").digest("5a1d2f00c0ffee42".getBytes("ISO-8859-1"));
            assertEquals(String.format("%040x", new BigInteger(1, sha)), DeviceInfo.getSystemIdSha1String());
            // Manufacturer and model joined by one space.
            assertEquals("Elravo K1", DeviceInfo.getModelNameString());
            assertEquals("fr", DeviceInfo.getSystemLocaleString());
            assertEquals("CA", DeviceInfo.getSystemLocaleCountryString());
            // The offset is in seconds: GMT+03:00 gives 3 * 3600 = 10800.
            assertEquals(10800, DeviceInfo.getTimeZoneOffset());

            ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // as the device names it
            shadowOf(cm).setActiveNetworkInfo(wifi);
            assertTrue(DeviceInfo.isOnline());
            // No active network counts as offline.
            shadowOf(cm).setActiveNetworkInfo(null);
            assertFalse(DeviceInfo.isOnline());

            // With Play services available, the advertising id is returned; once they are marked
            // invalid, the ANDROID_ID is used instead.
            assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(a).getId(), DeviceInfo.getIdfaString());
            GooglePlayServicesUtil.setAvailability(ConnectionResult.SERVICE_INVALID);
            assertEquals("5a1d2f00c0ffee42", DeviceInfo.getIdfaString());

            String arch = System.getProperty("os.arch");
            // The host JVM's architecture decides the expected answers: arm or aarch64 gives
            // family 1 with Arm and NEON true; any other gives family 2 and false.
            boolean arm = arch.startsWith("arm") || arch.startsWith("aarch64");
            assertEquals(arm ? 1 : 2, DeviceInfo.getCpuFamily());
            assertEquals(arm, DeviceInfo.cpuFamilyIsArm());
            assertEquals(arm, DeviceInfo.isNeonSupported());

            try (BufferedReader in = new BufferedReader(new FileReader("/proc/meminfo"))) {
                // The first line of /proc/meminfo holds total memory in kB, and dividing by 1024
                // gives MB, so 8192000 kB gives 8000.
                assertEquals(Integer.parseInt(in.readLine().split("\\s+")[1]) / 1024, DeviceInfo.getTotalDeviceRAM());
            }
        } finally {
            // Availability is static, so it is put back to SUCCESS for later tests.
            GooglePlayServicesUtil.setAvailability(ConnectionResult.SUCCESS);
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }

    /**
     * A null argument leaves that extra out of the broadcast, so the test can send intents that
     * carry only some fields.
     */
    private static void battery(Integer status, Integer level, Integer scale) {
        Intent i = new Intent(Intent.ACTION_BATTERY_CHANGED);
        if (status != null) i.putExtra(BatteryManager.EXTRA_STATUS, status);
        if (level != null) i.putExtra(BatteryManager.EXTRA_LEVEL, level);
        if (scale != null) i.putExtra(BatteryManager.EXTRA_SCALE, scale);
        RuntimeEnvironment.getApplication().sendBroadcast(i);
        // Delivers the broadcast to registered receivers before the asserts read the result.
        TestSupport.idle();
    }

    @Test
    public void batteryBroadcastsSetLevelAndCharging() {
        TestSupport.launch();
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 10, 50);
        // Level over scale as a percentage: 10 of 50 gives 20.
        assertEquals(20.0f, DeviceInfo.getBatteryLevel(), 0.001f);
        assertFalse(DeviceInfo.getBatteryIsCharging());
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 45, 50);
        assertEquals(90.0f, DeviceInfo.getBatteryLevel(), 0.001f);
        assertTrue(DeviceInfo.getBatteryIsCharging());
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 10, 50);
        battery(BatteryManager.BATTERY_STATUS_FULL, null, null);
        assertEquals(90.0f, DeviceInfo.getBatteryLevel(), 0.001f);
        assertTrue(DeviceInfo.getBatteryIsCharging());
    }

    @Test
    public void portraitIsKeptBelowHdSizeSavedAndReadBack() {
        // 800 by 1280 dp at mdpi, one pixel per dp, a size expected to count as below HD.
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-mdpi");
        BuildaKingdom a = TestSupport.launch().get();
        DeviceInfo.setScreenOrientation(DeviceInfo.SCREEN_ORIENTATION_PORTRAIT);
        assertEquals(DeviceInfo.SCREEN_ORIENTATION_PORTRAIT, DeviceInfo.getScreenOrientation());
        // finalize saves the current orientation in the activity's preferences under
        // app_screen_orientation.
        DeviceInfo.getInstance().finalize(a);
        assertEquals(DeviceInfo.SCREEN_ORIENTATION_PORTRAIT, a.getPreferences(Activity.MODE_PRIVATE).getInt("app_screen_orientation", -9));
        DeviceInfo.setScreenOrientation(DeviceInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // initialize is expected to restore the saved portrait value over the landscape just set.
        DeviceInfo.getInstance().initialize(a);
        assertEquals(DeviceInfo.SCREEN_ORIENTATION_PORTRAIT, DeviceInfo.getScreenOrientation());
        assertFalse(DeviceInfo.isHDDevice());

        // 1080 by 1920 counts as HD; there the orientation is expected to be landscape, and a
        // later request for portrait leaves it unchanged.
        RuntimeEnvironment.setQualifiers("w1080dp-h1920dp-mdpi");
        DeviceInfo.getInstance().initialize(a);
        assertEquals(DeviceInfo.SCREEN_ORIENTATION_LANDSCAPE, DeviceInfo.getScreenOrientation());
        DeviceInfo.setScreenOrientation(DeviceInfo.SCREEN_ORIENTATION_PORTRAIT);
        assertEquals(DeviceInfo.SCREEN_ORIENTATION_LANDSCAPE, DeviceInfo.getScreenOrientation());
        assertTrue(DeviceInfo.isHDDevice());
    }
}
