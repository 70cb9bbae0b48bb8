package com.eltenix.core;

import android.content.Context;
import android.util.Log;

import com.eltenix.core.data.consts.SocialNetwork;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.logic.session.SessionTracker;
import com.eltenix.core.utils.DeviceUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Entry point of the ElteNix analytics client. Game events go to SDKClient; play sessions are
 * counted by one SessionTracker at the current level. The tracker and the level are kept in the
 * app's private files, so sessions queued at the last stop of one launch are reported at the
 * first start of the next.
 */
public class ElteNix {
    private static final String TAG = SDKClient.TAG;
    private static final String STATE_FILE = "eltenix_session";

    private static Context context;
    private static SessionTracker tracker;
    private static int level;

    public static void init(final Context ctx, final String appId, final String secretKey) {
        context = ctx.getApplicationContext();
        tracker = null;
        level = 1;
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(STATE_FILE))) {
            tracker = (SessionTracker) in.readObject();
            level = in.readInt();
            // a launch that ended without its stop left its depth behind
            tracker.resetNestingDepth();
        } catch (FileNotFoundException e) {
            // first launch
        } catch (Exception e) {
            Log.w(TAG, "session state unreadable, starting afresh", e);
            tracker = null;
        }
        if (tracker == null) {
            tracker = new SessionTracker();
            tracker.setInstallDate(DeviceUtils.getCurrentUnixTime());
        }
        SDKClient.getInstance().addEvent("init", "appId=" + appId + " installDate=" + tracker.getInstallDate());
    }

    public static void startSession() {
        tracker.startSession(level);
        save();
    }

    public static void endSession() {
        tracker.endSession(level);
        save();
    }

    public static void tutorialCompleted(final int step) {
        SDKClient.getInstance().addEvent("tutorial", "step=" + step);
    }

    public static void realPayment(final String transactionId, final float amount, final String productName, final String currency) {
        SDKClient.getInstance().addEvent("payment", "transactionId=" + transactionId + " amount=" + amount
                + " product=" + productName + " currency=" + currency);
    }

    public static void levelUp(final int newLevel, final HashMap<String, Integer> resources) {
        level = newLevel;
        SDKClient.getInstance().addEvent("levelUp", "level=" + newLevel + " resources=" + resources);
        save();
    }

    public static void socialNetworkConnect(final SocialNetwork network) {
        SDKClient.getInstance().addEvent("socialConnect", "network=" + network);
    }

    public static void socialNetworkPost(final SocialNetwork network, final String reason) {
        SDKClient.getInstance().addEvent("socialPost", "network=" + network + " reason=" + reason);
    }

    private static void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(STATE_FILE, Context.MODE_PRIVATE))) {
            out.writeObject(tracker);
            out.writeInt(level);
        } catch (IOException e) {
            Log.w(TAG, "session state not saved", e);
        }
    }
}
