/*
 * Stand-in for the Facebook SDK's access token: the current one is what the last login
 * screen's answer gave (none after a log-out).
 */
package com.facebook;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private static AccessToken s_current = null;

    private final String m_token;
    private final Set<String> m_permissions;
    private final Date m_expires;

    public AccessToken(String token, Collection<String> permissions, Date expires) {
        m_token = token;
        m_permissions = new HashSet<String>(permissions);
        m_expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return s_current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        // Only kept in memory; the real SDK also caches the token and broadcasts the change.
        s_current = token;
    }

    public String getToken() {
        return m_token;
    }

    public Set<String> getPermissions() {
        return m_permissions;
    }

    public Date getExpires() {
        return m_expires;
    }
}
