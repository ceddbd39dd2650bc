/*
 * Native entry points for logging in through the game's own auth server. Login opens a LocalLogin
 * web dialog on the UI thread, and a server error shows the auth-failed alert with the
 * server-error text.
 */
package com.ralvanex.game.socialapi;

import com.ralvanex.framework.SQActivity;
import com.ralvanex.pokerjet.R;

public class LocalImpl {
    public static void loginFromNative(final String url, final boolean use_saved_cookies, final int callback_id) {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                login(url, use_saved_cookies, callback_id);
            }
        });
    }
    
    public static void onErrorFromNative() {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                AuthFailedDialog.show_error(R.string.auth_server_error);
            }
        });
    }
    
    private static void login(String oauth_url, boolean use_saved_cookies, int callback_id) {
        // login gets the opposite of use_saved_cookies, which matches the ignore_saved_cookies
        // flag that the other providers pass straight through.
        new LocalLogin(oauth_url, callback_id).login(!use_saved_cookies);
    }
}
