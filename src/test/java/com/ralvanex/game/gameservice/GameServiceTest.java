/*
 * Covers the Play Games bridge: availability, sign-in, dashboard, achievements, scores, friends
 * and game requests. Each is reached through the static FromNative calls the engine uses and is
 * reported back as native calls. The Games stub holds the device's sign-in answer and received
 * requests statically, so @After resets it along with the availability status. Screens are told
 * apart by request code: 50 for sign-in, 60 for the dashboard items and 70 for sending a request.
 * Results come back through the activity's onActivityResult, either directly or via receiveResult.
 */
package com.ralvanex.game.gameservice;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.plus.Plus;
import com.ralvanex.pokerjet.GameHost;
import com.ralvanex.pokerjet.PokerJet;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class GameServiceTest extends GameHost {
    @After
    public void signOutOfPlayServices() {
        Games.signInResult(Activity.RESULT_CANCELED, null);
        GoogleApiAvailability.getInstance().setStatus(ConnectionResult.SUCCESS);
    }

    /** The player answers the sign-in screen: Play services keep the choice, the game gets the result. */
    private void answerSignIn(int code, String player) {
        Intent data = new Intent().putExtra(Games.EXTRA_PLAYER_ID, player);
        // Both sides need the answer: the stub keeps it for later connects, and onActivityResult
        // with code 50 hands it to the game.
        Games.signInResult(code, data);
        game.get().onActivityResult(50, code, data);
    }

    /** The player is signed in on the device already; the engine connects. */
    private void login(String player) throws Exception {
        // Storing a successful answer first lets initialize connect without showing the sign-in
        // screen.
        Games.signInResult(Activity.RESULT_OK, new Intent().putExtra(Games.EXTRA_PLAYER_ID, player));
        GameService.initializeFromNative();
        awaitEngine("GameService.nativeOnLogin(\"" + player + "\")");
    }

    /** Picks a dashboard item; returns the screen it started for result. */
    private Intent dashboard(int item) {
        GameService.openDashboardFromNative();
        idle();
        // Item 0 opens achievements and item 1 leaderboards, and either is started for result with
        // code 60.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return started(60);
    }

    private Intent started(int request_code) {
        ShadowActivity.IntentForResult started = shadowOf(game.get()).getNextStartedActivityForResult();
        assertEquals(request_code, started.requestCode);
        return started.intent;
    }

    /**
     * Counts log lines that start with the given text, so calls with any arguments are included.
     */
    private static int count(String call) throws Exception {
        int n = 0;
        for (String line : nativeLog()) {
            n += line.startsWith(call) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void playerSignsInThroughTheResolution() throws Exception {
        PokerJet activity = startGame();
        assertTrue(GameService.isAvailableFromNative());
        GameService.initializeFromNative();
        // With no stored answer, initialize asks for resolution through an intent sender with code
        // 50, which shows the sign-in screen. The player is not logged in until it answers.
        assertEquals(50, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertEquals(Games.ACTION_SIGN_IN, shadowOf(app()).getNextStartedActivity().getAction());
        assertFalse(GameService.isLoggedInFromNative());

        answerSignIn(Activity.RESULT_OK, "p1");
        awaitEngine("GameService.nativeOnLogin(\"p1\")");
        assertTrue(GameService.isLoggedInFromNative());
    }

    @Test
    public void dashboardOpensAchievementsAndLeaderboards() throws Exception {
        startGame();
        login("p2");
        assertEquals(Games.ACTION_ACHIEVEMENTS, dashboard(0).getAction());
        assertEquals(Games.ACTION_LEADERBOARDS, dashboard(1).getAction());

        GameService.openDashboardFromNative();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Google Play Games", shadowOf(dialog).getTitle());
        // The dashboard is a list dialog with two items and a Cancel button that only dismisses
        // it.
        assertArrayEquals(new CharSequence[] {"Achievements", "Leaderboards"}, shadowOf(dialog).getItems());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void achievementsAndScoresReachTheServiceOnlyWhenConnected() throws Exception {
        startGame();
        // Unlocks and scores sent before login are lost, not queued, so the screens opened after
        // login show only first_win and chips.
        GameService.unlockAchievementFromNative("too_early");
        GameService.submitScoreFromNative("too_early", 1);
        login("p3");
        GameService.unlockAchievementFromNative("first_win");
        GameService.submitScoreFromNative("chips", 500);

        List<String> unlocked = dashboard(0).getStringArrayListExtra("unlocked");
        assertTrue(unlocked.contains("first_win"));
        assertFalse(unlocked.contains("too_early"));
        Bundle scores = dashboard(1).getBundleExtra("scores");
        assertEquals(500, scores.getLong("chips"));
        assertFalse(scores.containsKey("too_early"));
    }

    @Test
    public void friendsReachTheEngine() throws Exception {
        startGame();
        login("p4");
        Plus.PeopleApi.setConnected("a", "b");
        GameService.getFriendsFromNative();
        awaitEngine("GameService.nativeSetFriends([\"a\", \"b\"])");
    }

    @Test
    public void invitesAndWishesAreSentAndReceived() throws Exception {
        startGame();
        // Requests received before login are reported once login completes. They are split by
        // payload prefix into invites and wishes, with the text after the prefix as the sender.
        Games.Requests.receive(new GameRequest("r1", "__INVITE__u1".getBytes(UTF_8)));
        Games.Requests.receive(new GameRequest("r2", "__WISH__u2".getBytes(UTF_8)));
        login("p5");
        awaitEngine("GameService.nativeOnInvitesReceived([\"u1\"])");
        awaitEngine("GameService.nativeOnWishesReceived([\"u2\"])");

        GameService.openInviteSendFromNative("u7");
        Intent invite = started(70);
        // Outgoing requests carry the same prefix plus the target id as UTF-8 bytes. Invites go as
        // gift requests and wishes as wish requests, both with code 70.
        assertEquals("__INVITE__u7", new String(invite.getByteArrayExtra("data"), UTF_8));
        assertEquals(GameRequest.TYPE_GIFT, invite.getIntExtra("type", 0));
        GameService.openWishSendFromNative("u8");
        Intent wish = started(70);
        assertEquals("__WISH__u8", new String(wish.getByteArrayExtra("data"), UTF_8));
        assertEquals(GameRequest.TYPE_WISH, wish.getIntExtra("type", 0));
    }

    @Test
    public void stoppingTheGameLogsOut() throws Exception {
        startGame();
        login("p6");
        // Stopping the activity disconnects, so the player counts as logged out; destroy then
        // completes the lifecycle.
        game.pause().stop();
        assertFalse(GameService.isLoggedInFromNative());
        game.destroy();
    }

    @Test
    public void missingServicesAndCancelledSignInFailTheLogin() throws Exception {
        GoogleApiAvailability.getInstance().setStatus(ConnectionResult.SERVICE_MISSING);
        PokerJet activity = startGame();
        assertFalse(GameService.isAvailableFromNative());
        GameService.initializeFromNative();
        awaitEngine("GameService.nativeOnLoginFailed()");
        // With services missing, initialize fails at once and no sign-in screen is requested.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());

        GoogleApiAvailability.getInstance().setStatus(ConnectionResult.SUCCESS);
        GameService.initializeFromNative();
        answerSignIn(Activity.RESULT_CANCELED, null);
        // The two failures are the missing-services one and the cancelled sign-in.
        assertEquals(2, count("GameService.nativeOnLoginFailed()"));
        assertFalse(GameService.isLoggedInFromNative());
    }

    @Test
    public void signingOutOnAScreenFailsTheLoginButAFailedSendDoesNot() throws Exception {
        PokerJet activity = startGame();
        login("p7");
        GameService.openInviteSendFromNative("u9");
        // A failed send leaves the connection up, while reconnect-required from any screen logs
        // out and fails the login.
        shadowOf(activity).receiveResult(started(70), GamesActivityResultCodes.RESULT_SEND_REQUEST_FAILED, null);
        assertTrue(GameService.isLoggedInFromNative());

        shadowOf(activity).receiveResult(dashboard(0), GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        awaitEngine("GameService.nativeOnLoginFailed()");
        assertFalse(GameService.isLoggedInFromNative());
    }

    @Test
    public void eachSenderIsReportedOnceAndOtherPayloadsNotAtAll() throws Exception {
        startGame();
        Games.Requests.receive(new GameRequest("r3", "__INVITE__u3".getBytes(UTF_8)));
        // Two invites from the same sender give one id. A payload with neither prefix is ignored,
        // so no wish call is made.
        Games.Requests.receive(new GameRequest("r4", "__INVITE__u3".getBytes(UTF_8)));
        Games.Requests.receive(new GameRequest("r5", "gift".getBytes(UTF_8)));
        login("p9");
        awaitEngine("GameService.nativeOnInvitesReceived([\"u3\"])");
        assertFalse(engineGot("GameService.nativeOnWishesReceived("));
    }
}
