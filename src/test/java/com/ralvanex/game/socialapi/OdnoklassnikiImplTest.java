/*
 * Checks the OdnoklassnikiImpl web login. The boolean given to loginFromNative decides whether the
 * earlier session's cookie for OTHER is kept. A non-empty code query parameter answers the
 * callback id with that code, and Back answers it with an empty string. The second test also
 * checks the error alert text and that savedRefreshToken reads the ODNOKLASSNIKI_REFRESH_TOKEN
 * setting.
 */
package com.ralvanex.game.socialapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;

import com.ralvanex.framework.SQSettings;
import com.ralvanex.pokerjet.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class OdnoklassnikiImplTest extends WebLoginHost {
    private static final String LOGIN = "https://connect.ok.ru/oauth/authorize?client_id=1";

    @Test
    public void codeInTheQueryRunsTheCallback() throws Exception {
        startGame();
        CookieManager cookies = oldSession();
        // asked to ignore the saved session: the login starts without it
        OdnoklassnikiImpl.loginFromNative(LOGIN, true, 3);
        takeDialog();
        assertNull(cookies.getCookie(OTHER));
        page("https://ok.ru/blank?code=c0de");
        awaitEngine("CallbackProxy.nativeRunCallback(3, \"c0de\")");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyCodeWaitsBackCancelsErrorAndSavedToken() throws Exception {
        startGame();
        CookieManager cookies = oldSession();
        OdnoklassnikiImpl.loginFromNative(LOGIN, false, 4);
        takeDialog();
        assertEquals("sid=old", cookies.getCookie(OTHER));
        // An empty code is not taken as an answer: the dialog stays up and no callback is sent
        // until Back is pressed.
        page("https://ok.ru/blank?code=");
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        awaitEngine("CallbackProxy.nativeRunCallback(4, \"\")");
        OdnoklassnikiImpl.onErrorFromNative();
        idle();
        assertEquals(app().getString(R.string.auth_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Reading the setting straight back shows that savedRefreshToken returns the stored value
        // as it is.
        SQSettings.putSetting("ODNOKLASSNIKI_REFRESH_TOKEN", "r1");
        assertEquals("r1", OdnoklassnikiImpl.savedRefreshToken());
    }
}
