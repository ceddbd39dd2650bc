/*
 * Replacement for the OpenUDID library: an id generated once and kept in the app's
 * preferences.
 */
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class OpenUDID_manager {
    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";
    private static String m_openudid = null;

    /**
     * Done when this returns, while the OpenUDID library finishes syncing in the background.
     */
    public static synchronized void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(PREF_KEY, null);
        if (id == null) {
            id = String.format("%016x", new SecureRandom().nextLong());
            prefs.edit().putString(PREF_KEY, id).commit();
        }
        m_openudid = id;
    }

    public static synchronized boolean isInitialized() {
        return m_openudid != null;
    }

    public static synchronized String getOpenUDID() {
        return m_openudid;
    }
}
