/*
 * Web-view OAuth login whose start URL comes from native code. check_auth looks for the token
 * response in the URL fragment and passes the access token, refresh token, user id and expires_in
 * to the callback. An error query, or a second redirect to one particular host, cancels the
 * dialog, and on_cancel sends empty strings and 0.
 */
package com.ralvanex.framework.socialapi;

import android.net.Uri;
import android.webkit.WebView;

import com.ralvanex.framework.utils.CallbackProxy;
import com.ralvanex.framework.utils.LOG;

import java.util.HashMap;

class MoyMirLogin extends WebLoginDialog {
	private static final String[] m_domains = new String[] {"mail.ru"};

	/**
	 * Counts redirects to that host, and is reset to 0 when the limit is reached so a later
	 * attempt on this object starts over.
	 */
	private int win_mail_ru = 0;
	private int m_callback_id = 0;

	public MoyMirLogin(int callback_id) {
		m_callback_id = callback_id;
	}

	@Override
	protected String[] domains() {
		return m_domains;
	}

	@Override
	public String loginUrl() {
		return nativeOauthURL();
	}

	@Override
	protected boolean check_auth(WebView view, Uri url) {
		// On a redirect to win.mail.ru reload the login page once, then give up.
		if (url.getHost() != null && url.getHost().contentEquals("win.mail.ru")) {
			++win_mail_ru;
			// The first hit gives a count of 1 (less than 2) and reloads the page. The second
			// gives 2, so the count resets and the login is cancelled.
			if (win_mail_ru < 2) {
				view.loadUrl(loginUrl());
				return false;
			}

			win_mail_ru = 0;
			LOG.ERROR("Ошибка авторизации: не сработал редирект успешный вход");
			cancel();
			return false;
		}

		String frag = url.getFragment();
		if (frag != null) {
			int pos = frag.indexOf("access_token=");
			// Only the presence of "access_token=" is checked. The user id is read from
			// x_mailru_vid, and expires_in is parsed as an int.
			if (pos != -1) {
				HashMap<String, String> params = parse_query(url.getFragment());

				String access_token, refresh_token, user_id;
				access_token = params.get("access_token");
				refresh_token = params.get("refresh_token");
				user_id      = params.get("x_mailru_vid");
				int expires_in  = Integer.parseInt(params.get("expires_in"));
				CallbackProxy.runCallback(m_callback_id, access_token, refresh_token, user_id, expires_in);
				on_success();
				return true;
			}
		}

		String query = url.getQuery();
		if (null != query) {
			int err_pos = query.indexOf("error=");
			// Only a query containing "error=" is logged and cancels the dialog; any other query
			// falls through to return false.
			if (err_pos != -1) {
				HashMap<String, String> params = parse_query(url.getQuery());
				LOG.ERROR("Ошибка авторизации: " + params.get("error") + " (" + params.get("error_description") + ")");
				cancel();
			}
		}

		return false;
	}

	@Override
	protected void on_cancel() {
		super.on_cancel();
		CallbackProxy.runCallback(m_callback_id, "", "", "", 0);
	}


	private static native String nativeOauthURL();
}
