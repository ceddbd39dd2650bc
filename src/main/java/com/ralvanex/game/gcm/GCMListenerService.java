/*
 * Routes incoming push messages: when the data bundle's origin is exactly "helpshift" the message
 * goes to HelpShiftImpl.handlePush, and any other or missing origin falls through to the framework
 * listener's default handling.
 */
package com.ralvanex.game.gcm;

import android.os.Bundle;

import com.ralvanex.game.HelpShiftImpl;

public class GCMListenerService extends com.ralvanex.framework.gcm.GCMListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String origin = data.getString("origin");
        
        if (origin != null && origin.equals("helpshift"))
            HelpShiftImpl.handlePush(this, data);
        else
            super.onMessageReceived(from, data);
    }
}
