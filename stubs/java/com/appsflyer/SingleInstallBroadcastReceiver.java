/*
 * Stand-in for AppsFlyer's install referrer receiver: it hands the referrer to the library.
 */
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SingleInstallBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppsFlyerLib.getInstance().referrers.add(intent.getStringExtra("referrer"));
    }
}
