/*
 * Each start intent is handled in turn on the IntentService worker, and the service stops itself
 * once its queue is empty. The intent's own extras are never read. The token goes out in the
 * "token" extra of a GCM_REGISTRATION_COMPLETE broadcast.
 */
package com.ralvanex.framework.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.ralvanex.framework.Config;
import com.ralvanex.framework.R;
import com.ralvanex.framework.utils.LOG;

import java.io.IOException;

/**
 * Started by SQActivity.onCreate. Gets the push token for the sender id in the sender_id string
 * and hands it to SQActivity in a local REGISTRATION_COMPLETE broadcast. Getting a token may
 * block, so it runs on the service's worker thread.
 */
public class GCMRegisterService extends IntentService {

    public GCMRegisterService() {
        super("GCMRegisterService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The scope asks for a token for push messages from that sender.
            String token = InstanceID.getInstance(this).getToken(getString(R.string.sender_id),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            Intent registration_complete = new Intent(Config.IntentAction.GCM_REGISTRATION_COMPLETE);
            registration_complete.putExtra("token", token);
            // A local broadcast stays inside this process, so only the app's own receivers see the
            // token.
            LocalBroadcastManager.getInstance(this).sendBroadcast(registration_complete);
        } catch (IOException e) {
            // No token, nothing is sent.
            LOG.ERROR("[GCM] Не удалось получить токен: " + e);
        }
    }
}
