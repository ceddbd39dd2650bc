/*
 * Sets up the Helpshift support SDK and exposes user login and logout, language choice and the
 * support screens. initialize must run first. It builds a configuration with logging off and
 * sensor landscape orientation, initialises Core, installs with parameters supplied by native
 * code, and registers a callback that asks native code for issue metadata. showConversation and
 * showFAQ post their work to the UI thread; the other calls go to the SDK on the caller's thread.
 */
package com.ralvanex.game;

import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.helpshift.All;
import com.helpshift.Core;
import com.helpshift.HelpshiftUser;
import com.helpshift.InstallConfig;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Metadata;
import com.helpshift.support.MetadataCallable;
import com.helpshift.support.Support;
import com.ralvanex.framework.SQActivity;
import com.ralvanex.framework.utils.LOG;

import java.util.HashMap;

public class HelpShiftImpl {

    private native static String[] nativeInstallParams();
    private native static Bundle nativePrepareIssue();

    public static void initialize(Application application) {
        InstallConfig config;
        config =
          new InstallConfig.Builder()
              .setEnableLogging(false)
              .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
              .build();
        Core.init(All.getInstance());
        try {
            String[] params = nativeInstallParams();
            // The first native parameter is passed as the API key and the second as the app ID. An
            // array shorter than two throws outside this catch.
            Core.install(application, params[0], "app-support.example", params[1], config);
        } catch (InstallException e) {
            // A failed install is only logged, and setup goes on to register the metadata
            // callback.
            LOG.ERROR(String.format("Ошибка инициализации helpshift: %s", e));
        }
        Support.setMetadataCallback(new MetadataCallable() {
            @Override
            public Metadata call() {
                Metadata metadata = null;
                // Called when the SDK asks for metadata. A null bundle yields null metadata;
                // otherwise each key is copied into the map, so a bundle holding level=5 becomes
                // metadata with level mapped to 5.
                Bundle m = nativePrepareIssue();
                if (m != null) {
                    HashMap<String, Object> context = new HashMap<String, Object>();
                    for (String key : m.keySet()) {
                        context.put(key, m.get(key));
                    }
                    metadata = new Metadata(context);
                }
                return metadata;
            }
        });
    }

    public static void registerDeviceToken(Context activity_context, String token) {
        Core.registerDeviceToken(activity_context, token);
    }

    public static void handlePush(Context activity_context, Bundle message) {
        Core.handlePush(activity_context, message);
    }

    /// EXPORT_FUNCTION
    public static void login(String user_id, String user_name, String user_email) {
        // The builder takes the ID and the email, and the display name is set separately.
        HelpshiftUser user = new HelpshiftUser.Builder(user_id, user_email)
            .setName(user_name)
            .build();
        Core.login(user);
    }

    /// EXPORT_FUNCTION
    public static void logout() {
        Core.logout();
    }

    /// EXPORT_FUNCTION
    public static void setLocale(String locale) {
        Core.setSDKLanguage(locale);
    }

    /// EXPORT_FUNCTION
    public static void showConversation() {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is fetched at run time because the one current when posting may be
                // gone by then.
                SQActivity activity = SQActivity.getInstance();
                if (activity == null) {
                    return;
                }
                Support.showConversation(activity);
            }
        });
    }

    /// EXPORT_FUNCTION
    public static void showFAQ() {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                SQActivity activity = SQActivity.getInstance();
                if (activity == null) {
                    return;
                }
                 Support.showFAQs(activity);
            }
        });
    }
}
