/*
 * Stand-in for Google Analytics' install-campaign receiver: it keeps the referrers it was
 * handed, in order, and sends nothing.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    public static final List<String> received = new ArrayList<String>();

    @Override
    public void onReceive(Context context, Intent intent) {
        received.add(intent.getStringExtra("referrer"));
    }
}
