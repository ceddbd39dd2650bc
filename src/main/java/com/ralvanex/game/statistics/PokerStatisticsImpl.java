/*
 * Reports an Adjust analytics event for a caller-supplied token, handing the tracking call to
 * SQActivity.safeRunOnUiThread to run on the UI thread.
 */
package com.ralvanex.game.statistics;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ralvanex.framework.SQActivity;

public class PokerStatisticsImpl
{
	public static void sendAdjustEvent(final String token)
	{
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
			public void run() {
				// The token is final so the anonymous Runnable can capture it.
				AdjustEvent adjustEvent = new AdjustEvent(token);
				Adjust.trackEvent(adjustEvent);
			}
        });
	}
}
