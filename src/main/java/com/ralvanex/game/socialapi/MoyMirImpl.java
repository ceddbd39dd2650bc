/*
 * Native entry point for Moy Mir login. On the UI thread it opens a MoyMirLogin web dialog for the
 * given URL and passes ignore_saved_cookies straight through; results go back to callback_id.
 */
package com.ralvanex.game.socialapi;

import com.ralvanex.framework.SQActivity;

public class MoyMirImpl {
    public static void loginFromNative(final String login_url, final boolean ignore_saved_cookies, final int callback_id) {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                login(login_url, ignore_saved_cookies, callback_id);
            }
        });
    }
    
    private static void login(String loginUrl, boolean ignore_saved_cookies, int callback_id) {
        new MoyMirLogin(loginUrl, callback_id).login(ignore_saved_cookies);
    }
}
