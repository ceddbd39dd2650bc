/*
 * Stand-in for the Facebook SDK's LoginManager. Its login screen is an activity started for
 * result (action "com.facebook.login.LOGIN", the asked permissions in "permissions"). The answer:
 * RESULT_OK with "token", the granted "permissions" (String[]) and "expires" (ms since the epoch)
 * becomes the current token; an "error" extra is an error; anything else is a cancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

public class LoginManager {
    static final int REQUEST_LOGIN = 0xFB01;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
        manager.register(REQUEST_LOGIN, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra("token")) {
                    callback.onCancel();
                } else {
                    AccessToken token = new AccessToken(data.getStringExtra("token"),
                            Arrays.asList(data.getStringArrayExtra("permissions")),
                            new Date(data.getLongExtra("expires", 0)));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The kind of permission is not checked here; the real SDK throws FacebookException when
        // read and publish permissions are mixed.
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logOut() {
        // Only clears the token; the real log-out also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    private static void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.login.LOGIN")
                .putExtra("permissions", permissions.toArray(new String[0]));
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }
}
