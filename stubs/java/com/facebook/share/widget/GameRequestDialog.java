/*
 * Stand-in for the Facebook SDK's game request dialog. Its screen is an activity started for
 * result (action "com.facebook.GAME_REQUEST", extras "message", "data", "to" (String[], absent
 * when none), "filters" (the filter's name, absent when none)). The answer: RESULT_OK with the
 * recipients in "to" (String[]) is a success; an "error" extra is an error; anything else a cancel.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.Arrays;
import java.util.List;

public class GameRequestDialog {
    static final int REQUEST_GAME_REQUEST = 0xFB02;

    private final Activity m_activity;

    public GameRequestDialog(Activity activity) {
        m_activity = activity;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<Result> callback) {
        manager.register(REQUEST_GAME_REQUEST, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("to")) {
                    callback.onSuccess(new Result(Arrays.asList(data.getStringArrayExtra("to"))));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * Nothing is validated here; the real dialog rejects content without a message, or with both
     * recipients and filters.
     */
    public void show(GameRequestContent content) {
        Intent intent = new Intent("com.facebook.GAME_REQUEST")
                .putExtra("message", content.getMessage())
                .putExtra("data", content.getData());
        if (content.getRecipients() != null) {
            intent.putExtra("to", content.getRecipients().toArray(new String[0]));
        }
        if (content.getFilters() != null) {
            intent.putExtra("filters", content.getFilters().name());
        }
        m_activity.startActivityForResult(intent, REQUEST_GAME_REQUEST);
    }

    public static final class Result {
        private final List<String> m_recipients;

        Result(List<String> recipients) {
            m_recipients = recipients;
        }

        public List<String> getRequestRecipients() {
            return m_recipients;
        }
    }
}
