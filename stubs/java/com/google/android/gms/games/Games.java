/*
 * Stand-in for the Play Games service (see GoogleApiClient): achievements are written to the
 * Android log, the achievements and leaderboards screens are intents with their own actions, and
 * the current player is the signed-in one while the client is connected.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
    private static final String TAG = "Games";

    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    public static void signOut(GoogleApiClient client) {
        // Only clears the stub's flag and returns nothing, where the real call returns a
        // PendingResult.
        client.signedIn = false;
    }

    public static final class Achievements {
        public static void unlock(GoogleApiClient client, String id) {
            // Only writes a log line, whether connected or not, where the real call sends the
            // unlock to Play Games.
            Log.i(TAG, "unlock " + id);
        }

        public static void increment(GoogleApiClient client, String id, int numSteps) {
            Log.i(TAG, "increment " + id + " by " + numSteps);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }
    }

    public static final class Leaderboards {
        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
        }
    }

    public static final class Players {
        public static Player getCurrentPlayer(GoogleApiClient client) {
            return client.isConnected() ? new Player("Player") : null;
        }
    }
}
