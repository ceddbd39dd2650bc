/*
 * Checks VkontakteImpl against VKSdk and VKRequest as this test build provides them. A login goes
 * through the com.vk.sdk.LOGIN screen started for result, and its answer reaches the engine as
 * nativeRunCallback with the id, token, user id and expiry. Sent requests are read back from
 * VKRequest.executed(), a shared list, and are answered by hand with respond. signOut runs before
 * each test, so no token or request carries over between tests.
 */
package com.ralvanex.game.socialapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ralvanex.pokerjet.GameHost;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKRequest;

import org.junit.Before;
import org.junit.Test;

public class VkontakteImplTest extends GameHost {
    @Before
    public void signOut() {
        // Without logout, a token left from an earlier test would let loginFromNative answer at
        // once without a screen, as the second login in loginSendRequestAndLogout does.
        VKSdk.logout();
        VKRequest.executed().clear();
    }

    /** Answers the VK login screen the game started. */
    private void answerLogin(int resultCode, Intent data) {
        // Fails unless the next activity started for result is the VK login. Its own requestCode
        // is passed back, so the activity receives the answer as coming from that screen.
        org.robolectric.shadows.ShadowActivity.IntentForResult screen =
                shadowOf(game.get()).getNextStartedActivityForResult();
        assertEquals("com.vk.sdk.LOGIN", screen.intent.getAction());
        game.get().onActivityResult(screen.requestCode, resultCode, data);
    }

    @Test
    public void loginSendRequestAndLogout() throws Exception {
        startGame();
        VkontakteImpl.loginFromNative(5);
        answerLogin(Activity.RESULT_OK, new Intent().putExtra("access_token", "vt")
                .putExtra("user_id", "11").putExtra("expires_in", 86400));
        awaitEngine("CallbackProxy.nativeRunCallback(5, \"vt\", \"11\", 86400)");
        // With a token held from the first login, the second login answers from it and starts no
        // login screen, as the null check below confirms.
        VkontakteImpl.loginFromNative(6);
        awaitEngine("CallbackProxy.nativeRunCallback(6, \"vt\", \"11\", 86400)");
        assertNull(shadowOf(game.get()).getNextStartedActivityForResult());
        VkontakteImpl.sendRequestFromNative("77");
        VKRequest sent = VKRequest.executed().get(0);
        assertEquals("apps.sendRequest", sent.methodName);
        assertEquals("77", sent.getMethodParameters().get("user_id"));
        assertEquals("vt", sent.getMethodParameters().get("access_token"));
        // After logout, sendRequestFromNative sends nothing, so the executed list still holds only
        // the first request.
        VkontakteImpl.logoutFromNative();
        VkontakteImpl.sendRequestFromNative("78");
        assertEquals(1, VKRequest.executed().size());
    }

    @Test
    public void failedLoginOrNoSdkAnswersEmpty() throws Exception {
        startGame();
        VkontakteImpl.loginFromNative(5);
        answerLogin(Activity.RESULT_CANCELED, null);
        awaitEngine("CallbackProxy.nativeRunCallback(5, \"\", \"\", 0)");
        // With the SDK deinitialized, a login answers empty and starts no screen. The finally
        // block re-initializes it, so tests run later in the same process get the SDK back.
        VkontakteImpl.deinitialize();
        try {
            VkontakteImpl.loginFromNative(6);
            awaitEngine("CallbackProxy.nativeRunCallback(6, \"\", \"\", 0)");
            assertNull(shadowOf(game.get()).getNextStartedActivityForResult());
        } finally {
            VkontakteImpl.initialize(app());
        }
    }

    @Test
    public void joinGroupIsTrueOnlyForResponseOne() throws Exception {
        startGame();
        // All three joins are sent before any answer, so each callback must follow its own
        // request. Response 1 gives true, 0 gives false, and an error object also gives false.
        VkontakteImpl.joinGroupFromNative("9", 7);
        VkontakteImpl.joinGroupFromNative("9", 8);
        VkontakteImpl.joinGroupFromNative("9", 9);
        VKRequest join = VKRequest.executed().get(0);
        assertEquals("groups.join", join.methodName);
        assertEquals("9", join.getMethodParameters().get("group_id"));
        join.respond("{\"response\":1}");
        VKRequest.executed().get(1).respond("{\"response\":0}");
        VKRequest.executed().get(2).respond("{\"error\":{\"error_code\":15}}");
        awaitEngine("CallbackProxy.nativeRunCallback(7, true)");
        awaitEngine("CallbackProxy.nativeRunCallback(8, false)");
        awaitEngine("CallbackProxy.nativeRunCallback(9, false)");
    }

    @Test
    public void openGroupUsesTheVkAppElseTheWebPage() {
        startGame();
        shadowOf(app()).checkActivities(true);
        // Once checkActivities is on, only intents registered through canOpen resolve. With just
        // the web page registered, the first open falls back to it; after the vkontakte URI also
        // resolves, the VK app is preferred.
        Uri web = Uri.parse("https://vk.com/club55");
        Uri vkApp = Uri.parse("vkontakte://profile/-55");
        canOpen(web);
        VkontakteImpl.openGroupFromNative("55");
        assertEquals(web, shadowOf(game.get()).getNextStartedActivity().getData());
        canOpen(vkApp);
        VkontakteImpl.openGroupFromNative("55");
        assertEquals(vkApp, shadowOf(game.get()).getNextStartedActivity().getData());
    }

    /**
     * Registers a resolver entry so that an ACTION_VIEW intent for uri resolves. The package name
     * comes from the scheme, for example viewer.https or viewer.vkontakte.
     */
    private static void canOpen(Uri uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "viewer." + uri.getScheme();
        info.activityInfo.name = "View";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, uri), info);
    }
}
