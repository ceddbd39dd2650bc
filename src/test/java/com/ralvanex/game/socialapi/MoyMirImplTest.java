/*
 * Checks the MoyMirImpl web login from the native side. Each test starts the game, asks for a
 * login with a callback id, steers the dialog's WebViewClient through redirect URLs and waits for
 * nativeRunCallback with that id in the engine log. A failed login answers with empty strings and
 * a zero expiry.
 */
package com.ralvanex.game.socialapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class MoyMirImplTest extends WebLoginHost {
    private static final String LOGIN = "https://connect.mail.ru/oauth/authorize?client_id=1";

    @Test
    public void accessTokenInTheFragmentRunsTheCallback() throws Exception {
        startGame();
        MoyMirImpl.loginFromNative(LOGIN, true, 4);
        takeDialog();
        page("https://connect.mail.ru/oauth/success.html#refresh_token=rt&access_token=at&x_mailru_vid=99&expires_in=86400");
        // The fragment values come back in a fixed order: access_token, refresh_token,
        // x_mailru_vid, then expires_in as a number, here at, rt, 99 and 86400.
        awaitEngine("CallbackProxy.nativeRunCallback(4, \"at\", \"rt\", \"99\", 86400)");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void errorOrASecondWinMailRuCancels() throws Exception {
        startGame();
        MoyMirImpl.loginFromNative(LOGIN, true, 5);
        takeDialog();
        page("https://connect.mail.ru/oauth/success.html?error=access_denied");
        awaitEngine("CallbackProxy.nativeRunCallback(5, \"\", \"\", \"\", 0)");
        MoyMirImpl.loginFromNative(LOGIN, true, 6);
        takeDialog();
        page("https://win.mail.ru/cgi-bin/auth");
        // The first win.mail.ru page only sends the view back to LOGIN and keeps the dialog open.
        assertEquals(LOGIN, shadowOf(view).getLastLoadedUrl());
        assertTrue(dialog.isShowing());
        page("https://win.mail.ru/cgi-bin/auth");
        awaitEngine("CallbackProxy.nativeRunCallback(6, \"\", \"\", \"\", 0)");
        assertFalse(dialog.isShowing());
    }
}
