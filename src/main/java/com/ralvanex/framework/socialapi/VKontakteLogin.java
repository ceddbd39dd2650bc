/*
 * Runs an OAuth login for a social network in the web dialog the base class provides, with the
 * start URL supplied by a native method. Each visited URI goes to check_auth, which looks only at
 * the fragment. A token reports the token, user ID and lifetime to the callback under
 * m_callback_id and ends the dialog as a success. An error is logged and cancels. on_cancel
 * reports empty strings and a zero lifetime to the same callback.
 */
package com.ralvanex.framework.socialapi;

import android.net.Uri;
import android.webkit.WebView;

import com.ralvanex.framework.utils.CallbackProxy;
import com.ralvanex.framework.utils.LOG;

import java.util.HashMap;

class VKontakteLogin extends WebLoginDialog
{
	private static final String[] m_domains = new String[] { "vk.com", "vkontakte.ru" };
	private static native String nativeOauthURL();

	private int m_callback_id = 0;

	public VKontakteLogin(int callback_id)
	{
		m_callback_id = callback_id;
	}

	@Override
	protected String[] domains()
	{
		return m_domains;
	}

	@Override
	protected String loginUrl()
	{
		return nativeOauthURL();
	}
	
	@Override
	protected boolean check_auth(WebView view, Uri uri)
	{
		String fragment = uri.getFragment();
		if (fragment == null)
			return false;

		// The token wins, so a fragment that holds both access_token= and error= counts as a
		// success.
		int pos = fragment.indexOf("access_token=");
		if (pos != -1)
		{	// Extract access token

			HashMap<String, String> params = parse_query(uri.getFragment());

			String access_token = params.get("access_token");
			String user_id = params.get("user_id");
			int expires_in = Integer.parseInt(params.get("expires_in"));

			CallbackProxy.runCallback(m_callback_id, access_token, user_id, expires_in);

			on_success();
			return true;
		}
		else
		{
			pos = fragment.indexOf("error=");
			if (pos != -1)
			{	// Extract error
				
				HashMap<String, String> params = parse_query(fragment);
				
				String sErrorType = params.get("error");
				// Missing fields become empty strings so the log line never prints null.
				if (sErrorType == null)
					sErrorType = "";
				
				String sErrorMessage = params.get("error_description");
				if (sErrorMessage == null)
					sErrorMessage = "";
				
				LOG.ERROR("Ошибка авторизации: " + sErrorType + " (" + sErrorMessage + ")");
				cancel();
			}
			
			return false;
		}
	}

	@Override
	protected void on_cancel()
	{
		super.on_cancel();
		CallbackProxy.runCallback(m_callback_id, "", "", 0);
	}
}
