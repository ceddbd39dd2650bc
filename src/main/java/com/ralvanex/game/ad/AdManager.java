/*
 * Forwards activity lifecycle and install-referral events to the ad and attribution integrations;
 * only creation, activity results and referrals are acted on, and the other hooks are empty.
 */
package com.ralvanex.game.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class AdManager {
    public void onCreate(Activity activity) {
        AppsFlyerImpl.onCreate(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FyberImpl.onActivityResult(requestCode, resultCode, data);
    }

    public void onStart() {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onReferralReceive(Context context, Intent intent) {
        AppsFlyerImpl.onReferralReceive(context, intent);

        // The same referral intent is then also handed to Google Analytics' campaign receiver,
        // after AppsFlyer.
        new CampaignTrackingReceiver().onReceive(context, intent);
    }
}
