/*
 * Web login dialog for Odnoklassniki that waits for a URL whose query carries a non-empty code
 * parameter. It passes that code alone to the callback id and finishes. Cancellation reports an
 * empty string.
 */
package com.ralvanex.game.socialapi;

import android.net.Uri;
import android.webkit.WebView;

import com.ralvanex.framework.utils.CallbackProxy;

import java.util.HashMap;

class OdnoklassnikiLogin extends WebLoginDialog {
    private int m_callback_id = 0;
    
    public OdnoklassnikiLogin(String loginUrl, int callback_id) {
        super(loginUrl);
        m_callback_id = callback_id;
    }
    
    @Override
    protected String[] domains() {
        return new String[] {
            "ok.ru",
        };
    }
    
    @Override
    protected boolean check_auth(WebView mWebView, Uri url) {
        String queryString = url.getQuery();
        if (queryString != null) {
            HashMap<String, String> query = parse_query(queryString);
            String code = query.get("code");
            // An empty code, as in ?code=&state=x, is treated the same as no code, and the dialog
            // keeps waiting.
            if (code != null && code.length() != 0) {
                CallbackProxy.runCallback(m_callback_id, code);
                on_success();
                return true;
            }
        }
        return false;
    }
    
    @Override
    protected void on_cancel() {
        super.on_cancel();
        CallbackProxy.runCallback(m_callback_id, "");
    }
}
