/*
 * Stand-in for the Facebook SDK's app-link data. A launch intent carries it as the Bundle extra
 * "al_applink_data" ("target_url", "ref", "referer_app_link"). The deferred link, which the real
 * SDK asks its server for, is whatever a test gave setDeferred; it is handed over once.
 */
package com.facebook.applinks;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private static AppLinkData s_deferred = null;

    private final Bundle m_arguments;

    private AppLinkData(Bundle arguments) {
        m_arguments = arguments;
    }

    public static AppLinkData createFromActivity(Activity activity) {
        Bundle arguments = activity.getIntent() == null ? null : activity.getIntent().getBundleExtra("al_applink_data");
        return arguments == null ? null : new AppLinkData(arguments);
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        AppLinkData deferred = s_deferred;
        s_deferred = null;
        // Calls back at once, on the caller's thread; the real SDK fetches on a background thread
        // and calls back from there.
        handler.onDeferredAppLinkDataFetched(deferred);
    }

    /** Test hook: the deferred link the next fetch gets (null: none). */
    public static void setDeferred(Bundle arguments) {
        s_deferred = arguments == null ? null : new AppLinkData(arguments);
    }

    public String getRef() {
        return m_arguments.getString("ref");
    }

    public Bundle getArgumentBundle() {
        return m_arguments;
    }

    public Bundle getRefererData() {
        return m_arguments.getBundle("referer_app_link");
    }

    public Uri getTargetUri() {
        String url = m_arguments.getString("target_url");
        return url == null ? null : Uri.parse(url);
    }
}
