/*
 * Turns each push message into a notification. The message's title and message fields become the
 * notification text, and all of its data travels as extras on the intent that opens the launcher
 * activity. The launcher class is found through the package manager, so the service has no
 * compile-time link to the game's activity.
 */
package com.ralvanex.framework.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.ralvanex.framework.resources.R;
import com.ralvanex.framework.utils.InternationalSpecificUtils;
import com.ralvanex.framework.utils.LOG;

/**
 * Shows a push message as a notification (title and message from its data). Tapping it opens the
 * main activity with the push data as extras, which SQActivity.onStart hands to native code.
 */
public class GCMListenerService extends GcmListenerService {
    // Own id and request code, so a push neither replaces nor shares the PendingIntent of the
    // SQNotifier notification (id 1, request 0).
    private static final int PUSH_NOTIFICATION_ID = 2;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Either value is null when the push lacks that key, and the notification is still shown.
        String title = data.getString("title");
        String message = data.getString("message");
        LOG.INFO("[GCM] Получено пуш уведомление от " + from + ": " + title + " / " + message);

        Intent intent = new Intent(this, InternationalSpecificUtils.getMainActivityClass(this));
        // Every data key becomes an extra of the same name.
        intent.putExtras(data);
        // UPDATE_CURRENT: the newest push's data replaces that of an earlier one.
        PendingIntent content_intent = PendingIntent.getActivity(this, PUSH_NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The small icon is looked up by name; auto-cancel removes the notification once it is
        // tapped.
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.get(this, "drawable/status_icon"))
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(content_intent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .build();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(PUSH_NOTIFICATION_ID, notification);
    }
}
