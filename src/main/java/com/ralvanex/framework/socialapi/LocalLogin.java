/*
 * Web-view login against a single auth host, extending WebLoginDialog with the URL to open, its
 * domain list and check_auth, which returns true once a loaded URL carries a completed login. The
 * native callback then receives user_id, token, expires_in and reg, while a cancel sends empty
 * strings, 0 and false in the same shape.
 */
package com.ralvanex.framework.socialapi;

import android.net.Uri;
import android.webkit.WebView;

import com.ralvanex.framework.utils.CallbackProxy;

import java.util.HashMap;

class LocalLogin extends WebLoginDialog {
	/**
	 * This one-element host list is what domains() returns.
	 */
	private static final String[] m_domains = new String[] {"auth-host.example"};

	private int m_callback_id = 0;
	private String m_oauth_url;

	public LocalLogin(String oauth_url, int callback_id) {
		m_oauth_url = oauth_url;
		m_callback_id = callback_id;
	}

	@Override
	protected String[] domains() {
		return m_domains;
	}

	@Override
	protected String loginUrl() {
		return m_oauth_url;
	}

	/**
	 * Success needs both token and user_id in the query. For example,
	 * "token=abc&user_id=42&expires_in=3600&reg=1" gives ("42", "abc", 3600, true).
	 */
	@Override
	protected boolean check_auth(WebView view, Uri url) {
		String query = url.getQuery();
		if (query == null) {
			return false;
		}

		HashMap<String, String> params = parse_query(query);

		String access_token, user_id;
		access_token = params.get("token");
		user_id      = params.get("user_id");
		String expires_in_str = params.get("expires_in");
		String reg_str = params.get("reg");

		// expires_in stays 0 when the parameter is absent. reg is true only for exactly "1", so
		// values such as "true" or "0" give false.
		int expires_in = 0;
		if (expires_in_str != null) {
			expires_in = Integer.parseInt(expires_in_str);
		}
		boolean reg = (reg_str != null && reg_str.equals("1"));

		// A URL missing either the token or the user_id returns false without any callback, so a
		// later URL can still complete the login.
		if (access_token != null && user_id != null) {
			CallbackProxy.runCallback(m_callback_id, user_id, access_token, expires_in, reg);
			on_success();
			return true;

		}

		return false;
	}

	@Override
	protected void on_cancel() {
		super.on_cancel();
		// Empty strings, 0 and false signal failure to native code, using the same four-argument
		// shape as success.
		CallbackProxy.runCallback(m_callback_id, "", "", 0, false);
	}

	private static native String nativeAppId();
}
