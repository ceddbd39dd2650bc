/*
 * Web-view login whose start URL comes from native code. It waits for an authorization code in the
 * query of a loaded URL and passes only that code to the native callback.
 */
package com.ralvanex.framework.socialapi;

import android.net.Uri;
import android.webkit.WebView;

import com.ralvanex.framework.utils.CallbackProxy;

import java.util.HashMap;

class OdnoklassnikiLogin extends WebLoginDialog {
	private int m_callback_id = 0;

	public OdnoklassnikiLogin(int callback_id) {
		m_callback_id = callback_id;
	}

	@Override
	protected String[] domains() {
		return new String[] {"odnoklassniki.ru"};
	}

	@Override
	protected String loginUrl() {
		return nativeOauthURL();
	}

	@Override
	protected boolean check_auth(WebView view, Uri url) {
		String query = url.getQuery();
		if (query == null) {
			return false;
		}

		HashMap<String, String> params = parse_query(query);

		String code = params.get("code");
		// A missing or empty code returns false, so URLs without a code are ignored. A cancel
		// sends an empty string instead of a code.
		if (code == null || code.length() == 0) {
			return false;
		}

		CallbackProxy.runCallback(m_callback_id, code);
		on_success();
		return true;
	}

	@Override
	protected void on_cancel() {
		super.on_cancel();
		CallbackProxy.runCallback(m_callback_id, "");
	}

	private static native String nativeOauthURL();
}
