/*
 * Shared base for the web login tests. oldSession seeds cookies and the pages remembered in
 * preferences. takeDialog finds the showing dialog and its WebView, and page pushes a URL through
 * that view's WebViewClient. takeDialog must run before page, since page uses the view field that
 * takeDialog sets.
 */
package com.ralvanex.game.socialapi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.ralvanex.pokerjet.GameHost;

import org.robolectric.shadows.ShadowDialog;

/** Web login tests: the login dialog on screen, its pages loaded through its own WebViewClient. */
abstract class WebLoginHost extends GameHost {
    protected static final String OWN = "https://sq.ru/login";
    protected static final String OTHER = "https://id.example.com/a";

    /** Cookies of an earlier session, on pages the login dialog remembered. */
    protected static CookieManager oldSession() {
        // Both URLs are stored as keys in the prefs file named from the package name plus cookies.
        // commit writes them synchronously, so they exist before any login reads them.
        app().getSharedPreferences(app().getPackageName() + "cookies", 0).edit()
                .putString(OWN, "").putString(OTHER, "").commit();
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(OWN, "s=old");
        cookies.setCookie(OTHER, "sid=old");
        return cookies;
    }

    protected Dialog dialog;
    protected WebView view;

    /** Takes the login dialog now showing; from now on its page loads run the client's callbacks. */
    protected void takeDialog() {
        idle();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The WebView is taken as the first child of the dialog's content view, so another dialog
        // layout would break this cast.
        view = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(view).performSuccessfulPageLoadClientCallbacks();
    }

    /** The current page sends the browser to url, which then loads. */
    protected void page(String url) {
        // The result of shouldOverrideUrlLoading is ignored. idle then runs whatever the client
        // posted to the main looper.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        idle();
    }
}
