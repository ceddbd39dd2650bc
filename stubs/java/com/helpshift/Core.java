/*
 * Stand-in for Helpshift's Core. Nothing is contacted: it keeps what it was given (provider,
 * install parameters, user, language, device token, pushes) so that a test can read it.
 */
package com.helpshift;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.helpshift.exceptions.InstallException;

import java.util.ArrayList;
import java.util.List;

public class Core {
    public static All provider = null;
    /** Install parameters: API key, domain, app id; null until a successful install. */
    public static String[] installParams = null;
    public static InstallConfig installConfig = null;
    public static HelpshiftUser user = null;
    public static String language = null;
    public static String deviceToken = null;
    public static final List<Bundle> pushes = new ArrayList<Bundle>();

    public static void init(All apiProvider) {
        provider = apiProvider;
    }

    public static void install(Application application, String apiKey, String domainName, String appId,
                               InstallConfig config) throws InstallException {
        if (provider == null) {
            throw new InstallException("Core.init was not called before install");
        }
        installParams = new String[] { apiKey, domainName, appId };
        installConfig = config;
    }

    public static void registerDeviceToken(Context context, String token) {
        // Only stored here, while Helpshift registers the token with its servers.
        deviceToken = token;
    }

    public static void handlePush(Context context, Bundle message) {
        // Only recorded here, while Helpshift shows the push as a notification.
        pushes.add(message);
    }

    public static void login(HelpshiftUser helpshiftUser) {
        user = helpshiftUser;
    }

    public static void logout() {
        user = null;
    }

    public static void setSDKLanguage(String locale) {
        language = locale;
    }
}
