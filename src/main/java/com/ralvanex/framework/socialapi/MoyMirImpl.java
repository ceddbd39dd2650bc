/*
 * Native entry point that moves to the UI thread and starts a new MoyMirLogin web dialog with the
 * given callback id and cookie flag.
 */
package com.ralvanex.framework.socialapi;

import com.ralvanex.framework.SQActivity;

public class MoyMirImpl {

	public static void loginFromNative(final boolean usePermanentCookies, final int callbackId) {
		SQActivity.safeRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				login(usePermanentCookies, callbackId);
			}
		});
	}

	private static void login(boolean usePermanentCookies, int callbackId) {
		MoyMirLogin login = new MoyMirLogin(callbackId);
		login.login(usePermanentCookies);
	}
}
