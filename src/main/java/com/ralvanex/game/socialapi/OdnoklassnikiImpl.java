/*
 * Native entry points for Odnoklassniki login. Login opens an OdnoklassnikiLogin web dialog on the
 * UI thread, a login error shows the auth-failed alert, and the stored refresh token can be read
 * back from settings.
 */
package com.ralvanex.game.socialapi;

import com.ralvanex.framework.SQActivity;
import com.ralvanex.framework.SQSettings;
import com.ralvanex.game.Config;
import com.ralvanex.pokerjet.R;

public class OdnoklassnikiImpl {
    public static void loginFromNative(final String login_url, final boolean ignore_saved_cookies, final int callback_id) {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                login(login_url, ignore_saved_cookies, callback_id);
            }
        });
    }
    
    public static void onErrorFromNative() {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                AuthFailedDialog.show_error(R.string.auth_failed);
            }
        });
    }
    
    /**
     * Returns whatever SQSettings holds under Config.ODNOKLASSNIKI_REFRESH_TOKEN; nothing in this
     * class writes that setting.
     */
    public static String savedRefreshToken() {
        return SQSettings.getSetting(Config.ODNOKLASSNIKI_REFRESH_TOKEN);
    }
    
    private static void login(String loginUrl, boolean ignore_saved_cookies, int callback_id) {
        new OdnoklassnikiLogin(loginUrl, callback_id).login(ignore_saved_cookies);
    }
}
