/*
 * Launches the main activity under Robolectric with the billing service registered. It also lets
 * tests read what native code received and run queued main-thread work. launch registers the store
 * before building the activity, so a bind during setup finds it; nativeCalls returns the lines
 * logged under the tag native, in order.
 */
package com.privolio.extensions;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StoreStandIn;
import com.elravo.bakandroid.BuildaKingdom;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The host's part: launches the main activity under Robolectric and reads what native code got. */
public class TestSupport {
    /**
     * Replaced by a new instance on each registerStore call, so it refers to the store of the
     * latest launch.
     */
    public static StoreStandIn store;

    public static ActivityController<BuildaKingdom> launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    public static ActivityController<BuildaKingdom> launch(Intent intent) {
        registerStore();
        // setup runs create, start, postCreate, resume and visible, so the returned controller
        // holds a resumed activity.
        return Robolectric.buildActivity(BuildaKingdom.class, intent).setup();
    }

    /** Registers the store stand-in as the service behind the in-app billing intent. */
    public static void registerStore() {
        store = new StoreStandIn();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Binding the BIND intent now connects to this store instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", StoreStandIn.class.getName()), store);
        android.content.pm.ResolveInfo found = new android.content.pm.ResolveInfo();
        found.serviceInfo = new android.content.pm.ServiceInfo();
        found.serviceInfo.packageName = "com.android.vending";
        found.serviceInfo.name = StoreStandIn.class.getName();
        // The resolve entry lets a package manager query for the BIND intent find the service,
        // which the bind mapping alone does not add.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, found);
    }

    /** Installs the store app as the handler of a store link. */
    public static void addStoreApp(Intent link) {
        android.content.pm.ResolveInfo handler = new android.content.pm.ResolveInfo();
        handler.activityInfo = new android.content.pm.ActivityInfo();
        handler.activityInfo.packageName = "com.android.vending";
        handler.activityInfo.name = "Store";
        // Registers the link as resolvable to an activity, so a lookup for it finds a handler.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(link, handler);
    }

    public static List<String> nativeCalls() {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("native")) calls.add(item.msg);
        return calls;
    }

    public static void idle() {
        // Runs tasks already posted to the main looper, such as broadcast deliveries or work
        // posted from other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
