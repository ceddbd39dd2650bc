/*
 * Web login dialog for the game's own auth server. It watches loaded URLs for a query that carries
 * both token and user_id. When it finds one, it reports them with the expiry and the registration
 * flag through the callback id. If the dialog is cancelled, it reports empty strings, 0 and false
 * instead.
 */
package com.ralvanex.game.socialapi;

import android.net.Uri;
import android.webkit.WebView;

import com.ralvanex.framework.utils.CallbackProxy;

import java.util.HashMap;

class LocalLogin extends WebLoginDialog {
    private static final String[] m_domains = new String[] {
        "sq.ru",
         // другие домены приложения (отличные от указанного в LoginUrl), 
         // по ним надо разрешить пермишены.
    };
    
    private int m_callback_id = 0;
    
    private static native String nativeAppId();
    
    public LocalLogin(String loginUrl, int callback_id) {
        super(loginUrl);
        m_callback_id = callback_id;
    }
    
    @Override
    protected String[] domains() {
        return m_domains;
    }
    
    @Override
    protected boolean check_auth(WebView view, Uri url) {
        String queryString = url.getQuery();
        if (queryString == null)
            return false;
        
        // разбираем полученные данные
        HashMap<String, String> auth_params = parse_query(queryString);

        // анализируем ответ
        String token = auth_params.get("token");
        String user_id = auth_params.get("user_id");
        String sExpiresIn = auth_params.get("expires_in");
        // expires_in stays 0 when the parameter is absent; a non-numeric value makes parseInt
        // throw NumberFormatException.
        int expires_in = 0;
        if (sExpiresIn != null)
            expires_in = Integer.parseInt(sExpiresIn);
        String sRegistered = auth_params.get("reg");
        // Only the exact value "1" counts as registered: reg=1 gives true, while reg=true or a
        // missing reg gives false.
        boolean registered = (sRegistered != null && sRegistered.equals("1"));
        
        // Both token and user_id are required; a URL that carries only one of them is ignored and
        // the dialog keeps waiting.
        if (token != null && user_id != null) {
            CallbackProxy.runCallback(m_callback_id, user_id, token, expires_in, registered);
            on_success();
            return true;
        }
        return false;
    }
    
    @Override
    protected void on_cancel() {
        super.on_cancel();
        CallbackProxy.runCallback(m_callback_id, "", "", 0, false);
    }
}
