/*
 * Stand-in for the VK SDK's access token: the current one is what the last answer of the VK
 * login screen gave (none after a log-out). expiresIn is its lifetime in seconds, 0 for no limit.
 */
package com.vk.sdk;

public class VKAccessToken {
    /**
     * Kept in memory only, while the VK SDK also saves the token in preferences, so it outlives a
     * restart.
     */
    private static VKAccessToken s_current = null;

    public final String accessToken;
    public final String userId;
    public final int expiresIn;
    private final long m_created = System.currentTimeMillis();

    VKAccessToken(String accessToken, String userId, int expiresIn) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.expiresIn = expiresIn;
    }

    public static VKAccessToken currentToken() {
        return s_current;
    }

    public boolean isExpired() {
        return expiresIn > 0 && System.currentTimeMillis() > m_created + expiresIn * 1000L;
    }

    static void replace(VKAccessToken token) {
        VKAccessToken old = s_current;
        s_current = token;
        VKAccessTokenTracker.changed(old, token);
    }
}
