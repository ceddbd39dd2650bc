/*
 * Stand-in for the Fyber SDK's rewarded-video requester. No ad network is asked: a request finds
 * an ad only when a test has set adAvailable, and fails while the SDK is not started. The ad is
 * an Intent for a video activity of the stand-in's own action; whoever starts it for result sends
 * back RESULT_OK with an "ENGAGEMENT_STATUS" extra, as the video would.
 */
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;

public class RewardedVideoRequester {
    public static final String ACTION_VIDEO = "com.fyber.standin.REWARDED_VIDEO";

    /** Whether the ad networks have a video to offer; set by a test. */
    public static boolean adAvailable = false;

    private final RequestCallback m_callback;

    private RewardedVideoRequester(RequestCallback callback) {
        m_callback = callback;
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }

    /**
     * Answers at once, on the caller's thread; the real requester answers asynchronously after
     * asking the ad networks.
     */
    public void request(Context context) {
        if (Fyber.settings == null) {
            m_callback.onRequestError(new RequestError("Fyber SDK is not started"));
        } else if (adAvailable) {
            m_callback.onAdAvailable(new Intent(ACTION_VIDEO));
        } else {
            m_callback.onAdNotAvailable(AdFormat.REWARDED_VIDEO);
        }
    }
}
