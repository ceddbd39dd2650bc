/*
 * Native entry points for this web login. Calls move to the UI thread to start an
 * OdnoklassnikiLogin dialog or show the auth-failed dialog, and savedRefreshToken reads the stored
 * refresh token from SQSettings.
 */
package com.ralvanex.framework.socialapi;

import com.ralvanex.framework.R;
import com.ralvanex.framework.SQActivity;
import com.ralvanex.framework.SQSettings;

public class OdnoklassnikiImpl {

	public static void loginFromNative(final boolean usePermanentCookies, final int callbackId) {
		SQActivity.safeRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				login(usePermanentCookies, callbackId);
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

	public static String savedRefreshToken() {
		return SQSettings.getSetting("ODNOKLASSNIKI_REFRESH_TOKEN");
	}

	private static void login(boolean usePermanentCookies, int callbackId) {
		OdnoklassnikiLogin login = new OdnoklassnikiLogin(callbackId);
		login.login(usePermanentCookies);
	}
}
