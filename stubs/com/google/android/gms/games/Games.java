/* Stand-in for Google Play Games' Games entry point: the current player, achievements and leaderboards kept in memory for each player, the screens that show them, and sign-out. */
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Games {
    static final String TAG = "PlayServices";
    // Per player id: achievement id -> steps, the unlocked achievements, leaderboard id -> best score.
    private static final Map<String, Bundle> sSteps = new HashMap<String, Bundle>();
    private static final Map<String, ArrayList<String>> sUnlocked = new HashMap<String, ArrayList<String>>();
    private static final Map<String, Bundle> sScores = new HashMap<String, Bundle>();

    private Games() {}

    private static Player player(GoogleApiClient client) {
        Player p = client.getSignedInPlayer();
        if (p == null) throw new IllegalStateException("GoogleApiClient must be connected.");
        return p;
    }

    private static <T> T of(Map<String, T> map, Player p, T empty) {
        if (!map.containsKey(p.getPlayerId())) map.put(p.getPlayerId(), empty);
        return map.get(p.getPlayerId());
    }

    public static void signOut(GoogleApiClient client) {
        Log.i(TAG, "Games.signOut()");
        client.disconnect();
    }

    public static final class Players {
        public static Player getCurrentPlayer(GoogleApiClient client) {
            return client.getSignedInPlayer();
        }
    }

    public static final class Achievements {
        public static void unlock(GoogleApiClient client, String id) {
            Log.i(TAG, "Achievements.unlock(" + id + ")");
            ArrayList<String> unlocked = of(sUnlocked, player(client), new ArrayList<String>());
            if (!unlocked.contains(id)) unlocked.add(id);
        }

        /** Steps only rise: a lower count than the player already has is ignored. */
        public static void setSteps(GoogleApiClient client, String id, int numSteps) {
            Log.i(TAG, "Achievements.setSteps(" + id + "," + numSteps + ")");
            Bundle steps = of(sSteps, player(client), new Bundle());
            steps.putInt(id, Math.max(steps.getInt(id), numSteps));
        }

        /** The achievements screen, with the player's steps and unlocked achievements. */
        public static Intent getAchievementsIntent(GoogleApiClient client) {
            Player p = player(client);
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
                    .putExtra("player", p.getDisplayName())
                    .putExtra("steps", of(sSteps, p, new Bundle()))
                    .putStringArrayListExtra("unlocked", of(sUnlocked, p, new ArrayList<String>()));
        }
    }

    public static final class Leaderboards {
        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Log.i(TAG, "Leaderboards.submitScore(" + leaderboardId + "," + score + ")");
            Bundle scores = of(sScores, player(client), new Bundle());
            if (!scores.containsKey(leaderboardId) || scores.getLong(leaderboardId) < score) {
                scores.putLong(leaderboardId, score);
            }
        }

        /** The leaderboards screen, with the player's best score on each board. */
        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            Player p = player(client);
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS")
                    .putExtra("player", p.getDisplayName())
                    .putExtra("scores", of(sScores, p, new Bundle()));
        }
    }
}
