/*
 * Stand-in for the VK SDK's token tracker: started trackers hear of every change of the current
 * token.
 */
package com.vk.sdk;

import java.util.ArrayList;
import java.util.List;

public abstract class VKAccessTokenTracker {
    private static final List<VKAccessTokenTracker> s_tracking = new ArrayList<VKAccessTokenTracker>();

    public abstract void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken);

    public void startTracking() {
        s_tracking.add(this);
    }

    public void stopTracking() {
        s_tracking.remove(this);
    }

    static void changed(VKAccessToken oldToken, VKAccessToken newToken) {
        for (VKAccessTokenTracker tracker : new ArrayList<VKAccessTokenTracker>(s_tracking)) {
            tracker.onVKAccessTokenChanged(oldToken, newToken);
        }
    }
}
