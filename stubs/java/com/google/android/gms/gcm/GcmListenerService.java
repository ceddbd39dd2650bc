/*
 * Stand-in for Google Play services' GcmListenerService: a push arrives as a started-service
 * intent with the action com.google.android.c2dm.intent.RECEIVE; its extras, less "from", go to
 * onMessageReceived(from, data).
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int start_id) {
        if (intent != null && "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = data.getString("from");
            data.remove("from");
            // Runs on the thread that started the service here, while Play services calls
            // onMessageReceived on a background thread.
            onMessageReceived(from, data);
        }
        stopSelf(start_id);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(String from, Bundle data) {
    }
}
