/*
 * Native entry points for login against the app's own auth server. Each call moves to the UI
 * thread, then either starts a new LocalLogin web dialog for the given OAuth URL and cookie flag
 * or shows the auth-server error dialog.
 */
package com.ralvanex.framework.socialapi;

import com.ralvanex.framework.R;
import com.ralvanex.framework.SQActivity;

public class LocalImpl {

	public static void loginFromNative(final String oauth_url, final boolean use_saved_cookies, final int callback_id) {
		SQActivity.safeRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				login(oauth_url, use_saved_cookies, callback_id);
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
		LocalLogin login = new LocalLogin(oauth_url, callback_id);
		login.login(use_saved_cookies);
	}
}
