/*
 * Web login dialog for a mail.ru OAuth flow. Each loaded URL is checked in order for a redirect to
 * win.mail.ru, then an access_token in the fragment, then an error in the query. A token reports
 * the access and refresh tokens, user id and expiry through the callback id and finishes the
 * login. Errors and a repeated win.mail.ru redirect cancel the dialog. Cancellation reports three
 * empty strings and 0.
 */
package com.ralvanex.game.socialapi;

import android.net.Uri;
import android.webkit.WebView;

import com.ralvanex.framework.utils.CallbackProxy;
import com.ralvanex.framework.utils.LOG;

import java.util.HashMap;

class MoyMirLogin extends WebLoginDialog {
    private static final String[] m_domains = new String[] {
        "mail.ru",
         // другие домены приложения (отличные от указанного в LoginUrl), 
         // по ним надо разрешить пермишены.
    };
    
    private int m_callback_id = 0;
    
    public MoyMirLogin(String loginUrl, int callback_id) {
        super(loginUrl);
        m_callback_id = callback_id;
    }
    
    @Override
    protected String[] domains() {
        return m_domains;
    }
    
    /**
     * Counts hits on win.mail.ru for this dialog. It is reset only when the second hit cancels,
     * not on success.
     */
    private int win_mail_ru = 0;
    
    @Override
    protected boolean check_auth(WebView view, Uri url) {
        // обрабатываем редирект на win.mail.ru
        
        if (url.getHost() != null && url.getHost().contentEquals("win.mail.ru")) {
            // при первом попадании на win.mail.ru повторно загружаем страницу входа,
            // при повторном - отменяем вход
            win_mail_ru += 1;
            // The first hit (count 1) reloads the login page; the second hit (count 2) resets the
            // counter and cancels.
            if (win_mail_ru < 2) {
                view.loadUrl(loginUrl());
            } else {
                win_mail_ru = 0;
                LOG.ERROR("Ошибка авторизации: не сработал редирект успешный вход");
                cancel();
            }
            return false;
        }
        
        // Проверяем, получен ли токен
        String fragment = url.getFragment();
        // Tokens arrive in the URL fragment rather than the query, so the fragment goes through
        // the same key=value parser.
        if (fragment != null && fragment.indexOf("access_token=") != -1 ) {
            HashMap<String, String> auth_params = parse_query(url.getFragment());

            String accessToken = auth_params.get("access_token");
            String refresh_token = auth_params.get("refresh_token");
            String user_id = auth_params.get("x_mailru_vid");
            // Here expires_in must be present and numeric; if it is missing, parseInt throws.
            int expires_in = Integer.parseInt(auth_params.get("expires_in"));

            CallbackProxy.runCallback(m_callback_id, accessToken, refresh_token, user_id, expires_in);
            on_success();
            return true;
        } else {
            String queryString = url.getQuery();
            if (queryString != null) {
                // Проверяем ошибку авторизации
                if ( queryString.indexOf("error=") != -1 ) {
                    HashMap<String, String> query = parse_query(url.getQuery());
                    LOG.ERROR("Ошибка авторизации: " + query.get("error") + " (" + query.get("error_description") + ")");
                    cancel();
                }
            }
        }
        return false;
    }
    
    @Override
    protected void on_cancel() {
        super.on_cancel();
        CallbackProxy.runCallback(m_callback_id, "", "", "", 0);
    }
}
