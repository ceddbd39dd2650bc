/*
 * Stand-in for Google Play games services. It keeps what it is given: the player the sign-in screen
 * signed in, the achievements unlocked, the scores submitted and the requests other players sent to
 * this one (given by a test through Requests.receive). Its screens are plain intents started for
 * result; they carry what they would show in their extras: "unlocked" (achievements), "scores"
 * (leaderboards: a Bundle of leaderboard id to the last score), and for sending a request "type",
 * "data", "lifetime", "icon", "description".
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.request.GameRequest;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public final class Games {
    /**
     * These are plain strings here, whereas Play services declares API as an Api object and
     * SCOPE_GAMES as a Scope.
     */
    public static final String API = "games";
    public static final String SCOPE_GAMES = "games";

    public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";
    public static final String ACTION_ACHIEVEMENTS = "com.google.android.gms.games.ACHIEVEMENTS";
    public static final String ACTION_LEADERBOARDS = "com.google.android.gms.games.LEADERBOARDS";
    public static final String ACTION_SEND_REQUEST = "com.google.android.gms.games.SEND_REQUEST";
    /** The player chosen on the sign-in screen, in the data of its result. */
    public static final String EXTRA_PLAYER_ID = "player_id";

    private static String s_player_id = null;
    private static final LinkedHashSet<String> s_unlocked = new LinkedHashSet<String>();
    private static final Bundle s_scores = new Bundle();
    private static final ArrayList<GameRequest> s_requests = new ArrayList<GameRequest>();

    /**
     * The sign-in screen's answer, as the test gives it to the activity: RESULT_OK with
     * EXTRA_PLAYER_ID signs that player in; any other answer leaves nobody signed in.
     */
    public static void signInResult(int result_code, Intent data) {
        s_player_id = (result_code == Activity.RESULT_OK) ? data.getStringExtra(EXTRA_PLAYER_ID) : null;
    }

    /** For GoogleApiClient.connect: null while nobody is signed in, else the pending requests. */
    public static Bundle connectionHint() {
        if (s_player_id == null) {
            return null;
        }
        Bundle hint = new Bundle();
        hint.putSerializable("requests", new ArrayList<GameRequest>(s_requests));
        return hint;
    }

    private static void check(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
    }

    public static final class Players {
        public static String getCurrentPlayerId(GoogleApiClient client) {
            check(client);
            return s_player_id;
        }
    }

    public static final class Achievements {
        public static void unlock(GoogleApiClient client, String id) {
            check(client);
            s_unlocked.add(id);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            check(client);
            return new Intent(ACTION_ACHIEVEMENTS).putStringArrayListExtra("unlocked", new ArrayList<String>(s_unlocked));
        }
    }

    public static final class Leaderboards {
        public static void submitScore(GoogleApiClient client, String leaderboard_id, long score) {
            check(client);
            // Keeps the last score submitted, while Play services keeps the player's best score on
            // each leaderboard.
            s_scores.putLong(leaderboard_id, score);
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            check(client);
            return new Intent(ACTION_LEADERBOARDS).putExtra("scores", new Bundle(s_scores));
        }
    }

    public static final class Requests {
        /** Test hook: a request another player sent to this one. */
        public static void receive(GameRequest request) {
            s_requests.add(request);
        }

        @SuppressWarnings("unchecked")
        public static List<GameRequest> getGameRequestsFromBundle(Bundle bundle) {
            return (List<GameRequest>) bundle.getSerializable("requests");
        }

        /**
         * Returns nothing here, while Play services returns a PendingResult for the update.
         */
        public static void acceptRequest(GoogleApiClient client, String request_id) {
            check(client);
            for (GameRequest request : s_requests) {
                if (request.getRequestId().equals(request_id)) {
                    s_requests.remove(request);
                    return;
                }
            }
        }

        public static Intent getSendIntent(GoogleApiClient client, int type, byte[] data, int lifetime_days, Bitmap icon, String description) {
            check(client);
            return new Intent(ACTION_SEND_REQUEST).putExtra("type", type).putExtra("data", data)
                    .putExtra("lifetime", lifetime_days).putExtra("icon", icon).putExtra("description", description);
        }
    }
}
