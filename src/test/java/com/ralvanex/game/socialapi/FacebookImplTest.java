/*
 * Tests the Facebook bridge: login, game requests, publish permissions and app-link logging, each
 * started by a static FromNative call with a callback id. Every flow opens a Facebook screen for
 * result. screen() takes that screen and checks its action, and answer() feeds a result to
 * onActivityResult with the same request code. The engine then gets either a run callback with the
 * results or a drop callback. LoginManager and the deferred app link are static, so @Before clears
 * both, and each test starts signed out with no pending link.
 */
package com.ralvanex.game.socialapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.ralvanex.pokerjet.GameHost;
import com.ralvanex.pokerjet.PokerJet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class FacebookImplTest extends GameHost {
    /**
     * Intent actions that tell the login screen and the request screen apart.
     */
    private static final String LOGIN = "com.facebook.login.LOGIN";
    private static final String REQUEST = "com.facebook.GAME_REQUEST";
    /**
     * The read permissions every login asks for; a login counts only if all of them come back.
     */
    private static final String[] READ = { "public_profile", "email" };

    @Before
    public void signOut() {
        LoginManager.getInstance().logOut();
        AppLinkData.setDeferred(null);
    }

    /** The Facebook screen the game started last. */
    private IntentForResult screen(String action) {
        IntentForResult screen = shadowOf(game.get()).getNextStartedActivityForResult();
        assertEquals(action, screen.intent.getAction());
        return screen;
    }

    private void answer(IntentForResult screen, int resultCode, Intent data) {
        game.get().onActivityResult(screen.requestCode, resultCode, data);
    }

    /**
     * Builds a login result with a token, an expiry in milliseconds and the granted permissions.
     */
    private static Intent granted(String... permissions) {
        return new Intent().putExtra("token", "fbt").putExtra("expires", 1700000000000L)
                .putExtra("permissions", permissions);
    }

    @Test
    public void loginRequestAndLogout() throws Exception {
        startGame();
        FacebookImpl.loginFromNative(false, 3, READ);
        IntentForResult login = screen(LOGIN);
        assertArrayEquals(READ, login.intent.getStringArrayExtra("permissions"));
        answer(login, Activity.RESULT_OK, granted(READ));
        // The expiry reaches the engine in seconds: 1700000000000 ms divided by 1000 gives
        // 1700000000.
        awaitEngine("CallbackProxy.nativeRunCallback(3, \"fbt\", 1700000000)");
        // The fifth argument true limits recipients to APP_USERS, and false gives APP_NON_USERS.
        // The ids become the to extra, and the callback gets the recipients the screen returns,
        // here u1 and u2.
        FacebookImpl.sendRequestFromNative(new String[] { "u1" }, "Play", "gift", 4, true, true);
        IntentForResult request = screen(REQUEST);
        assertEquals("APP_USERS", request.intent.getStringExtra("filters"));
        assertArrayEquals(new String[] { "u1" }, request.intent.getStringArrayExtra("to"));
        answer(request, Activity.RESULT_OK, new Intent().putExtra("to", new String[] { "u1", "u2" }));
        awaitEngine("CallbackProxy.nativeRunCallback(4, [\"u1\", \"u2\"])");
        FacebookImpl.logoutFromNative();
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void deniedCancelledOrFailedLoginAnswersEmpty() throws Exception {
        startGame();
        FacebookImpl.loginFromNative(false, 5, READ);
        // Only public_profile of the two requested permissions is granted. This answers like a
        // cancel or an error: an empty token and expiry 0.
        answer(screen(LOGIN), Activity.RESULT_OK, granted("public_profile"));
        FacebookImpl.loginFromNative(false, 6, READ);
        answer(screen(LOGIN), Activity.RESULT_CANCELED, null);
        FacebookImpl.loginFromNative(false, 7, READ);
        answer(screen(LOGIN), Activity.RESULT_OK, new Intent().putExtra("error", "no network"));
        for (int id = 5; id <= 7; id++) {
            awaitEngine("CallbackProxy.nativeRunCallback(" + id + ", \"\", 0)");
        }
    }

    @Test
    public void cancelledRequestIsDropped() throws Exception {
        startGame();
        // An empty id array leaves out the to extra, and cancelling the screen drops callback 8
        // without running it.
        FacebookImpl.sendRequestFromNative(new String[0], "Play", "gift", 8, false, true);
        IntentForResult request = screen(REQUEST);
        assertEquals("APP_NON_USERS", request.intent.getStringExtra("filters"));
        assertFalse(request.intent.hasExtra("to"));
        answer(request, Activity.RESULT_CANCELED, null);
        awaitEngine("CallbackProxy.nativeDropCallback(8)");
    }

    @Test
    public void publishPermissionsRunOrDropTheCallback() throws Exception {
        startGame();
        String[] publish = { "publish_actions" };
        // nobody signed in: the login screen asks for them
        FacebookImpl.requestPublishPermissionsFromNative(publish, 2);
        answer(screen(LOGIN), Activity.RESULT_OK, granted("publish_actions"));
        awaitEngine("CallbackProxy.nativeRunCallback(2)");
        FacebookImpl.loginFromNative(false, 3, READ);
        answer(screen(LOGIN), Activity.RESULT_OK, granted(READ));
        // Signed in with read permissions only, the publish request again opens the login screen,
        // and granting all three runs callback 9.
        FacebookImpl.requestPublishPermissionsFromNative(publish, 9);
        answer(screen(LOGIN), Activity.RESULT_OK, granted("public_profile", "email", "publish_actions"));
        awaitEngine("CallbackProxy.nativeRunCallback(9)");
        // Once publish_actions is held, no screen opens and callback 10 runs at once.
        FacebookImpl.requestPublishPermissionsFromNative(publish, 10);
        awaitEngine("CallbackProxy.nativeRunCallback(10)");
        FacebookImpl.requestPublishPermissionsFromNative(new String[] { "user_friends" }, 11);
        // The answer lacks user_friends, so callback 11 is dropped.
        answer(screen(LOGIN), Activity.RESULT_OK, granted(READ));
        awaitEngine("CallbackProxy.nativeDropCallback(11)");
    }

    @Test
    public void appLinkOfTheLaunchOrTheDeferredOneIsLogged() throws Exception {
        AppLinkData.setDeferred(link("https://pokerjet.example/later"));
        startGame();
        // At start the deferred link is fetched and logged with its target.
        assertTrue(logged("[INFO] Получен AppLinkData.fetchDeferredAppLinkData", "https://pokerjet.example/later"));
        game.pause().stop().destroy();
        // The second launch carries the link in the al_applink_data extra. game is replaced so the
        // later helpers use the new activity.
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("al_applink_data", link("https://pokerjet.example/now"));
        game = Robolectric.buildActivity(PokerJet.class, launch).setup();
        idle();
        assertTrue(logged("[INFO] Получен AppLinkData.createFromActivity", "https://pokerjet.example/now"));
    }

    private static Bundle link(String target) {
        Bundle link = new Bundle();
        link.putString("target_url", target);
        return link;
    }

    /**
     * A log line matches when it starts with the given prefix and ends with the target after
     * TargetUri.
     */
    private static boolean logged(String start, String target) throws Exception {
        for (String line : nativeLog()) {
            if (line.startsWith(start) && line.endsWith("TargetUri: " + target)) {
                return true;
            }
        }
        return false;
    }
}
