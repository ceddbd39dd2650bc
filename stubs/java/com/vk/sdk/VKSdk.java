/*
 * Stand-in for the VK SDK. Its login screen is an activity started for result (action
 * "com.vk.sdk.LOGIN", the scopes in "scope"). The answer: RESULT_OK with "access_token",
 * "user_id" and "expires_in" (int, seconds) becomes the current token; anything else is an error
 * (its "error" extra as the message).
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

public class VKSdk {
    static final int REQUEST_LOGIN = 0x7C01;

    /** Nothing to set up: there is no server, and tokens come only from the login screen. */
    public static void initialize(Context context) {
    }

    public static void login(Activity activity, String... scope) {
        activity.startActivityForResult(new Intent("com.vk.sdk.LOGIN").putExtra("scope", scope), REQUEST_LOGIN);
    }

    public static void logout() {
        VKAccessToken.replace(null);
    }

    /** False for a result that is not the login screen's. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra("access_token")) {
            // The VKError here carries only a message, not the error code the VK SDK sets.
            callback.onError(new VKError(data == null ? "canceled" : data.getStringExtra("error")));
            return true;
        }
        VKAccessToken.replace(new VKAccessToken(data.getStringExtra("access_token"),
                data.getStringExtra("user_id"), data.getIntExtra("expires_in", 0)));
        callback.onResult(VKAccessToken.currentToken());
        return true;
    }
}
