/*
 * Checks web-view login. loginFromNative loads the given page in a dialog and reports the outcome
 * to the engine as user id, token, expiry and a registration flag, or as empty values and false
 * when cancelled. The second argument decides whether the existing cookies stay during the login.
 * Afterwards the cookies present before it are restored in every case, except for the new session
 * from a successful login.
 */
package com.ralvanex.game.socialapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.CookieManager;
import android.widget.Button;

import com.ralvanex.pokerjet.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LocalImplTest extends WebLoginHost {

    @Test
    public void tokenPageRunsTheCallbackAndKeepsTheNewSession() throws Exception {
        startGame();
        CookieManager cookies = oldSession();
        // false clears the cookies while the dialog is open, so OTHER has none here.
        LocalImpl.loginFromNative(OWN, false, 7);
        takeDialog();
        assertEquals(OWN, shadowOf(view).getLastLoadedUrl());
        assertNull(cookies.getCookie(OTHER));
        cookies.setCookie(OWN, "s=new");
        // The page's query gives the result: user_id 42, token abc and expires_in 3600, and reg=1
        // becomes true.
        page("https://sq.ru/done?user_id=42&token=abc&expires_in=3600&reg=1");
        awaitEngine("CallbackProxy.nativeRunCallback(7, \"42\", \"abc\", 3600, true)");
        assertFalse(dialog.isShowing());
        // After success, the new session cookie for OWN is kept and the other site's old cookie
        // comes back.
        assertEquals("s=new", cookies.getCookie(OWN));
        assertEquals("sid=old", cookies.getCookie(OTHER));
    }

    @Test
    public void backCancelsAndPutsEveryCookieBack() throws Exception {
        startGame();
        CookieManager cookies = oldSession();
        LocalImpl.loginFromNative(OWN, true, 8);
        takeDialog();
        // With true, the old cookie stays during the login.
        assertEquals("s=old", cookies.getCookie(OWN));
        dialog.onBackPressed();
        awaitEngine("CallbackProxy.nativeRunCallback(8, \"\", \"\", 0, false)");
        LocalImpl.loginFromNative(OWN, false, 9);
        takeDialog();
        cookies.setCookie(OWN, "s=new");
        dialog.onBackPressed();
        awaitEngine("CallbackProxy.nativeRunCallback(9, \"\", \"\", 0, false)");
        // Back cancels even after a new cookie was set, and every old cookie is put back.
        assertEquals("s=old", cookies.getCookie(OWN));
        assertEquals("sid=old", cookies.getCookie(OTHER));
    }

    @Test
    public void pageErrorRetriesOrCancelsTheLogin() throws Exception {
        startGame();
        LocalImpl.loginFromNative(OWN, true, 5);
        takeDialog();
        String failing = "https://sq.ru/step2";
        // A load error opens an alert with the error text. Retry reloads the failing page, and
        // cancel ends the login with the empty answer.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", failing);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("net::ERR_NAME_NOT_RESOLVED", shadowOf(alert).getMessage().toString());
        click(alert, AlertDialog.BUTTON_POSITIVE, R.string.auth_retry);
        assertEquals(failing, shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", failing);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE, R.string.auth_cancel);
        awaitEngine("CallbackProxy.nativeRunCallback(5, \"\", \"\", 0, false)");
        assertFalse(dialog.isShowing());
    }

    private static void click(AlertDialog alert, int which, int label) {
        Button button = alert.getButton(which);
        // Checks the button's label against the string resource before clicking it.
        assertEquals(app().getString(label), button.getText().toString());
        button.performClick();
        idle();
    }

    @Test
    public void serverErrorShowsTheAuthFailedDialog() {
        startGame();
        // An error reported by the engine shows the auth-failed alert with the server error
        // message and an OK button.
        LocalImpl.onErrorFromNative();
        idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.title_auth_failed), shadowOf(alert).getTitle().toString());
        assertEquals(app().getString(R.string.auth_server_error), shadowOf(alert).getMessage().toString());
        assertEquals("OK", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }
}
