/*
 * Shows a full-screen dialog whose WebView loads a login page and hands every finished page's URL
 * to the subclass through check_auth, which decides when to call on_success. While browsing, each
 * URL that carries cookies is recorded as a key in a private SharedPreferences file. login(true)
 * uses that list to back up the cookies of those URLs and then wipe all cookies, so the page
 * starts without a session. on_success restores the backups except for the subclass's domains,
 * which keeps the new session for those domains, and on_cancel restores all of them. parse_query
 * is a static helper for splitting URL query strings.
 */
package com.ralvanex.game.socialapi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvanex.framework.SQActivity;
import com.ralvanex.framework.utils.LOG;
import com.ralvanex.pokerjet.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

abstract class WebLoginDialog extends Dialog 
{
    /**
     * Accessors for subclasses; the fields are set once in the constructor.
     */
    protected LoginView loginview() { return m_loginview; }
    protected String loginUrl() { return m_login_url; }
    
    private String   m_login_url;
    private LoginView m_loginview;
    
    /**
     * Called after every finished page, redirects included; its return value is not used here.
     */
    protected abstract boolean check_auth(WebView view, Uri uri);
    /**
     * Substrings of URLs whose backed-up cookies on_success leaves unrestored.
     */
    protected abstract String[] domains();
    
    public WebLoginDialog(String login_url) 
    {
        // The dialog and its WebView are both built on SQActivity.getInstance(), so that activity
        // must exist at construction.
        super(SQActivity.getInstance(), android.R.style.Theme_Translucent_NoTitleBar);
        
        m_login_url = login_url;
 
        m_loginview = new LoginView();
        setContentView(m_loginview);
        
        // Back press or cancel() ends in on_cancel, which puts every backed-up cookie back.
        setOnCancelListener(new OnCancelListener() 
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
            	on_cancel();
            }
        });

        loginview().setVerticalScrollBarEnabled(false);
    }

    /**
     * show comes before loading, so the page opens in the visible dialog. With true, existing
     * cookies are backed up and removed first, so the page starts without a session. on_success or
     * on_cancel later puts the backup back.
     */
    public void login(boolean delete_cookies) 
    {
        show();
        
        if (delete_cookies)
        	m_loginview.clearCookies();
        
        m_loginview.loadUrl(loginUrl());
    }

    /**
     * Restores the backups except for domains(), syncs the cookie store, then closes the dialog.
     */
    protected void on_success()
    {
    	m_loginview.restoreCookies(domains());
    	CookieSyncManager.getInstance().sync();
    	dismiss();
    }
    
    protected void on_cancel()
    {
    	// A null filter restores everything; after login(false) the backup is empty, so nothing
    	// changes.
    	m_loginview.restoreCookies(null);
    }

    class LoginView extends WebView
    {
    	/**
    	 * Caching is off, so the login page is always fetched anew.
    	 */
    	@SuppressLint("SetJavaScriptEnabled")
		public LoginView()
	    {
	        super(SQActivity.getInstance());
	        requestFocusFromTouch();
	        setBackgroundColor(Color.WHITE);
	
	        WebSettings settings = getSettings();
	        settings.setJavaScriptEnabled(true);
	        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	        settings.setBuiltInZoomControls(true);
	        
	        setWebViewClient(new LoginViewClient());
	    }
    	
    	class LoginViewClient extends WebViewClient
    	{
    		/**
    		 * Set when a navigation is intercepted and reset as each page finishes.
    		 */
    		private boolean m_redirect = false;

	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) 
	        {
	        	// Every navigation is loaded in this same view; returning true tells the WebView
	        	// the app handled the URL.
	        	m_redirect = true;
	        	view.loadUrl(url);
	            return true;
	        }
	        
	        @Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) 
	        {
	        	LOG.INFO("WEB_START: " + url);
	            super.onPageStarted(view, url, favicon);
	        }
	        
	        @Override
	        public void onPageFinished(WebView view, String url)
	        {
	        	LOG.INFO("WEB_FINISH: " + url);
	            if (SQActivity.getInstance() == null)
	                return;
	
	            boolean redirect = m_redirect;
	            m_redirect = false;
	            
	            // Only URLs that carried cookies are recorded, so clearCookies later knows which
	            // ones to back up.
	            String cookies = CookieManager.getInstance().getCookie(url);
	            if (cookies != null)
	            {
	            	saveUrlForCookie(url);
	            }
	            
	            Uri uri = Uri.parse(url);
	            check_auth(view, uri);
	            
	            super.onPageFinished(view, url);
	        }
	        
	        @Override
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
	        {
	            if (SQActivity.getInstance() == null)
	                return;
	            // Error prompt: cancel closes the login dialog through cancel(), which runs
	            // on_cancel, and retry reloads failingUrl in this view.
	            AlertDialog.Builder builder = new AlertDialog.Builder(SQActivity.getInstance());
	            builder.setMessage(description)
	                   .setCancelable(false)
	                   .setNegativeButton(R.string.auth_cancel, new DialogInterface.OnClickListener() {
	                       public void onClick(DialogInterface dialog, int id) {
	                    	   WebLoginDialog.this.cancel();
	                       }
	                   })
	                   .setPositiveButton(R.string.auth_retry, new DialogInterface.OnClickListener() {
	                           public void onClick(DialogInterface dialog, int id) {
	                        	   loadUrl(failingUrl);
	                           }
	                   });
	            AlertDialog alert = builder.create();
	            alert.show();
	        }
        }
    	
    	/**
    	 * Maps each URL to its cookie string; clearCookies fills it and restoreCookies empties it.
    	 */
    	private HashMap<String, String> m_cookies_backup = new HashMap<String, String>();

        /**
         * Only the key matters, so the value is empty; the file is named after the package name
         * plus "cookies".
         */
        private void saveUrlForCookie(String url)
        {
            if (SQActivity.getInstance() == null)
                return;
            
            SharedPreferences.Editor edit =
                SQActivity.getInstance().getSharedPreferences(SQActivity.getInstance().getPackageName() + "cookies", 
                                                      Context.MODE_PRIVATE).edit();
            edit.putString(url, "");
            edit.commit();
        }
        
        public void clearCookies()
        {
            if (SQActivity.getInstance() == null)
                return;
            
        	LOG.INFO("Очищаем cookies");

            SharedPreferences pref =
                SQActivity.getInstance().getSharedPreferences(SQActivity.getInstance().getPackageName() + "cookies", 
                                                      Context.MODE_PRIVATE);
            Set<String> urls = pref.getAll().keySet();
            
            CookieManager cookieManager = CookieManager.getInstance();
            
            for(String url: urls)
            {
            	String cookie = cookieManager.getCookie(url);
            	if (cookie == null)
            		continue;
                m_cookies_backup.put(url, cookie);
            }
            
            // Removes every cookie, while the backup covers only the recorded URLs that still had
            // cookies.
            cookieManager.removeAllCookie();
        }
        
        // cookies of the given domains are kept as they are; all other backed-up cookies are restored.
        public void restoreCookies(String[] domains)
        {
        	LOG.INFO("Восстанавливаем cookies " + (domains == null ? "полностью" : "частично"));
    		CookieManager cookieManager = CookieManager.getInstance();
    		
    		for(Map.Entry<String, String> cookie: m_cookies_backup.entrySet())
    		{
    			if (domains != null)
    			{
    				boolean matches_domain = false;
    				for(String domain: domains)
    				{
    					if (cookie.getKey().contains(domain))
    					{
    						matches_domain = true;
    						break;
    					}
    				}
    				
    				if (matches_domain)
    					continue;
    			}

    			// getCookie returns all pairs joined by "; ", while setCookie takes one pair at a
    			// time: "a=1; b=2" gives setCookie(url, "a=1") and setCookie(url, "b=2").
    			String[] fields = cookie.getValue().split("; ");
    			for(String field: fields)
    			{
    				cookieManager.setCookie(cookie.getKey(), field);
    			}
    		}
    		
    		// Clearing makes a second restore, such as on_cancel after a prompt cancel, a no-op.
    		m_cookies_backup.clear();
    		CookieSyncManager.getInstance().sync();
        }
    }
    
    /**
     * Splits on "&" and then on "=", keeping only pieces with a key and value: "a=1&b&c=2=3" gives
     * {a=1, c=2}. A repeated key keeps its last value, values are not URL-decoded, and a null
     * query gives an empty map.
     */
    public static final HashMap<String, String> parse_query(String query)
    {
        HashMap<String, String> result = new HashMap<String, String>();

        if (query == null)
            return result;
        
        String[] kv = query.split("&");
        for(int i = 0; i < kv.length; ++i) 
        {
            String[] kvList = kv[i].split("=");

            if (kvList.length >= 2)
                result.put(kvList[0], kvList[1]);
        }

        return result;
    }
}
