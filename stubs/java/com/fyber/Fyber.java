/*
 * Stand-in for the Fyber SDK's entry point: start() keeps the app id and security token it was
 * given and hands back the settings of the started SDK. Nothing is contacted.
 */
package com.fyber;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class Fyber {
    /** The settings of the started SDK; null until start(). */
    public static Settings settings = null;

    private final String m_appId;
    private String m_securityToken = null;

    private Fyber(String appId) {
        m_appId = appId;
    }

    /**
     * The activity is ignored in this stub, unlike the real Fyber SDK, which needs it to start
     * itself.
     */
    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId);
    }

    public Fyber withSecurityToken(String securityToken) {
        m_securityToken = securityToken;
        return this;
    }

    public Settings start() {
        settings = new Settings(m_appId, m_securityToken);
        return settings;
    }

    public static class Settings {
        public enum UIStringIdentifier {
            RV_REWARD_NOTIFICATION, RV_ALERT_DIALOG_EXIT_VIDEO_TEXT, RV_ALERT_DIALOG_CLOSE_VIDEO_TEXT,
            RV_ALERT_DIALOG_RESUME_VIDEO_TEXT, RV_REDIRECT_DIALOG_MESSAGE_DEFAULT, RV_ERROR_DIALOG_TITLE,
            RV_ERROR_DIALOG_MESSAGE_OFFLINE, RV_ERROR_DIALOG_BUTTON_TITLE_DISMISS,
            RV_ERROR_DIALOG_MESSAGE_DEFAULT, ERROR_PLAY_STORE_UNAVAILABLE
        }

        public final String appId;
        public final String securityToken;
        public String userId = null;
        public boolean notifyOnReward = true;
        public boolean notifyOnCompletion = true;
        public final Map<UIStringIdentifier, String> uiStrings = new HashMap<UIStringIdentifier, String>();

        Settings(String appId, String securityToken) {
            this.appId = appId;
            this.securityToken = securityToken;
        }

        public void notifyUserOnReward(boolean notify) {
            notifyOnReward = notify;
        }

        public void notifyUserOnCompletion(boolean notify) {
            notifyOnCompletion = notify;
        }

        public void updateUserId(String userId) {
            this.userId = userId;
        }

        public void setCustomUIString(UIStringIdentifier id, String text) {
            uiStrings.put(id, text);
        }
    }
}
