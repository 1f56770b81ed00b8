// Stand-in for Google Play games services. No game server: submitted scores and unlocked
// achievements are kept in memory and logged under the tag Games, the intents name the leaderboard
// and achievements screens, and Snapshots keeps saved games by name.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Scores and unlocks are static, so every client shares them; the client is never checked, even
 * when not connected.
 */
public final class Games {
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
    public static final com.google.android.gms.games.snapshot.Snapshots Snapshots =
            new com.google.android.gms.games.snapshot.Snapshots();

    public static void signOut(GoogleApiClient client) {
        Log.i("Games", "signOut");
        client.disconnect();
    }

    public static final class Achievements {
        private static final Set<String> unlocked = new HashSet<String>();

        public static synchronized void unlock(GoogleApiClient client, String id) {
            Log.i("Games", (unlocked.add(id) ? "unlock " : "already unlocked ") + id);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }

    public static final class Leaderboards {
        private static final Map<String, Long> best = new HashMap<String, Long>();

        public static synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Long old = best.get(leaderboardId);
            // The higher score always wins here, whereas a real leaderboard may rank lower scores
            // first.
            if (old == null || score > old) {
                best.put(leaderboardId, score);
            }
            Log.i("Games", "submitScore " + leaderboardId + " " + score + " best " + best.get(leaderboardId));
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                    .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
        }
    }
}
